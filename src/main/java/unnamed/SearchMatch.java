/*
 * One highlight match, a start and end index plus an accuracy value, that can travel in a Parcel.
 * writeToParcel wraps the three ints in a Bundle, and the Parcel constructor reads that Bundle
 * back by the same keys, so the keys on both sides must match.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SearchMatch implements Parcelable {
    public static final Creator CREATOR = new SearchMatchCreator();
    int startIdx;
    int endIdx;
    int accuracy;

    /**
     * Package-level constructor used by InkSearchUtils, which fills the fields directly.
     */
    SearchMatch() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putInt("startIdx", this.startIdx);
        bundle.putInt("endIdx", this.endIdx);
        bundle.putInt("accuracy", this.accuracy);
        parcel.writeBundle(bundle);
    }

    public SearchMatch(Parcel parcel) {
        Bundle bundle = parcel.readBundle();
        this.startIdx = bundle.getInt("startIdx");
        this.endIdx = bundle.getInt("endIdx");
        this.accuracy = bundle.getInt("accuracy");
    }
}
