/*
 * Handles a pick in the notebook selection dialog. The which index selects an entry in the
 * activity's filtered notebook list, and that entry's id and folder name are sent to the widget
 * before the activity finishes.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookSelectionBaseActivity;
import com.cylazo.dionote.util.Utils;

public final class NotebookSelectionClickListener implements android.content.DialogInterface.OnClickListener {
	public NotebookSelectionClickListener(NotebookSelectionBaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The existence check runs only when a notebook manager is present. If the manager no
		// longer knows the id, a toast is shown and the activity finishes without sending anything
		// to the widget.
		if ((NotebookSelectionBaseActivity.getNotebookManager(activity) != null) && (NotebookSelectionBaseActivity.getNotebookManager(activity).getNotebook(((NotebookInfo) NotebookSelectionBaseActivity.getFilteredNotebooks(activity).get(which)).id) == null)) {
			NotebookSelectionBaseActivity.getMemoHelper(activity).getToastForResource(R.string.notebook_not_exist).show();
			activity.finish();
			return;
		}
		
		Utils.sendWidgetSelectNotebookEvent(activity, ((NotebookInfo) NotebookSelectionBaseActivity.getFilteredNotebooks(activity).get(which)).id, ((NotebookInfo) NotebookSelectionBaseActivity.getFilteredNotebooks(activity).get(which)).folderName, NotebookSelectionBaseActivity.getWidgetId(activity), NotebookSelectionBaseActivity.isLargeWidget(activity));
		
		// The activity finishes on both paths.
		activity.finish();
	}

	final NotebookSelectionBaseActivity activity;
}
