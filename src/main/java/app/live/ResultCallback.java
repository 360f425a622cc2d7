package app.live;

/** Hands one result back to the caller, e.g. the index of an animation track that became free. */
public interface ResultCallback<T> {
    void onResult(T value);
}
