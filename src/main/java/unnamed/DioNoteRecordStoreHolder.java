package unnamed;

import android.content.Context;

/**
 * Keeps the one DioNoteRecordStore. As with MemoRecordStore, the first caller's context is kept
 * for the life of the process.
 */
public final class DioNoteRecordStoreHolder {
	private static DioNoteRecordStore instance = null;

	public static synchronized DioNoteRecordStore getInstance(final Context context) {
		if (instance == null) {
			instance = new DioNoteRecordStore(context);
		}
		return instance;
	}
}
