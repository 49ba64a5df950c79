/*
 * A Parcelable match range with an accuracy number. writeToParcel packs the three ints into one
 * Bundle, and the Parcel constructor reads them back under the same keys, so both sides must keep
 * those keys in step.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SearchHit implements Parcelable {

	public int startIdx;
	public int endIdx;
	public int accuracy;

	SearchHit() {
		return;
	}

	// Parcelable interface
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
	    Bundle b = new Bundle();
	 
	    b.putInt("startIdx", startIdx);
	    b.putInt("endIdx", endIdx);
	    b.putInt("accuracy", accuracy);
	 
	    out.writeBundle(b);
	}

	// Parcelable interface
	public static final Parcelable.Creator CREATOR = new SearchHitCreator();

	// Parcelable interface
	public SearchHit(Parcel in) {
	    Bundle b = in.readBundle();

	    startIdx = b.getInt("startIdx");
	    endIdx = b.getInt("endIdx");
	    accuracy = b.getInt("accuracy");
	}
};
