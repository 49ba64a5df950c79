package unnamed;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.SearchActivity;

import java.util.ArrayList;

/**
 * Runs the search screen from messages: 0 shows a memo's details, 1 reports a missing file, 12291
 * applies search results, and other codes refresh input, scroll to a match or hide the pen
 * toolbar.
 */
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
				// msg.obj must hold an Integer; a null throws when it is unboxed.
				int method = (Integer) msg.obj;
				SearchActivity.getMemoDetailLayout(activity).setVisibility(View.VISIBLE);
				SearchActivity.getResultListLayout(activity).setVisibility(View.GONE);
				SearchActivity.getSearchBarLayout(activity).setVisibility(View.GONE);
				// If the text size lookup fails, the error is logged and the memo still opens.
				try {
					SearchActivity.getMemoView(activity).setTextSize( DioNotePlusApp.textSizes[activity.ResultCount] );
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(activity.InkData != null){
					// The delayed message runs after this handler returns, so the scroll happens
					// after the edit data below has been set.
					SearchActivity.getHandler(activity).sendEmptyMessageDelayed(12295, 100);
					SearchActivity.getMemoView(activity).setDisplayScreenWidth(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth());
					SearchActivity.getMemoView(activity).setEditData(activity.InkData);
					SearchActivity.getMemoView(activity).setEnableSearchResultMode((int[][]) SearchActivity.getResultStrokes(activity).get(SearchActivity.getCurrentResultPage(activity)), SearchActivity.getCurrentResultIndex(activity));
				}

				// Method 1 starts at the first result: Previous is disabled, and Next is enabled
				// only when there is more than one result.
				if(method == 1) {
					if (SearchActivity.getPrevButton(activity) != null) {
						SearchActivity.getPrevButton(activity).setEnabled(false);
					}
					
					if (SearchActivity.getResultCount(activity) <= 1) {	
						if (SearchActivity.getNextButton(activity) != null) {
							SearchActivity.getNextButton(activity).setEnabled(false);
						}
					} else {
						if (SearchActivity.getNextButton(activity) != null) {
							SearchActivity.getNextButton(activity).setEnabled(true);
						}
					}
				}
				
				SearchActivity.getResultCountView(activity).setText(String.format(activity.getResources().getString(R.string.search_result_count), SearchActivity.getResultCount(activity)));
				
				// Navigation is updated only when result pages exist and at least one was counted.
				if( SearchActivity.getResultPages(activity) != null ){
					if(SearchActivity.getResultPageCount(activity) > 0 )
					{
						SearchActivity.updateResultNavigation(activity);
					}
				}
				
				break;
			}
			case 1:
			{
				activity.removeDialog(256);
				SearchActivity.getToastHelper(activity).makeToast(R.string.file_not_exist).show();
				break;	
			}
			case 12290:
			{
				activity.removeDialog(8193);
				break;
			}
			case 12291:
			{
				// With no results, toggleSearchBar is called once and again if the bar is still
				// hidden, so the bar always ends up visible.
				if( SearchActivity.getSearchResults(activity).size() <= 0 )
				{
					SearchActivity.toggleSearchBar(activity);
					SearchActivity.getMemoDetailLayout(activity).setVisibility(View.GONE);
					SearchActivity.getResultListLayout(activity).setVisibility(View.GONE);
					if(SearchActivity.getSearchBarLayout(activity).getVisibility() == View.GONE)
						SearchActivity.toggleSearchBar(activity);
		
					SearchActivity.setCurrentMode(activity, SearchActivity.getInputController(activity).getCurrentMode());
					SearchActivity.showNoResultMessage(activity);
					break;
				}
				SearchActivity.setSearchViewMode(activity, SearchViewMode.SEARCHED_MEMO_VIEW);
				SearchActivity.hideHistoryPopup(activity);
				final SearchQuery item = (SearchQuery) SearchActivity.getSearchResults(activity).get(0);
				
				SearchActivity.setNotebookId(activity, item.id);
				ArrayList<DrawingData> drawingData = item.matches;
				
				// A result without drawing matches falls through to the no-result message.
				if(drawingData != null && drawingData.size()> 0 ){
					SearchActivity.getMemoDetailLayout(activity).setVisibility(View.GONE);
					SearchActivity.getResultListLayout(activity).setVisibility(View.VISIBLE);
					if(SearchActivity.getSearchBarLayout(activity).getVisibility() == View.GONE)
						SearchActivity.toggleSearchBar(activity);
					
					SearchActivity.setCurrentMode(activity, SearchActivity.getInputController(activity).getCurrentMode());
					SearchActivity.setMemoRecordStore(activity, MemoRecordStore.getInstance(activity));
					SearchActivity.setResultNotebookName(activity, SearchActivity.getMemoRecordStore(activity).getNotebookCoverTitle(SearchActivity.getNotebookId(activity)));
					
					// New lists are created for every search, so matches from an earlier search
					// never mix in.
					SearchActivity.setResultPages(activity, new ArrayList<Integer>());
					SearchActivity.setResultPageNumbers(activity, new ArrayList<Integer>());
					SearchActivity.setResultStrokes(activity, new ArrayList<int[][]>());
					
					SearchActivity.setResultPageCount(activity, 0);

					for(DrawingData value : drawingData){
						final int pageNumber = value.getPageNumber();
						final int[][] strokes = value.getStrokes();
						// Pages and page numbers receive the same value, and the strokes are kept
						// at the same index.
						SearchActivity.getResultPages(activity).add(pageNumber);
						SearchActivity.getResultPageNumbers(activity).add(pageNumber);
						SearchActivity.getResultStrokes(activity).add(strokes);
					}
					
					// This is a separate list over the same stroke arrays: adding or removing on
					// ResultStrokes leaves it unchanged, but edits inside an array show in both.
					SearchActivity.setSavedResultStrokes(activity, new ArrayList<int[][]>());
					for (int[][] strk : (ArrayList<int[][]>) SearchActivity.getResultStrokes(activity)) {
						SearchActivity.getSavedResultStrokes(activity).add(strk);
					}

					SearchActivity.updateResultList(activity);
					// The count is one per match, e.g. three matches give 3 even when two are on
					// the same page.
					SearchActivity.setResultPageCount(activity, SearchActivity.getResultPages(activity).size());
					
					String pageNumberList = "(" + SearchActivity.joinIds(SearchActivity.getResultPages(activity)) + ")";
					// The page numbers are wrapped in parentheses as the list passed to
					// queryMemos.
					final Cursor queryCursor = SearchActivity.getMemoRecordStore(activity).queryMemoSummaries(pageNumberList, 1);
					SearchActivity.setResultAdapter(activity, (MemoGridAdapter2) SearchActivity.getResultListView(activity).getAdapter());
					
					// A null cursor leaves the earlier adapter contents in place.
					if(queryCursor != null) {
						// The adapter is created once; later searches swap its cursor and stroke
						// list instead.
						if (SearchActivity.getResultAdapter(activity) == null) {
							SearchActivity.setResultAdapter(activity, new MemoGridAdapter2(activity, queryCursor, SearchActivity.getResultStrokes(activity)));
							SearchActivity.getResultListView(activity).setAdapter(SearchActivity.getResultAdapter(activity));
						} else {
							SearchActivity.getResultAdapter(activity).changeCursor(queryCursor);
							((MemoGridAdapter2) SearchActivity.getResultAdapter(activity)).setItems(SearchActivity.getResultStrokes(activity));
							SearchActivity.getResultAdapter(activity).notifyDataSetChanged();
						}
					}

					if(SearchActivity.getInputController(activity) != null) {
						SearchActivity.getInputController(activity).refresh();
					}
					SearchActivity.showResultList(activity);
					break;
				}
				SearchActivity.showNoResultMessage(activity);
				break;
			}
			case 12292:
			{
				if(SearchActivity.getInputController(activity) != null) {
					SearchActivity.getInputController(activity).redraw();
				}
				break;
			}
			case 12294: 
			{
				if(SearchActivity.getInputController(activity) != null) {
					SearchActivity.getInputController(activity).refresh();
				}
				break;
			}
			case 12295: 
			{
				// Scroll the memo only when the current match lies outside the visible area
				int scrollPos = SearchActivity.getMemoView(activity).getLineY(((int[][]) SearchActivity.getResultStrokes(activity).get(SearchActivity.getCurrentResultPage(activity)))[SearchActivity.getCurrentResultIndex(activity)][0]);
				// The visible band runs from scrollY to two lines above the bottom edge, e.g.
				// scrollY 300, height 800 and line height 40 give 300 to 1020; outside that band
				// the match line is scrolled to the top.
				if(scrollPos > (SearchActivity.getMemoScrollView(activity).getScrollY() + SearchActivity.getMemoScrollView(activity).getHeight() - (SearchActivity.getMemoView(activity).getLineHeight() * 2)) || scrollPos < SearchActivity.getMemoScrollView(activity).getScrollY())
					SearchActivity.getMemoScrollView(activity).scrollTo(0, scrollPos);
				break;
			}
			case 12296 : {
				// The hide animation starts only while the toolbar is shown.
				if (SearchActivity.getPenToolbar(activity) != null && SearchActivity.getPenToolbar(activity).getVisibility() ==  View.VISIBLE) {
					SearchActivity.getPenToolbar(activity).startAnimation(SearchActivity.getHideAnimation(activity));
				}
				break;
			}
			default:
				break;
			}
		}
	final SearchActivity activity;
}
