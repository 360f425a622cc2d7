/*
 * An int is valid exactly when zzbk$zzd.zzb.zza returns a non-null value for it; all callers use
 * the single INSTANCE.
 */
package app.live;

import com.google.android.gms.internal.measurement.zzbk$zzd;

public final class EnumVisibilityChecker implements EnumChecker {
    public static final EnumChecker INSTANCE = new EnumVisibilityChecker();

    @Override
    public final boolean isValid(int i) {
        return zzbk$zzd.zzb.zza(i) != null;
    }
}
