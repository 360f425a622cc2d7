/*
 * Rebuilds a zzo from a safe parcel. It validates the header to find the object's end, reads
 * fields by id until that end, then constructs zzo from the values read.
 */
package app.live;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzm;
import com.google.android.gms.internal.location.zzo;

public final class ParcelCreator2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        IBinder iBinder = null;
        IBinder iBinder2 = null;
        // Field 1 defaults to 1 when the parcel lacks it, and absent fields 2 to 4 stay null.
        int i = 1;
        int end = SafeParcelReader.validateObjectHeader(p);
        zzm locationData = null;
        while (p.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    i = SafeParcelReader.readInt(p, header);
                    break;
                case 2:
                    locationData = (zzm) SafeParcelReader.createParcelable(p, header, zzm.CREATOR);
                    break;
                case 3:
                    iBinder = SafeParcelReader.readIBinder(p, header);
                    break;
                case 4:
                    iBinder2 = SafeParcelReader.readIBinder(p, header);
                    break;
                // Unknown field ids are skipped rather than rejected.
                default:
                    SafeParcelReader.skipUnknownField(p, header);
                    break;
            }
        }
        // Throws if the read position does not land exactly on end.
        SafeParcelReader.ensureAtEnd(p, end);
        return new zzo(i, locationData, iBinder, iBinder2);
    }

    @Override
    public final Object[] newArray(int size) {
        // Supplies a typed zzo array for Parcelable array creation.
        return new zzo[size];
    }
}
