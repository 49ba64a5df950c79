/*
 * Carries out search-screen UI steps on the looper of the thread that built it, chosen by
 * msg.what. The steps are: show a found memo (0), report a missing file (1), remove dialog 8193
 * (12290), turn a search result into the thumbnail grid (12291), show or hide the input panel
 * (12292, 12294), scroll the memo to the current match (12295) and slide out the filter layout
 * (12296). All state lives in the activity and is read and written through its static accessors.
 * Case 0 posts 12295 so the scroll runs after the memo content is set.
 */
package unnamed;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.SearchActivity;

import java.util.ArrayList;

public final class SearchMessageHandler extends Handler {
	public SearchMessageHandler(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch ( msg.what ) 
		{
			case 0:
			{
				activity.removeDialog(256);
				// msg.obj must be an Integer, or the unboxing cast throws.
				int method = (Integer) msg.obj;
				SearchActivity.getMemoLayout(activity).setVisibility(View.VISIBLE);
				SearchActivity.getResultLayout(activity).setVisibility(View.GONE);
				SearchActivity.getSearchEdit(activity).setVisibility(View.GONE);
				try {
					// textSizes is indexed by searchState. An out-of-range index is caught and
					// printed, and the memo keeps its previous size.
					SearchActivity.getMemoView(activity).setTextSize( DioNotePlusApp.textSizes[activity.searchState] );
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(activity.editState != null){
					// 12295 is delayed by 100 ms so the scroll runs after the content and match
					// marks below are in place.
					SearchActivity.getMessageHandler(activity).sendEmptyMessageDelayed(12295, 100);
					SearchActivity.getMemoView(activity).setDisplayScreenWidth(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth());
					SearchActivity.getMemoView(activity).setEditData(activity.editState);
					// The stroke table at the found index, together with the current position,
					// marks the match inside the memo.
					SearchActivity.getMemoView(activity).setEnableSearchResultMode((int[][]) SearchActivity.getNotebookIds(activity).get(SearchActivity.getFoundIndex(activity)), SearchActivity.getCurrentPosition(activity));
				}

				// Method 1 disables the previous button and enables next only when there is more
				// than one memo. E.g. a memo count of 3 enables next, while a count of 1 disables
				// it.
				if(method == 1) {
					if (SearchActivity.getMovePrevButton(activity) != null) {
						SearchActivity.getMovePrevButton(activity).setEnabled(false);
					}
					
					if (SearchActivity.getMemoCount(activity) <= 1) {	
						if (SearchActivity.getMoveNextButton(activity) != null) {
							SearchActivity.getMoveNextButton(activity).setEnabled(false);
						}
					} else {
						if (SearchActivity.getMoveNextButton(activity) != null) {
							SearchActivity.getMoveNextButton(activity).setEnabled(true);
						}
					}
				}
				
				SearchActivity.getMemoCountView(activity).setText(String.format(activity.getResources().getString(R.string.search_result_count), SearchActivity.getMemoCount(activity)));
				
				if( SearchActivity.getMatchIds(activity) != null ){
					// The current memo index is refreshed only when match ids exist and the saved
					// index is positive.
					if(SearchActivity.getSavedIndex(activity) > 0 )
					{
						SearchActivity.updateCurrentMemoIndex(activity);
					}
				}
				
				break;
			}
			case 1:
			{
				activity.removeDialog(256);
				SearchActivity.getToastCache(activity).getToastForResource(R.string.file_not_exist).show();
				break;	
			}
			case 12290:
			{
				activity.removeDialog(8193);
				break;
			}
			case 12291:
			{
				// The second toggle runs only if the edit field is gone after the first one, so
				// the field ends visible when a toggle flips it.
				if( SearchActivity.getItems(activity).size() <= 0 )
				{
					SearchActivity.toggleSearchBar(activity);
					SearchActivity.getMemoLayout(activity).setVisibility(View.GONE);
					SearchActivity.getResultLayout(activity).setVisibility(View.GONE);
					if(SearchActivity.getSearchEdit(activity).getVisibility() == View.GONE)
						SearchActivity.toggleSearchBar(activity);
		
					SearchActivity.setSavedMode(activity, SearchActivity.getInputPanel(activity).getInputMode());
					SearchActivity.notifyNoResult(activity);
					break;
				}
				SearchActivity.setViewMode(activity, SearchViewMode.SEARCHED_MEMO_VIEW);
				SearchActivity.dismissHistoryPopup(activity);
				// Only the first item is used. Its id becomes the notebook id, and its matches
				// drive the rest of this case.
				final SearchQuery item = (SearchQuery) SearchActivity.getItems(activity).get(0);
				
				SearchActivity.setNotebookId(activity, item.id);
				ArrayList<DrawingData> drawingData = item.matches;
				
				if(drawingData != null && drawingData.size()> 0 ){
					SearchActivity.getMemoLayout(activity).setVisibility(View.GONE);
					SearchActivity.getResultLayout(activity).setVisibility(View.VISIBLE);
					if(SearchActivity.getSearchEdit(activity).getVisibility() == View.GONE)
						SearchActivity.toggleSearchBar(activity);
					
					SearchActivity.setSavedMode(activity, SearchActivity.getInputPanel(activity).getInputMode());
					SearchActivity.setMemoRecordStore(activity, MemoRecordStore.getInstance(activity));
					SearchActivity.setNotebookDir(activity, SearchActivity.getMemoRecordStore(activity).getNotebookCoverTitle(SearchActivity.getNotebookId(activity)));
					
					// Fresh lists replace those from the previous search before they are filled.
					SearchActivity.setMatchIds(activity, new ArrayList<Integer>());
					SearchActivity.setMemoIds(activity, new ArrayList<Integer>());
					SearchActivity.setNotebookIds(activity, new ArrayList<int[][]>());
					
					SearchActivity.setSavedIndex(activity, 0);

					// Each match appends its page number to both id lists and its stroke table to
					// the notebook id list, so index i in all three lists refers to the same
					// match.
					for(DrawingData value : drawingData){
						final int pageNumber = value.getPageNumber();
						final int[][] strokes = value.getStrokes();
						SearchActivity.getMatchIds(activity).add(pageNumber);
						SearchActivity.getMemoIds(activity).add(pageNumber);
						SearchActivity.getNotebookIds(activity).add(strokes);
					}
					
					// The titles list gets the same int[][] references as the notebook id list,
					// not copies of the arrays.
					SearchActivity.setNotebookTitles(activity, new ArrayList<int[][]>());
					for (int[][] strk : (ArrayList<int[][]>) SearchActivity.getNotebookIds(activity)) {
						SearchActivity.getNotebookTitles(activity).add(strk);
					}

					SearchActivity.resetSearchState(activity);
					// The saved index ends as the match count, e.g. 4 after four matches.
					SearchActivity.setSavedIndex(activity, SearchActivity.getMatchIds(activity).size());
					
					String pageNumberList = "(" + SearchActivity.buildSelectionString(SearchActivity.getMatchIds(activity)) + ")";
					// The page numbers are wrapped in parentheses as the list passed to
					// queryMemoSummaries.
					final Cursor queryCursor = SearchActivity.getMemoRecordStore(activity).queryMemoSummaries(pageNumberList, 1);
					// An adapter already on the grid is reused with the new cursor and stroke
					// list. Otherwise a new one is created and attached.
					SearchActivity.setThumbnailAdapter(activity, (SearchResultGridAdapter) SearchActivity.getResultGrid(activity).getAdapter());
					
					// A null cursor leaves the grid unchanged, but the input panel is still
					// dismissed and the hint is still requested.
					if(queryCursor != null) {
						if (SearchActivity.getThumbnailAdapter(activity) == null) {
							SearchActivity.setThumbnailAdapter(activity, new SearchResultGridAdapter(activity, queryCursor, SearchActivity.getNotebookIds(activity)));
							SearchActivity.getResultGrid(activity).setAdapter(SearchActivity.getThumbnailAdapter(activity));
						} else {
							SearchActivity.getThumbnailAdapter(activity).changeCursor(queryCursor);
							((SearchResultGridAdapter) SearchActivity.getThumbnailAdapter(activity)).setItems(SearchActivity.getNotebookIds(activity));
							SearchActivity.getThumbnailAdapter(activity).notifyDataSetChanged();
						}
					}

					if(SearchActivity.getInputPanel(activity) != null) {
						SearchActivity.getInputPanel(activity).dismissInputPanel();
					}
					SearchActivity.requestFirstSearchHint(activity);
					break;
				}
				// This is reached when items exist but the first has no matches, so only the
				// no-result notice is shown.
				SearchActivity.notifyNoResult(activity);
				break;
			}
			case 12292:
			{
				if(SearchActivity.getInputPanel(activity) != null) {
					SearchActivity.getInputPanel(activity).showInputPanel();
				}
				break;
			}
			case 12294: 
			{
				if(SearchActivity.getInputPanel(activity) != null) {
					SearchActivity.getInputPanel(activity).dismissInputPanel();
				}
				break;
			}
			case 12295: 
			{
				// Scroll the memo only when the current match lies outside the visible area
				int scrollPos = SearchActivity.getMemoView(activity).getLineY(((int[][]) SearchActivity.getNotebookIds(activity).get(SearchActivity.getFoundIndex(activity)))[SearchActivity.getCurrentPosition(activity)][0]);
				// Scrolls when y is below the visible bottom minus two line heights, or above the
				// top. E.g. with scrollY 0, height 800 and line height 40, the limit is 720, so y
				// 730 scrolls and y 700 does not.
				if(scrollPos > (SearchActivity.getMemoViewWrap(activity).getScrollY() + SearchActivity.getMemoViewWrap(activity).getHeight() - (SearchActivity.getMemoView(activity).getLineHeight() * 2)) || scrollPos < SearchActivity.getMemoViewWrap(activity).getScrollY())
					SearchActivity.getMemoViewWrap(activity).scrollTo(0, scrollPos);
				break;
			}
			case 12296 : {
				// Plays the same upward slide as an upward fling in SearchFlingGestureListener,
				// and only while the layout is visible.
				if (SearchActivity.getFilterLayout(activity) != null && SearchActivity.getFilterLayout(activity).getVisibility() ==  View.VISIBLE) {
					SearchActivity.getFilterLayout(activity).startAnimation(SearchActivity.getSlideUpAnim(activity));
				}
				break;
			}
			default:
				break;
			}
		}
	final SearchActivity activity;
}
