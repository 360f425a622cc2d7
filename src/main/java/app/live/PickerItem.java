package app.live;

/**
 * An entry of a picker list; the picker hands back the chosen entry's target.
 */
public abstract class PickerItem {
    public abstract String getTarget();
}
