package unnamed;

/**
 * Cursor column indexes of the NotebookRecord table, valid for the full projection that
 * DioNoteRecordStore.queryNotebooks gives for a null one.
 */
public abstract interface ColumnIndexes {
	public static final int idIndex = 0;
	public static final int createdTimeIndex = 5;
	public static final int modifiedTimeIndex = 6;
	public static final int coverTitleIndex = 7;
	public static final int coverImageTypeIndex = 8;
	public static final int memoCountIndex = 9;
}
