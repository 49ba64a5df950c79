/*
 * Column positions for memo rows, each taken from the ordinal of a MemoColumn constant. Each index
 * therefore follows that enum's declaration order and moves if the enum is reordered.
 */
package unnamed;

public abstract interface MemoColumns {
    public static final int idColumn = MemoColumn._ID.ordinal();
    public static final int memoIndexColumn = MemoColumn.ID_MEMO_INDEX.ordinal();
    public static final int notebookIdColumn = MemoColumn.ID_NOTEBOOK_ID.ordinal();
    public static final int titleColumn = MemoColumn.ID_MEMO_TITLE.ordinal();
    public static final int createdTimeColumn = MemoColumn.ID_CREATED_TIME.ordinal();
    public static final int modifiedTimeColumn = MemoColumn.ID_MODIFIED_TIME.ordinal();
    public static final int memoTypeColumn = MemoColumn.ID_MEMO_TYPE.ordinal();
    public static final int evernoteIdColumn = MemoColumn.ID_EVERNOTE_ID.ordinal();
    public static final int googleIdColumn = MemoColumn.ID_GOOGLE_ID.ordinal();
    public static final int dropboxIdColumn = MemoColumn.ID_DROPBOX_ID.ordinal();
    public static final int isDeletedColumn = MemoColumn.ID_IS_DELETED_MEMO.ordinal();
    public static final int strokeInfoColumn = MemoColumn.ID_STROKE_INFO.ordinal();
    public static final int isSinglePageColumn = MemoColumn.ID_IS_SINGLE_PAGE.ordinal();
    /**
     * Created with 13 slots, matching the 13 index constants above, all null until something
     * assigns them.
     */
    public static final String[] columnNames = new String[13];
}
