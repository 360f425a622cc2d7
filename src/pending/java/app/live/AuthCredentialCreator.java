/*
 * Rebuilds a zzcd from a parcel holding up to three string fields. The fields may come in any
 * order.
 */
package app.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth.zzcd;

public final class AuthCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int v = SafeParcelReader.v(parcel);
        String first = null;
        String second = null;
        String third = null;
        // Reads fields until the parcel position reaches the value from v. Field ids 1 to 3 fill
        // the three strings. Any other id goes to E, so an unknown field is not stored in any of
        // them. A field that is never seen stays null.
        while (parcel.dataPosition() < v) {
            int header = SafeParcelReader.o(parcel);
            switch (SafeParcelReader.o(header)) {
                case 1:
                    first = SafeParcelReader.e(parcel, header);
                    break;
                case 2:
                    second = SafeParcelReader.e(parcel, header);
                    break;
                case 3:
                    third = SafeParcelReader.e(parcel, header);
                    break;
                default:
                    SafeParcelReader.E(parcel, header);
                    break;
            }
        }
        // Gets the same end value that bounded the loop, after every field has been read.
        SafeParcelReader.h(parcel, v);
        return new zzcd(first, second, third);
    }

    @Override
    public final Object[] newArray(int i) {
        // The array has length i, and every element starts as null.
        return new zzcd[i];
    }
}
