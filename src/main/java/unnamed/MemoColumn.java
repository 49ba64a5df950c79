/*
 * Maps each memo field to the column name string used for it; getValue returns that string as
 * stored, so ID_MEMO_TITLE gives "KEY_MEMO_TITLE" while _ID gives "_id".
 */
package unnamed;

public enum MemoColumn {

	_ID("_id"),
	ID_MEMO_INDEX("KEY_MEMO_INDEX"),
	ID_NOTEBOOK_ID("KEY_NOTEBOOK_ID"),
	ID_MEMO_TITLE("KEY_MEMO_TITLE"),
	ID_CREATED_TIME("KEY_CREATED_TIME"),
	ID_MODIFIED_TIME("KEY_MODIFIED_TIME"),
	ID_MEMO_TYPE("KEY_MEMO_TYPE"),
	ID_EVERNOTE_ID("KEY_EVERNOTE_ID"),
	ID_GOOGLE_ID("KEY_GOOGLE_ID"),
	ID_DROPBOX_ID("KEY_DROPBOX_ID"),
	ID_IS_DELETED_MEMO("KEY_IS_DELETED_MEMO"),
	ID_STROKE_INFO("KEY_STROKE_INFO"),
	ID_IS_SINGLE_PAGE("KEY_IS_SINGLE_PAGE");
	
	private String columnName;
	
	private MemoColumn(String value) {
		this.columnName = value;
	}
	
	public final String getValue() {
		return this.columnName;
	}
	
}
