// Stand-in for the Dropbox SDK's sign-in activity. No Dropbox server is reachable here: the local
// folder of unnamed.DropboxApi takes the place of the account, so signing in completes as soon as
// this activity has run, and it returns to the app at once.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {
	private static String pendingKey;
	/** The app key whose sign-in completed, until the session takes it. */
	public static String result;

	/** Whether sign-in can start: this activity is declared in the manifest. */
	public static boolean a(Context context, String appKey) {
		return context.getPackageManager().resolveActivity(new Intent(context, AuthActivity.class), 0) != null;
	}

	public static void a(String appKey, String appSecret) {
		pendingKey = appKey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = pendingKey;
		pendingKey = null;
		finish();
	}
}
