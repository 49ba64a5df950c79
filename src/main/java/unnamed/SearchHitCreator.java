package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SearchHit's CREATOR: rebuilds a hit from the Bundle it wrote.
 */
final class SearchHitCreator implements Parcelable.Creator<SearchHit> {
    @Override
    public SearchHit createFromParcel(Parcel in) {
        return new SearchHit(in);
    }

    @Override
    public SearchHit[] newArray(int size) {
        return new SearchHit[size];
    }
}
