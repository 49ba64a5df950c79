/*
 * Parcelable creator for SavedState. It rebuilds one from a parcel through the package-private
 * constructor and allocates typed SavedState arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SavedState(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SavedState[size];
    }
}
