/*
 * Records, for each cause throwable, the throwables it suppressed, keeping them in a map keyed by
 * the cause.
 */
package app.live;

public final class ThrowableSuppressor extends SuppressorBase {

    public final SuppressionMap suppressions = new SuppressionMap();


    /**
     * Records {@code suppressed} as suppressed by {@code cause}.
     */
    @Override
    public final void addSuppressed(Throwable cause, Throwable suppressed) {
        // This check runs before the null check, so passing null for both throws
        // IllegalArgumentException, not NullPointerException.
        if (suppressed == cause) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        if (suppressed == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }
        suppressions.get(cause, true).add(suppressed);
    }

}
