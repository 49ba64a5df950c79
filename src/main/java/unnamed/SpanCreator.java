package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back an element sequence written to a parcel as its string.
 */
final class SpanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new GlyphArraySource(new TextBuffer(parcel.readString()));
    }

    @Override
    public Object[] newArray(int size) {
        return new ItemView[size];
    }
}
