/*
 * Handles the memo editor's page-list, previous and next buttons. The page indicator's Integer tag
 * is the current page index into the page list's adapter. The list button opens the list at that
 * page, while previous and next pick the neighbouring memo, wrapping at either end, and pass it to
 * the memo action listener.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class PageNavigateClickListener implements View.OnClickListener {
    final MemoEditActivity activity;

    public PageNavigateClickListener(MemoEditActivity this_activity) {
        this.activity = this_activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Nothing happens unless all three buttons, the indicator and its tag exist; the tag must
        // be an Integer.
        if (MemoEditActivity.getPageListButton(this.activity) != null && MemoEditActivity.getPrevButton(this.activity) != null && MemoEditActivity.getNextButton(this.activity) != null && MemoEditActivity.getPageIndicator(this.activity) != null && MemoEditActivity.getPageIndicator(this.activity).getTag() != null) {
            if (v == MemoEditActivity.getPageListButton(this.activity)) {
                // The page-list state is set to 4, then the list is shown and scrolled to the
                // current index, and that page is displayed.
                MemoEditActivity.setPageListState(this.activity, 4);
                MemoEditActivity.getPageListLayout(this.activity).setVisibility(View.VISIBLE);
                MemoEditActivity.getPageListView(this.activity).setSelection(((Integer) MemoEditActivity.getPageIndicator(this.activity).getTag()).intValue());
                this.activity.showPageAt(((Integer) MemoEditActivity.getPageIndicator(this.activity).getTag()).intValue());
            } else if (v == MemoEditActivity.getPrevButton(this.activity)) {
                int selected2 = ((Integer) MemoEditActivity.getPageIndicator(this.activity).getTag()).intValue();
                // Previous wraps around: with 5 pages, index 0 goes to index 4.
                if (selected2 > 0) {
                    MemoItem note = (MemoItem) MemoEditActivity.getPageListView(this.activity).getAdapter().getItem(selected2 - 1);
                    MemoEditActivity.getMemoActionListener(this.activity).onMemoAction(selected2 - 1, note, true);
                } else {
                    MemoItem note2 = (MemoItem) MemoEditActivity.getPageListView(this.activity).getAdapter().getItem(MemoEditActivity.getPageListView(this.activity).getAdapter().getCount() - 1);
                    MemoEditActivity.getMemoActionListener(this.activity).onMemoAction(MemoEditActivity.getPageListView(this.activity).getAdapter().getCount() - 1, note2, true);
                }
            } else if (v == MemoEditActivity.getNextButton(this.activity)) {
                int selected3 = ((Integer) MemoEditActivity.getPageIndicator(this.activity).getTag()).intValue();
                // Next wraps around: with 5 pages, index 4 goes to index 0, since 5 is not greater
                // than 4 + 1.
                if (MemoEditActivity.getPageListView(this.activity).getAdapter().getCount() > selected3 + 1) {
                    MemoItem note3 = (MemoItem) MemoEditActivity.getPageListView(this.activity).getAdapter().getItem(selected3 + 1);
                    MemoEditActivity.getMemoActionListener(this.activity).onMemoAction(selected3 + 1, note3, true);
                } else {
                    MemoItem note4 = (MemoItem) MemoEditActivity.getPageListView(this.activity).getAdapter().getItem(0);
                    MemoEditActivity.getMemoActionListener(this.activity).onMemoAction(0, note4, true);
                }
            }
        }
    }
}
