/*
 * Accepts an int only when the library's lookup returns a non-null entry for it; one shared
 * instance is exposed.
 */
package app.live;

import com.google.android.gms.internal.measurement.zzbk$zzf;

public final class EnumValidator implements EnumChecker {
    public static final EnumChecker instance = new EnumValidator();

    @Override
    public final boolean isValid(int value) {
        return zzbk$zzf.zza.zza(value) != null;
    }
}
