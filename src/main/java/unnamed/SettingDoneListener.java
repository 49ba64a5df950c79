/*
 * Closes the settings screen when done is clicked, returning RESULT_OK (-1) only if
 * isResultChanged is set.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.Setting;

public final class SettingDoneListener implements View.OnClickListener {
	public SettingDoneListener(Setting settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View view) {
		if (Setting.isResultChanged(settings))
			settings.setResult(-1);

		settings.finish();
	}

	final Setting settings;
}
