/*
 * Saved view state for InkTextView. The selection bounds, a flag, a file path and optional plain
 * text go into the parcel. The span content and paragraph styles are written to a .dat file under
 * the InkText folder on external storage, and read back through that path. Reads in the parcel
 * constructor must follow the exact order of writeToParcel: super state, start, end, flag, path,
 * then a presence int before the plain text.
 */
package unnamed;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.cylazo.inktextedit.editview.InkTextView;

import java.io.File;

public final class SavedState extends View.BaseSavedState {
    final String folderName = "/InkText/";
    final String fileExtension = ".dat";
    public int selectionStart;
    public int selectionEnd;
    public boolean boolFlag;
    public String fileName;
    /**
     * Paragraph styles, taken from the file's edit state when the state is restored.
     */
    public CharStyle styles;
    /**
     * Span content. It is rebuilt from the file only when the stored items are present, so it can
     * be null after a restore.
     */
    public ItemView spanInfo;
    public CharSequence plainText;
    /**
     * The Parcelable contract needs this static creator to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    private SavedState(Parcel parcel) {
        super(parcel);
        this.selectionStart = parcel.readInt();
        this.selectionEnd = parcel.readInt();
        this.boolFlag = parcel.readInt() != 0;
        this.fileName = parcel.readString();

        // fileName here is already the full path written by writeToParcel.
        final EditState editState = InkTextView.readSavedState(this.fileName);
        if (editState.items != null) {
            final ChunkGlyphSource spanInfo = new ChunkGlyphSource(new TextBuffer(editState.items));
            // Pool entry i supplies the value, start, end and length of one span from parallel
            // arrays, with count as the bound.
            for(int i = 0; i < editState.pool.count; i++) {
                spanInfo.addSpan(editState.pool.values[i], editState.pool.starts[i], editState.pool.ends[i], editState.pool.lengths[i]);
            }
            this.spanInfo = spanInfo;
        }
        this.styles = editState.paragraph;

        // Presence flag written before the text; 0 means plainText stays null.
        if (parcel.readInt() != 0) {
            this.plainText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

    }

    /**
     * Used when saving: it wraps the super state, and the caller fills the public fields before
     * parceling.
     */
    public SavedState(Parcelable parcel) {
        super(parcel);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.selectionStart);
        parcel.writeInt(this.selectionEnd);
        parcel.writeInt(this.boolFlag ? 1 : 0);

        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InkText/";
        // A bare name such as note1 becomes the folder path plus note1.dat. A name that already
        // starts with the folder path is kept, so a state restored and saved again keeps the same
        // file.
        String filePath = this.fileName != null && this.fileName.startsWith(folderPath) ? this.fileName : folderPath + this.fileName + ".dat";
        parcel.writeString(filePath);
        InkTextView.writeSavedState(this.spanInfo, filePath, this.styles);
        // Cleanup runs after the current file is written, so that file has a fresh modification
        // time and is kept.
        deleteOldFiles(folderPath);

        if (this.plainText == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            TextUtils.writeToParcel(this.plainText, parcel, flags);
        }

    }

    // Creates the folder if missing, otherwise removes files older than three days.
    private static void deleteOldFiles(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();

                // listFiles returns null when the folder cannot be read; the null check then skips
                // the loop.
                for(int i = 0; files != null && i < files.length; i++) {
                    long currentTime = System.currentTimeMillis();
                    long fileLastModifiedTime = files[i].lastModified();
                    if (fileLastModifiedTime + 259200000L < currentTime) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("InkTextView.SavedState{");
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" start=").append(this.selectionStart);
        builder.append(" end=").append(this.selectionEnd);
        if (this.spanInfo != null) {
            builder.append(" text=").append(this.spanInfo);
        }

        builder.append("}");
        return builder.toString();
    }

    /**
     * Package-private entry point used by SavedStateCreator; the byte argument is ignored.
     */
    SavedState(Parcel parcel, byte unused) {
        this(parcel);
    }
}
