package app.live;

/**
 * A screen that shows the loading, content and error states of what it loads. Each state does
 * nothing unless the screen overrides it.
 */
public interface ChatViewListener {

    default void showLoading() {
    }

    default void showContent() {
    }

    default void showError() {
    }
}
