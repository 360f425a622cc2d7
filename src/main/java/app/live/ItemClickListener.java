package app.live;

/**
 * Receives the item of a list row that was tapped.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item);
}
