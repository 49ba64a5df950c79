// Stand-in for the Evernote SDK's sign-in activity. No Evernote server is reachable here: the folder
// of EvernoteSession takes the place of the account, so signing in completes as soon as this
// activity has run, and it returns to the app at once.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class EvernoteAuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new EvernoteSession(this).completeAuthentication();
		finish();
	}
}
