/*
 * Exposes each DataKey constant's ordinal as an int, from idKey at 0 to imagePathKey at 5.
 */
package unnamed;

public interface DataKeys 
{
	public static final int idKey = DataKey._ID.ordinal();
	public static final int widgetIdKey = DataKey.ID_WIDGET_ID.ordinal();
	public static final int widgetSizeKey = DataKey.ID_WIDGET_SIZE.ordinal();
	public static final int notebookIdKey = DataKey.ID_NOTEBOOK_ID.ordinal();
	public static final int memoIdKey = DataKey.ID_MEMO_ID.ordinal();
	public static final int imagePathKey = DataKey.ID_IMAGE_PATH.ordinal();
	
	/**
	 * Allocated with six null slots, one per DataKey constant.
	 */
	public static final String[] keyNames = new String[6];
}
