package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.Help;

/**
 * Forwards every click, with the held activity, to Help.showSelectedPage.
 */
public final class HelpClickListener implements View.OnClickListener {

	final Help helpActivity;

	public HelpClickListener(Help helpActivity) {
		this.helpActivity = helpActivity;
	}

	@Override
	public final void onClick(View v) {
		Help.showSelectedPage(helpActivity, v);
	}
}
