/*
 * Binds a MemoEditActivity to the ViewCallback interface and adds no behaviour of its own.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ActivityHolder implements ViewCallback {

	final MemoEditActivity activity;

	public ActivityHolder(MemoEditActivity activity) {
		this.activity = activity;
	}
}
