/*
 * Rebuilds a zzdd from a safe-parcel stream by reading field 1 as a nested zzfr and skipping other
 * fields; newArray supplies typed arrays for the Parcelable machinery.
 */
package app.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth.zzdd;
import com.google.android.gms.internal.firebase_auth.zzfr;

/**
 * Creates zzdd instances from a parcel.
 */
public final class WrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzfr WrapperValue = null;
        // Reads field headers up to the object's end offset; if field 1 is absent, the value stays
        // null, and if it repeats, the last one wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:WrapperValue = SafeParcelReader.createParcelable(parcel, header, zzfr.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading stopped anywhere other than the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzdd(WrapperValue);
    }
    @Override
    public final Object[] newArray(int length) {
        return new zzdd[length];
    }
}
