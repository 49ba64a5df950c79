/*
 * Lists saved searches: each row decodes its stored stroke blob into an ink text view, and both
 * the text view and the delete view are tagged with the row id. Taps go through
 * SearchHistoryItemClickListener and SearchHistoryDeleteListener to listener.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.cylazo.dionote.R;
import com.cylazo.inktextedit.editview.InkTextView;

public final class SearchHistoryAdapter extends CursorAdapter {

	private int layoutRes = R.layout.item_search_history;

	private LayoutInflater inflater;
	
	/**
	 * The click listeners read this at tap time, so setting it later still takes effect; when it
	 * is null, taps do nothing.
	 */
	SearchHistoryListener listener;
	
	public SearchHistoryAdapter(Context context, Cursor c) {
		super(context, c, true);

		inflater = LayoutInflater.from(context);
	}

	public final void setListener(SearchHistoryListener listener){
		this.listener = listener;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		if (cursor != null && view != null) {
			SearchHistoryViewHolder holder = (SearchHistoryViewHolder) view.getTag();
			int id = cursor.getInt(SearchColumns.idColumn);
			byte[] strokeData = cursor.getBlob(SearchColumns.dataColumn);
			
			// A decode or setup failure is printed and skipped; the delete button below is still
			// bound.
			try {
				holder.textView.setDisplayScreenWidth((float)548);
				holder.textView.setEditData(CanvasCodec.decodeCanvas(strokeData));
				holder.textView.setTextSize(20.0F);
				
				holder.textView.setUnderLineMode(false);
				// The id must stay an Integer because the click listener casts the tag back to
				// Integer.
				holder.textView.setTag(id);
				holder.textView.setSingleLine();
				// A new listener object is created on each bind.
				holder.textView.setOnClickListener(new SearchHistoryItemClickListener(this));
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.deleteButton.setTag(id);
			holder.deleteButton.setOnClickListener(new SearchHistoryDeleteListener(this));
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (cursor == null)
			return null;

		View view = inflater.inflate(layoutRes, parent, false);

		SearchHistoryViewHolder holder = new SearchHistoryViewHolder(this);
		holder.textView = (InkTextView) view.findViewById(R.id.sh_item_it_text);
		holder.textView.setDisplayScreenWidth((float)548);
		holder.textView.setIsZeroPaddingEditText(true);
		holder.deleteButton = (ImageView) view.findViewById(R.id.sh_item_iv_delete);

		view.setTag(holder);

		return view;
	}

}
