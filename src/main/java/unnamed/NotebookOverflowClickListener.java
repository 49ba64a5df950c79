/*
 * Click handler shared by the overflow menu entries. It first closes whichever overflow menus are
 * open, then picks an action by comparing the clicked view with the activity's label and item
 * views.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

public final class NotebookOverflowClickListener
	implements View.OnClickListener {

	final NotebookCollection notebook;

	public NotebookOverflowClickListener(NotebookCollection n) {
		notebook = n;
	}

	public final void onClick(View view) {

		// Either menu may be null, so each one is dismissed only when present.
		if (NotebookCollection.getSmallOverflowMenu(notebook) != null) {
			NotebookCollection.getSmallOverflowMenu(notebook).dismiss();
		}

		if (NotebookCollection.getLargeOverflowMenu(notebook) != null) {
			NotebookCollection.getLargeOverflowMenu(notebook).dismiss();
		}

		// Views are matched by identity, and search and settings each answer to two views; a view
		// that matches none of them only closes the menus.
		if (view == NotebookCollection.getAddLabel(notebook)) {
			NotebookCollection.showCreateNotebookDialog(notebook);
		} else if (view == NotebookCollection.getAlignLabel(notebook)) {
			notebook.showDialog(8196);
		} else if (view == NotebookCollection.getSearchLabel(notebook) ||
				view == NotebookCollection.getSearchItem(notebook)) {
			NotebookCollection.openSearch(notebook);
		} else if (view == NotebookCollection.getSettingLabel(notebook) ||
				view == NotebookCollection.getSettingItem(notebook)) {
			NotebookCollection.openSettings(notebook);
		}

	}
}
