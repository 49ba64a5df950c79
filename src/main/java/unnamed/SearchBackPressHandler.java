package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchBackPressHandler implements SubmenuInterface {
	public SearchBackPressHandler(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean handleBack() {
		boolean handled = false;
		if (SearchActivity.getSubmenuLayout(activity).getVisibility() == View.VISIBLE) {

			SearchActivity.getSubmenuLayout(activity).setVisibility(View.GONE);
			handled = true;
		}
		return handled;
	}
	
	final SearchActivity activity;
}
