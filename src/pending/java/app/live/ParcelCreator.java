/*
 * Rebuilds a zzbh from a SafeParcel-encoded Parcel, reading tagged fields until the end position
 * and passing them to the constructor in its own argument order. Fields may arrive in any order or
 * be absent, and each missing one keeps the default set before the loop.
 */
package app.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzbh;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.v(parcel);
        double firstDouble = 0;
        double secondDouble = 0;
        long longValue = 0;
        int firstInt = 0;
        String stringValue = null;
        // Unlike the other fields, this one defaults to -1 when field 9 is absent.
        int thirdInt = -1;
        int secondInt = 0;
        float floatValue = 0;
        short shortValue = 0;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.o(parcel);
            // The field id taken from the header alone decides which variable is filled: ids 4 and
            // 5 both read doubles, and ids 7 to 9 all read ints.
            switch(SafeParcelReader.o(header)) {
            case 1: {
                stringValue = SafeParcelReader.e(parcel, header);
                break;
            }
            case 2: {
                longValue = SafeParcelReader.A(parcel, header);
                break;
            }
            case 3: {
                shortValue = SafeParcelReader.C(parcel, header);
                break;
            }
            case 4: {
                firstDouble = SafeParcelReader.p(parcel, header);
                break;
            }
            case 5: {
                secondDouble = SafeParcelReader.p(parcel, header);
                break;
            }
            case 6: {
                floatValue = SafeParcelReader.l(parcel, header);
                break;
            }
            case 7: {
                firstInt = SafeParcelReader.y(parcel, header);
                break;
            }
            case 8: {
                secondInt = SafeParcelReader.y(parcel, header);
                break;
            }
            case 9: {
                thirdInt = SafeParcelReader.y(parcel, header);
                break;
            }
            default: {
                // Ids other than 1 to 9 go to SafeParcelReader.E instead of to any variable.
                SafeParcelReader.E(parcel, header);
                break;
            }
            }
        }

        SafeParcelReader.h(parcel, end);
        return new zzbh(stringValue, firstInt, shortValue, firstDouble, secondDouble, floatValue, longValue, secondInt, thirdInt);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the given size holding only nulls.
        return new zzbh[size];
    }
}
