/*
 * Turns backup and restore outcome messages into toasts on the notebook collection screen. Each
 * known what-code picks one string resource and shows it through the activity's message toaster.
 * Only the failure code reads a payload: a non-empty "toastMsg" string from the message data is
 * shown as written, and otherwise the generic sync failure text is used. Any other code is
 * ignored.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

public final class BackupRestoreHandler extends Handler {
	public BackupRestoreHandler(NotebookCollection activity){
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg){
		switch (msg.what){
		case 2304: // Fail
			Bundle bundle = msg.getData();
			// A message sent with no data still gets the generic failure toast, so a sender may
			// post either an empty message or one that carries an error text.
			if (bundle != null) {
				final String errType = bundle.getString("toastMsg");
				if (errType != null && !errType.isEmpty())
					NotebookCollection.getMessageToaster(activity).getToastForText(errType).show();
				else
					NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.sync_fail).show();
			} else {
				NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.sync_fail).show();
			}
			break;

		case 2305: // Backup finish
			NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.complete_backup).show();
			break;
		case 2306:
			NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.complete_restore).show();
			break;
		case 2307: // Backup fail
			NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.failed_backup).show();
			break;
		case 2308:
			NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.failed_restore).show();
			break;
		case 2309: // Backup cancelled
			NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.canceled_backup).show();
			break;
		case 2310:
			NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.canceled_restore).show();
			break;
		default:
			break;
		}
	}

	final NotebookCollection activity;
}
