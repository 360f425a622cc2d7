/*
 * Exposes two measurement switches. isEnabled is always true, while isGaAppIdEnabled reads a flag
 * that defaults to false.
 */
package app.live;

public final class GaFlags implements GaFlagSource {
    public static final FlagValue<Boolean> GA_APP_ID_FLAG = new FlagFactory(FlagUri.forPackage("com.google.android.gms.measurement")).createFlag("measurement.ga.ga_app_id", false);

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isGaAppIdEnabled() {
        return GA_APP_ID_FLAG.get().booleanValue();
    }
}
