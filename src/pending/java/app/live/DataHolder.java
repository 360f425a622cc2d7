/*
 * Holds the gift item list, which @JsonKey maps to g_data.
 */
package app.live;

import java.util.List;

public class DataHolder {
    @JsonKey("g_data")
    public List<GiftItem> items;
}
