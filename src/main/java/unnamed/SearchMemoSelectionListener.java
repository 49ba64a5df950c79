/*
 * Restores a past search from the search history. The selected record's stored blob is decoded
 * into editor content and loaded into the search field, with the input mode matched to the first
 * element. Deleting removes the record and closes the history popup when at most one row is left
 * visible.
 */
package unnamed;

import android.database.Cursor;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchMemoSelectionListener implements SearchHistoryListener {

	public SearchMemoSelectionListener(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(int id) {
		SearchHistoryDb dbHistory = SearchActivity.getSearchHistoryDb(activity);
		
		try {
			if (dbHistory != null) {
				SearchHistoryDb db = SearchActivity.getSearchHistoryDb(activity);
				String[] projection = {"KEY_SEARCH_DATA"};
				// The id is concatenated into the selection, so it must be the record's _id.
				Cursor cs = db.contentResolver.query(SearchHistoryUri.CONTENT_URI, projection, "_id = " + id, null, null);
				
				// A missing row yields null data. The cursor is closed before decoding.
				byte[] data = cs != null && cs.moveToFirst() ? cs.getBlob(0) : null;
				if (cs != null) cs.close();
				EditState encodedData = CanvasCodec.decodeCanvas(data);
				
				if(encodedData.items.size() > 0){
					// The ready flag makes SearchResultsObserver absorb one empty-content change,
					// clearing the flag instead of disabling the clear button.
					SearchActivity.setReady(activity, true);
					SearchActivity.getSearchEdit(activity).setEditData(encodedData);

					// The cast assumes the first item is a TextElement. Kind 1 selects input mode
					// 0, and any other kind selects mode 1.
					if( ((TextElement) encodedData.items.get(0)).getKind() == 1)
						SearchActivity.getInputPanel(activity).setInputMode(0);
					else
						SearchActivity.getInputPanel(activity).setInputMode(1);
					
					SearchActivity.getSearchEdit(activity).setTextSize(20.0F);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from decoding, is printed and swallowed.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemDeleted(int id) {
		if (SearchActivity.getSearchHistoryDb(activity) != null ) {
			SearchActivity.getSearchHistoryDb(activity).deleteRecord(id);
			// A last visible position of 0 or -1 means the list shows at most one row, so the
			// popup is dismissed.
			if (SearchActivity.getHistoryList(activity) != null
					 && (SearchActivity.getHistoryList(activity).getLastVisiblePosition() <= 0)
					 && SearchActivity.getHistoryPopup(activity) != null
					 && SearchActivity.getHistoryPopup(activity).isShowing()) {
				SearchActivity.getHistoryPopup(activity).dismiss();
			}
		}
	}
	
	final SearchActivity activity;
}
