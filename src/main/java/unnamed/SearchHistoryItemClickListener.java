/*
 * Passes a tapped history row's tagged id to the adapter's listener as onItemSelected; the tag
 * must be an Integer, and there is no effect without a listener.
 */
package unnamed;

import android.view.View;

final class SearchHistoryItemClickListener implements View.OnClickListener {

	SearchHistoryItemClickListener(SearchHistoryAdapter searchhistoryadapter) {
		this.adapter = searchhistoryadapter;
	}

	@Override
	public final void onClick(View view) {
		if(adapter.listener != null){
			adapter.listener.onItemSelected((Integer)view.getTag());
		}
	}
	
	final SearchHistoryAdapter adapter;
}
