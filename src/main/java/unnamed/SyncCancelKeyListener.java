/*
 * Back-key handler for the sync progress dialog that asks the running SyncManager to cancel.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cylazo.dionote.activity.NotebookCollection;

final class SyncCancelKeyListener implements DialogInterface.OnKeyListener {
	final SyncBackupClickListener parentListener;

	SyncCancelKeyListener(SyncBackupClickListener parent) {
		parentListener = parent;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean isReturn = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Acting only on key release keeps one press from being handled twice, once on down
			// and once on up.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (NotebookCollection.getSyncManager(parentListener.notebook) != null) {
					NotebookCollection.getSyncManager(parentListener.notebook).setIsCancelSync(true);
					// The key is consumed only when a manager exists; otherwise back keeps the
					// dialog's default behavior.
					isReturn = true;
				}
			}
		}

		return isReturn;
	}
}
