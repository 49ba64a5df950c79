package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p>
 * 	The basic ground of NotebookRecord table and class. 
 * </p>
 */
public final class NotebookRecordContract implements BaseColumns
{
	/* URI of the NotebookRecord table */
	public static final Uri contentUri = Uri.parse("content://com.cylazo.dionote.dionote_plus/NotebookRecord");
}
