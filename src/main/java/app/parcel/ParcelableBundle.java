/*
 * Wraps a Bundle so it can travel through a Parcel in the SafeParcel format as field 2, which
 * ParcelableBundleCreator reads back by the same id.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableBundle extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableBundle> CREATOR = new ParcelableBundleCreator();

    Bundle bundle;

    public ParcelableBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null bundle writes no field at all, and the creator then
        // rebuilds it as null.
        SafeParcelWriter.writeBundle(parcel, 2, this.bundle, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
