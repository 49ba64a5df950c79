/*
 * Hides the search filter layout when it is visible and reports whether it did so.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchBackPressHandler implements SubmenuInterface {
	public SearchBackPressHandler(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean hideSubmenu() {
		boolean handled = false;
		if (SearchActivity.getFilterLayout(activity).getVisibility() == View.VISIBLE) {

			SearchActivity.getFilterLayout(activity).setVisibility(View.GONE);
			handled = true;
		}
		// Returns false when the layout was already hidden or gone, meaning nothing was done.
		return handled;
	}
	
	final SearchActivity activity;
}
