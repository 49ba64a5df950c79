/*
 * When the notebook selection dialog is cancelled, sends the widget an empty-notebook event
 * carrying the activity's widget id and large-widget flag.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookSelectionBaseActivity;
import com.cylazo.dionote.util.Utils;

public final class NotebookSelectionCancelListener implements android.content.DialogInterface.OnCancelListener {
	public NotebookSelectionCancelListener(NotebookSelectionBaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Utils.sendWidgetEmptyNotebookEvent(activity, NotebookSelectionBaseActivity.getWidgetId(activity), NotebookSelectionBaseActivity.isLargeWidget(activity));
	}

	final NotebookSelectionBaseActivity activity;
}
