/*
 * Rebuilds a zai from a SafeParcel-encoded Parcel. After the object header gives the end position,
 * each field header is read in turn. Field 1 is the int version code and field 2 is a nested
 * ResolveAccountRequest. Any other id is skipped, so unknown fields do not break reading. A
 * missing field stays 0 or null. ensureAtEnd checks that reading stopped exactly at the end.
 */
package app.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zai;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the data position where this object's fields end, which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        ResolveAccountRequest resolveAccountRequest = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                versionCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                resolveAccountRequest = SafeParcelReader.createParcelable(parcel, header, ResolveAccountRequest.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zai(versionCode, resolveAccountRequest);
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed array required by Parcelable.Creator for reading arrays of this object.
        return new zai[i];
    }
}
