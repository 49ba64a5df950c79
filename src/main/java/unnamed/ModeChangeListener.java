package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ModeChangeListener implements SaveListener {

	final MemoEditActivity activity;

	public ModeChangeListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSaveComplete(boolean failed, EditMode mode) {
		if (!failed) {
			MemoEditActivity.getHandler(this.activity).sendEmptyMessage(5);
			if (mode == EditMode.ADD) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(1);
			} else if (mode == EditMode.SHARE) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(7);
			} else if (mode == EditMode.NORMAL) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(8);
			} else if (mode == EditMode.SEARCH) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(13);
			} else if (mode == EditMode.SHORTCUT) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(16);
			} else if (mode == EditMode.EXPORT) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(18);
			} else if (mode == EditMode.IMPORT) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(21);
			}
		}

		MemoEditActivity.hideSaveProgress(this.activity);
		MemoEditActivity.refreshState(this.activity);
		MemoEditActivity.setDirty(this.activity, false);
		MemoEditActivity.getHandler(this.activity).sendEmptyMessage(12);
	}
}
