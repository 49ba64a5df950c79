/*
 * Each message, whatever its what code, asks the search edit field for focus when that field
 * exists. Messages are handled on the looper of the thread that built the handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchFocusHandler extends Handler {
	public SearchFocusHandler(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (SearchActivity.getSearchEdit(activity) != null) {
			SearchActivity.getSearchEdit(activity).requestFocus();
		}
	}
	
	final SearchActivity activity;
}
