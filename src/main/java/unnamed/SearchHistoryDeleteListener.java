/*
 * Passes a tapped delete button's tagged row id to the adapter's listener as onItemDeleted, and
 * does nothing when no listener is set.
 */
package unnamed;

import android.view.View;

final class SearchHistoryDeleteListener implements View.OnClickListener {

	SearchHistoryDeleteListener(SearchHistoryAdapter searchhistoryadapter) {
		this.adapter = searchhistoryadapter;
	}

	@Override
	public final void onClick(View view) {
		if(adapter.listener != null){
			adapter.listener.onItemDeleted((Integer)view.getTag());
		}
	}
	
	final SearchHistoryAdapter adapter;
}
