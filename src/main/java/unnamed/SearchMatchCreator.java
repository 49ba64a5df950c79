package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SearchMatch's CREATOR: rebuilds a match from the Bundle it wrote.
 */
final class SearchMatchCreator implements Parcelable.Creator<SearchMatch> {
    @Override
    public SearchMatch createFromParcel(Parcel in) {
        return new SearchMatch(in);
    }

    @Override
    public SearchMatch[] newArray(int size) {
        return new SearchMatch[size];
    }
}
