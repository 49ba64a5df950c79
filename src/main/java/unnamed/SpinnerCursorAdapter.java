/*
 * Binds spinner rows through SimpleCursorAdapter's from-to column mapping in the item_spinner
 * layout. It then makes each row clickable, reporting the row's position to a
 * SearchHistoryListener.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.cylazo.dionote.R;

public final class SpinnerCursorAdapter extends SimpleCursorAdapter {

	
	SearchHistoryListener listener;
	
	
	public SpinnerCursorAdapter(Context context, Cursor c,
			String[] from, int[] to) {
		super(context, R.layout.item_spinner, c, from, to);
	}

	public final void setListener(SearchHistoryListener listener){
		this.listener = listener;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		// The tag is the cursor position, not the row id, so receivers must index into the same
		// cursor.
		int keyword = cursor.getPosition();
		view.setTag(keyword);

		if(view != null){
			view.setOnClickListener(new SpinnerItemClickListener(this));		
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return super.newView(context, cursor, parent);
	}

}
