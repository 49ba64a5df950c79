/*
 * Forwards editor events to the memo activity. Underline and text-size changes mark the memo dirty
 * and refresh the undo button from canUndo. Page moves and removals both refresh the given page,
 * and a selection selects it.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class EditorEventListener implements EditorListener {

	final MemoEditActivity activity;

	public EditorEventListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onUnderlineChanged() {
		MemoEditActivity.setDirty(this.activity, true);
		MemoEditActivity.getUndoButton(this.activity).setEnabled(MemoEditActivity.canUndo(this.activity));
	}

	@Override
	public final void onTextSizeChanged() {
		MemoEditActivity.setDirty(this.activity, true);
		MemoEditActivity.getUndoButton(this.activity).setEnabled(MemoEditActivity.canUndo(this.activity));
	}

	@Override
	public final void onIndexChanged(int index) {
		// Index changes that arrive while isSaving is true are dropped, not queued.
		if (!MemoEditActivity.isSaving(this.activity)) {
			this.activity.changeIndex(index);
		}
	}

	@Override
	public final void onPageMoved(int page) {
		this.activity.refreshPage(page);
	}

	@Override
	public final void onPageRemoved(int page) {
		this.activity.refreshPage(page);
	}

	@Override
	public final void onPageSelected(int page) {
		this.activity.selectPage(page);
	}
}
