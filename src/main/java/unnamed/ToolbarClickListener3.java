package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/**
 * Routes toolbar buttons; any open popup menu or popup window is dismissed first, on every click.
 */
public final class ToolbarClickListener3
	implements View.OnClickListener {

	final NotebookCollection notebook;

	public ToolbarClickListener3(NotebookCollection n) {
		notebook = n;
	}

	public final void onClick(View view) {

		if (NotebookCollection.getPopupMenu(notebook) != null) {
			NotebookCollection.getPopupMenu(notebook).dismiss();
		}

		if (NotebookCollection.getPopupWindow(notebook) != null) {
			NotebookCollection.getPopupWindow(notebook).dismiss();
		}

		// Views are matched by identity, and sync and more each have an icon and a text button. An
		// unmatched view only closes the popups.
		if (view == NotebookCollection.getCreateButton(notebook)) {
			NotebookCollection.onCreateClicked(notebook);
		} else if (view == NotebookCollection.getSortButton(notebook)) {
			notebook.showDialog(8196);
		} else if (view == NotebookCollection.getSyncButton(notebook) ||
				view == NotebookCollection.getSyncTextButton(notebook)) {
			NotebookCollection.onSyncClicked(notebook);
		} else if (view == NotebookCollection.getMoreButton(notebook) ||
				view == NotebookCollection.getMoreTextButton(notebook)) {
			NotebookCollection.onMoreClicked(notebook);
		}

	}
}
