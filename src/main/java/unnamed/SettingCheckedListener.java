/*
 * Saves the settings screen's two network-option switches in the SETTING_PREFERENCE shared
 * preferences each time one changes. Each value is stored inverted.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.cylazo.dionote.activity.Setting;

public final class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
	public SettingCheckedListener(Setting settings) {
		this.settings = settings;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		SharedPreferences settings = this.settings.getSharedPreferences("SETTING_PREFERENCE", 0);
		android.content.SharedPreferences.Editor editor = settings.edit();

		if (compoundbutton == Setting.getBrOptionSwitch(this.settings)) {
			// Example: checking this switch stores SETTING_USE_3G4G=false; unchecking it stores
			// true. commit writes to storage synchronously.
			editor.putBoolean("SETTING_USE_3G4G", !flag);
			editor.commit();
		} else if (compoundbutton == Setting.getSyncOptionSwitch(this.settings)) {
			editor.putBoolean("SETTING_USE_3G4G_FOR_SYNC", !flag);
			editor.commit();
		}
	}

	final Setting settings;
}
