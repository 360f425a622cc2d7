/*
 * Reports whether experiment reporting is on by reading a measurement flag that defaults to true.
 */
package app.live;

public final class ExperimentReportingFlag implements ExperimentFlagSource {
    public static final FlagValue<Boolean> EXPERIMENT_REPORTING_FLAG = new FlagFactory(FlagUri.forPackage("com.google.android.gms.measurement")).createFlag("measurement.experiment.enable_experiment_reporting", true);

    @Override
    public final boolean isEnabled() {
        return EXPERIMENT_REPORTING_FLAG.get().booleanValue();
    }
}
