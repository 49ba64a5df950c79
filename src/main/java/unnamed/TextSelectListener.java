/*
 * String callback whose onString body is empty, so any string delivered to it is ignored.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class TextSelectListener implements StringListener {
    final MemoEditActivity activity;
	
	public TextSelectListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onString(String string) {}
}
