package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the row's child views, looked up once in newView and reused by every bindView.
 */
final class NotebookListViewHolder {

	NotebookListViewHolder(NotebookListAdapter notebooklistadapter) {
		adapter = notebooklistadapter;
	}

	/* 커버 이미지가 노출될 ImageView */
	ImageView coverImage;
	/* 노트북 이름을 출력할 TextView */
	TextView nameText;
	/* 노트북 안의 메모 개수를 출력할 TextView */
	TextView countText;
	/* 커버 이미지가 노출되지 않았을 때 쓰이는 initial TextView */
	android.widget.TextView initialText;
	/* 화살표 이미지 */
	ImageView arrowImage;
	final NotebookListAdapter adapter;
	
	
}
