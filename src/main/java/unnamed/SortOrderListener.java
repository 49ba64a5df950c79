/*
 * Applies a sort choice from dialog 8196. It stores the index, converts it to a sort type,
 * refreshes the notebook list and saves the choice, then discards the dialog so it is rebuilt the
 * next time it is shown.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.util.Utils;

public final class SortOrderListener
	implements DialogInterface.OnClickListener {

	final NotebookCollection notebook;

	public SortOrderListener(NotebookCollection n) {
		notebook = n;
	}

	public final void onClick(DialogInterface dialog, int which) {

		NotebookCollection.setSortDialogIndex(notebook, which);

		// The sort type is derived from the stored index that was just set, so the index and the
		// type stay consistent.
		NotebookCollection.setSortType(notebook,
				Utils.transformSortIdxToSortType(NotebookCollection.getSortDialogIndex(notebook)));

		NotebookCollection.refreshNotebookList(notebook);

		NotebookCollection.saveSortDialogSelection(notebook, which);

		// Clear the Dialog
		notebook.removeDialog(8196);
	}
}
