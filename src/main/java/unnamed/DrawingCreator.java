package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DrawingData's CREATOR: reads the page number and stroke arrays in the order they were written.
 */
final class DrawingCreator implements Parcelable.Creator<DrawingData> {
    @Override
    public DrawingData createFromParcel(Parcel in) {
        return new DrawingData(in);
    }

    @Override
    public DrawingData[] newArray(int size) {
        return new DrawingData[size];
    }
}
