/*
 * Keeps a history row's ink text view and delete button; SearchHistoryAdapter fills them in
 * newView and reads them in bindView.
 */
package unnamed;

import android.widget.ImageView;

import com.cylazo.inktextedit.editview.InkTextView;

final class SearchHistoryViewHolder {

	SearchHistoryViewHolder(SearchHistoryAdapter searchhistoryadapter) {
		adapter = searchhistoryadapter;
	}
	
	/* 검색어가 표시될 TextView */
	InkTextView textView;
	/* 검색어를 삭제하기 위한 이미지뷰 */
	ImageView deleteButton;
	final SearchHistoryAdapter adapter;
}
