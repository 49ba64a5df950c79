/*
 * Drives the selection action mode of an InkTextView. On creation it clears the title, adds a
 * recognition item and select-all, and adds cut, copy and paste only when the view allows each
 * one. An optional custom selection callback can then veto or extend the menu, and gets first
 * chance at every click before the item id falls back to the view's onTextContextMenuItem. On
 * teardown it collapses the selection to a caret at its end and hides the handles, unless the view
 * preserves the selection, and finally clears the view's action-mode reference.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.cylazo.inktextedit.editview.InkTextView;

public final class ActionModeCallback implements ActionMode.Callback {
    /**
     * The edit view whose selection, content and menu actions this callback works on.
     */
    final InkTextView view;

    private ActionModeCallback(InkTextView view) {
        this.view = view;
    }

    /**
     * The byte argument is ignored; this only delegates to the private constructor.
     */
    public ActionModeCallback(InkTextView view, byte unused) {
        this(view);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean createMenu = true;
        // Title and subtitle are cleared so the mode shows only the menu items.
        mode.setTitle(null);
        mode.setSubtitle(null);
        InkTextView.onSelectionActionModeStart(this.view);
        int recognition = view.getResourceId("string", "inktextedit_edit_option_memu_recognition");
        int recognitionIConId = view.getResourceId("drawable", "inktextedit_menu_text_change_holo_dark");
        // Item id 8192 reaches the view through onActionItemClicked and onTextContextMenuItem;
        // show-as-action 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
        menu.add(0, 8192, 0, recognition).setIcon(recognitionIConId).setShowAsAction(2);

        int selectAlltitle = view.getResourceId("string", "inktextedit_edit_option_memu_allselect");
        int selectAllIconId = view.getResourceId("drawable", "inktextedit_menu_selectall_holo_dark");
        // 16908319 through 16908322 are the platform android.R.id values for selectAll, cut, copy
        // and paste, so the view handles them like standard text actions.
        menu.add(0, 16908319, 0, selectAlltitle).setIcon(selectAllIconId).setAlphabeticShortcut('a').setShowAsAction(2);
        if (InkTextView.canCut(view)) {
            int cutTitle = view.getResourceId("string", "inktextedit_edit_option_memu_cut");
            int cutIconId = view.getResourceId("drawable", "inktextedit_menu_cut_holo_dark");
            menu.add(0, 16908320, 0, cutTitle).setIcon(cutIconId).setAlphabeticShortcut('x').setShowAsAction(2);
        }

        if (InkTextView.canCopy(view)) {
            int copyTitle = view.getResourceId("string", "inktextedit_edit_option_memu_copy");
            int copyIconId = view.getResourceId("drawable", "inktextedit_menu_copy_holo_dark");
            menu.add(0, 16908321, 0, copyTitle).setIcon(copyIconId).setAlphabeticShortcut('c').setShowAsAction(2);
        }

        if (InkTextView.canPaste(view)) {
            int pasteTitle = view.getResourceId("string", "inktextedit_edit_option_memu_paste");
            int pasteIconId = view.getResourceId("drawable", "inktextedit_menu_paste_holo_dark");
            menu.add(0, 16908322, 0, pasteTitle).setIcon(pasteIconId).setAlphabeticShortcut('v').setShowAsAction(2);
        }

        InkTextView.onActionMenuPopulated();
        // Creation fails when a custom callback exists and declines, or when no item is visible
        // and there is no custom view. Only when the mode is kept are the selection handles shown.
        if (InkTextView.getCustomSelectionCallback(view) != null && !InkTextView.getCustomSelectionCallback(view).onCreateActionMode(mode, menu) || !menu.hasVisibleItems() && mode.getCustomView() == null) {
            createMenu = false;
        } else {
            view.getSelectionController().showHandles();
        }

        return createMenu;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With no custom callback this reports true.
        return InkTextView.getCustomSelectionCallback(view) != null ? InkTextView.getCustomSelectionCallback(view).onPrepareActionMode(mode, menu) : true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A click the custom callback consumes returns true; any other click passes its item id to
        // the view.
        return InkTextView.getCustomSelectionCallback(view) != null && InkTextView.getCustomSelectionCallback(view).onActionItemClicked(mode, item) ? true : this.view.onTextContextMenuItem(item.getItemId());
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        if (InkTextView.getCustomSelectionCallback(view) != null) {
            InkTextView.getCustomSelectionCallback(view).onDestroyActionMode(mode);
        }

        // When the selection is not preserved, the start and end collapse into a caret at the old
        // selection end.
        if (!InkTextView.isSelectionPreserved(view)) {
            EditUtils.setCursor((SelectableText) InkTextView.getContent(view), view.getSelectionEnd());
            if (InkTextView.peekSelectionController(view) != null) {
                InkTextView.peekSelectionController(view).hideHandles();
            }
        }
        // Done last, after the custom callback and the handles, so the view stops treating a mode
        // as active.
        InkTextView.clearSelectionActionMode(view);
    }
}
