/*
 * Switches the editor to the tapped list page. It looks up the page from the adapter, notifies the
 * page controller, selects the row, resets the scroll offset to 0 and finally shows the page at
 * that position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoItemClickListener implements AdapterView.OnItemClickListener {
    final MemoEditActivity activity;

	public MemoItemClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
        MemoItem page = (MemoItem)MemoEditActivity.getPageListView(activity).getAdapter().getItem(position);

        MemoEditActivity.getPageController(activity).onMemoAction(position, page, true);
        MemoEditActivity.getPageListView(activity).setSelection(position);
        MemoEditActivity.setScrollOffset(activity, 0);

        activity.showPage(position);
	}
}
