package app.live;

/**
 * Shows a short toast on the application context, from any thread.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(String message) {
        ToastHelper.getInstance().showToast(AppContextProvider.getContext(), message);
    }

    public static void show(int resId) {
        show(AppContextProvider.getContext().getString(resId));
    }
}
