/*
 * Reads a ParcelableBundle back from a SafeParcel stream, reversing
 * ParcelableBundle.writeToParcel.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelableBundleCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ParcelableBundle[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        // Walks every field up to the end offset from the object header. Any id other than 2 is
        // skipped, so extra fields still read, a missing field 2 leaves the bundle null, and if
        // field 2 appears twice the last one wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // ensureAtEnd confirms the reads stopped exactly at the header's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableBundle(bundle);
    }
}
