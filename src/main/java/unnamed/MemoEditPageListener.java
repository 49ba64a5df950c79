/*
 * Updates the activity's modified flag and the Done and Save buttons whenever an edit state
 * changes; range callbacks are ignored. In text mode the flag follows whether the sprite's count
 * is positive, so editing back to a count of 0 clears it. In any other mode, every change marks
 * the page modified and notifies the activity.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoEditPageListener implements EditStateListener {
    final MemoEditActivity activity;
	
	public MemoEditPageListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRangeChanged(ItemView item, int start, int end, int count) {

	}

	@Override
	public final void onRangeStarted(ItemView item, int start, int end, int count) {

	}
	
	@Override
	public final void onStateChanged(EditableSprite sprite) {
        if(MemoEditActivity.isTextMode(activity)) {
            if (sprite.getCount() <= 0) {
                MemoEditActivity.setModified(activity, false);
            } else {
                MemoEditActivity.setModified(activity, true);
            }

            MemoEditActivity.getDoneButton(activity).setEnabled(MemoEditActivity.isModified(activity));
        } else {
            MemoEditActivity.setModified(activity, true);
            MemoEditActivity.onContentModified(activity);
        }

        // Save always follows the final modified flag, so outside text mode it always ends up
        // enabled.
        MemoEditActivity.getSaveButton(activity).setEnabled(MemoEditActivity.isModified(activity));
	}
}
