/*
 * Holds a reference to the memo edit activity and declares no methods of its own.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoEditCallbackA implements ActivityCallback {
    final MemoEditActivity activity;
	
	public MemoEditCallbackA(MemoEditActivity activity) {
		this.activity = activity;
	}
}
