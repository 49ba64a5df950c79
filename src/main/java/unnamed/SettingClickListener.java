/*
 * Sends clicks on the settings screen's rows to their targets. Sync-target rows mark the result as
 * changed and open the login screen with the target's SyncType ordinal in EXTRA_SYNC_TYPE. The
 * option rows flip their switch. Help, language, terms and policy open their own screens. Feedback
 * opens an email chooser, and the sync row opens the memo sync screen after a network check.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.Help;
import com.cylazo.dionote.activity.LanguageListActivity;
import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.activity.MemoSyncActivity;
import com.cylazo.dionote.activity.Setting;
import com.cylazo.dionote.activity.TarmsOfUseActivity;
import com.cylazo.dionote.util.sync.SyncType;

public final class SettingClickListener implements View.OnClickListener {
	public SettingClickListener(Setting settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View v) {
		// Cloud sync targets require checkNetworkAllowed(true) before the login screen opens. Both
		// SD card targets skip that check.
		if (v == Setting.getGoogleBrLayout(settings)) {
			if (Setting.checkNetworkAllowed(settings, true)) {
				// Marking the result changed makes SettingDoneListener return an OK result when
				// the screen is closed.
				Setting.setResultChanged(settings);
				Intent intent = new Intent(settings, Login.class);
				// Only the ordinal is passed, so the receiver must map it back with the same
				// SyncType order; reordering the enum changes what each number means.
				intent.putExtra("EXTRA_SYNC_TYPE", SyncType.GoogleDrive.ordinal());
				settings.startActivity(intent);
			}
		} else if (v == Setting.getEvernoteBrLayout(settings)) {
			if (Setting.checkNetworkAllowed(settings, true)) {
				Setting.setResultChanged(settings);
				Intent intent = new Intent(settings, Login.class);
				intent.putExtra("EXTRA_SYNC_TYPE", SyncType.Evernote.ordinal());
				settings.startActivity(intent);
			}
		} else if (v == Setting.getDropboxBrLayout(settings)) {
			if (Setting.checkNetworkAllowed(settings, true)) {
				Setting.setResultChanged(settings);
				Intent intent = new Intent(settings, Login.class);
				intent.putExtra("EXTRA_SYNC_TYPE", SyncType.Dropbox.ordinal());
				settings.startActivity(intent);
			}
		} else if (v == Setting.getSdcardLayout(settings)) {
			Setting.setResultChanged(settings);
			Intent intent = new Intent(settings, Login.class);
			intent.putExtra("EXTRA_SYNC_TYPE", SyncType.SDCard.ordinal());
			settings.startActivity(intent);
		} else if (v == Setting.getExSdcardLayout(settings)) {
			Setting.setResultChanged(settings);
			Intent intent = new Intent(settings, Login.class);
			intent.putExtra("EXTRA_SYNC_TYPE", SyncType.SDCard_ex.ordinal());
			settings.startActivity(intent);
		} else if (v == Setting.getBrOptionLayout(settings) || v == Setting.getBrOptionSwitch(settings)) {
			// setChecked fires the switch's OnCheckedChangeListener when the state changes, so a
			// registered listener sees this toggle.
			Setting.getBrOptionSwitch(settings).setChecked(!Setting.getBrOptionSwitch(settings).isChecked());
		} else if (v == Setting.getHelpText(settings)) {
			Intent intent = new Intent(settings, Help.class);
			settings.startActivity(intent);
		} else if (v == Setting.getFeedbackText(settings)) {
			// SENDTO with a mailto URI offers apps that handle email; the subject comes from a
			// string resource.
			Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:support@feedback.example"));
			intent.putExtra("android.intent.extra.SUBJECT", settings.getString(R.string.send_feedback_title));
			try {
				settings.startActivity(Intent.createChooser(intent, settings.getString(R.string.send_mail)));
			} catch (ActivityNotFoundException e) {
				Setting.getActivityHelper(settings).getToastForResource(R.string.no_email_app).show();
			}
		} else if (v == Setting.getEvernoteSyncLayout(settings)) {
			// Unlike the login rows, this check passes false.
			if (Setting.checkNetworkAllowed(settings, false)) {
				Setting.setResultChanged(settings);
				Intent intent = new Intent(settings, MemoSyncActivity.class);
				settings.startActivity(intent);
			}
		} else if (v == Setting.getSyncOptionLayout(settings) || v == Setting.getSyncOptionSwitch(settings)) {
			Setting.getSyncOptionSwitch(settings).setChecked(!Setting.getSyncOptionSwitch(settings).isChecked());
		} else if (v == Setting.getLanguageLayout(settings)) {
			Intent i = new Intent(settings, LanguageListActivity.class);
			// Started for a result with request code 1; the other screens here are started without
			// one.
			settings.startActivityForResult(i, 1);
		} else if (v == Setting.getTermsText(settings)) {
			Intent intent = new Intent(settings, TarmsOfUseActivity.class);
			// isPolicyMode tells apart the two rows that open this same activity: false here, true
			// for the policy row.
			intent.putExtra("isPolicyMode", false);
			settings.startActivity(intent);
		} else if (v == Setting.getPolicyText(settings)) {
			Intent intent = new Intent(settings, TarmsOfUseActivity.class);
			intent.putExtra("isPolicyMode", true);
			settings.startActivity(intent);
		}
	}

	final Setting settings;
}
