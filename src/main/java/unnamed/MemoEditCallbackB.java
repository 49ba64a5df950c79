/*
 * Holds a reference to the memo edit activity and declares no methods of its own.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoEditCallbackB implements MemoEditCallbackInterfaceB {
    final MemoEditActivity activity;

	public MemoEditCallbackB(MemoEditActivity activity) {
		this.activity = activity;
	}
}
