/*
 * Drives the text-selection action mode. Creating it clears the title and shows the handles, menu
 * taps go to the view, and destroying it collapses the selection.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.cylazo.inktextedit.editview.InkTextView;

public final class SelectionActionModeCallback implements ActionMode.Callback {
    final InkTextView view;

    private SelectionActionModeCallback(InkTextView view) {
        this.view = view;
    }

    public SelectionActionModeCallback(InkTextView view, byte b) {
        this(view);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(null);
        mode.setSubtitle(null);
        InkTextView.onActionModeCreated();
        // With no visible items and no custom view, false is returned, so the action mode does not
        // start and the handles stay hidden.
        if (menu.hasVisibleItems() || mode.getCustomView() != null) {
            this.view.getSelectionController().showHandles();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (this.view.handleMenuItem(item.getItemId())) {
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // If a selection was active, it collapses to its end and the insertion handle, if any, is
        // hidden. The mode reference is cleared in every case.
        if (InkTextView.isSelectionActive(this.view)) {
            InkTextView.onSelectionFinished(this.view);
            EditUtils.setSelection((SpanCallback) InkTextView.getInkText(this.view), this.view.getSelEnd());
            if (InkTextView.getInsertionController(this.view) != null) {
                InkTextView.getInsertionController(this.view).hideHandle();
            }
        }
        InkTextView.clearSelectionActionMode(this.view);
    }
}
