/*
 * Carries one page number and its stroke array across a Parcel; the Parcel constructor reads the
 * fields in the order writeToParcel writes them, the int first and then the serialized int[][].
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class DrawingData implements Parcelable {

	public DrawingData(Parcel parcel) {
		pageNumber = parcel.readInt();
		strokes = (int[][]) parcel.readSerializable();
	}

	public DrawingData(int pageNumber, int[][] strokes) {
		this.pageNumber = pageNumber;
		this.strokes = strokes;
	}

	public final int getPageNumber() {
		return pageNumber;
	}

	public final int[][] getStrokes() {
		return strokes;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int i) {
		// Keep this order in step with the Parcel constructor.
		parcel.writeInt(pageNumber);
		parcel.writeSerializable(strokes);
	}

	public static final android.os.Parcelable.Creator CREATOR = new DrawingCreator();
	private int pageNumber;
	private int strokes[][];
}
