/*
 * Keeps one search result grid cell's thumbnail and count views so
 * SearchResultGridAdapter.bindView can reuse them.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class MemoGridViewHolder {

	MemoGridViewHolder(SearchResultGridAdapter memogridadapter2) {
		this.adapter = memogridadapter2;
	}

	/* 메모 썸네일이 노출될 ImageView */
	ImageView thumbnail;
	
	TextView countText;
	
	final SearchResultGridAdapter adapter;
	
	
}
