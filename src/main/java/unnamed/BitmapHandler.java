/*
 * Applies finished thumbnail loads on the thread that created the adapter. BitmapLoadTask sends
 * message 1 carrying an ImageView. The handler looks up the bitmap cached under the memo id in
 * that view's tag. If the bitmap is present, it shows it and records the key in tagMap. If a soft
 * reference was cleared, it evicts the entry and posts loadRunnable so pending views are requested
 * again. Nothing is done once the adapter's Activity is finishing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class BitmapHandler extends Handler {
	final AbstractThumbnailAdapter owner;
	protected BitmapHandler(AbstractThumbnailAdapter owner) {
        this.owner = owner;
    }
	@Override
	public final void handleMessage(Message msg) {
		// Precondition: the adapter's context must be an Activity, or this cast throws.
		if(((Activity) owner.context).isFinishing()) {
			return;
		}
		
		switch(msg.what) {
			case 1:
				ImageView imageView = (ImageView)msg.obj;
				if(imageView != null) {
				CoverCacheKey key = (CoverCacheKey)imageView.getTag();
				if(key == null) {
					break;
				}
				// Despite its name, this holds the memo id used as the cache key.
				int position = key.memoId;
				if(position == 0) {
					break;
				}
				Bitmap bmp = null;
				Object bitmapObject = owner.bitmapCache.get(position);
				if (bitmapObject != null) {
					if (bitmapObject instanceof Bitmap) {
						bmp = (Bitmap)bitmapObject;
					} else {
						SoftReference<Bitmap> br = (SoftReference<Bitmap>)bitmapObject;
						if (br != null) {
							bmp = br.get();
						}
					}
					if (bmp == null) {
						// Evicting first makes the reload decode again instead of finding the same
						// empty reference.
						owner.bitmapCache.remove(position);
						owner.handler.post(owner.loadRunnable);
					} else {
						int currPos;
						// Applies the image only when the view's tag still names this id.
						synchronized(imageView) {
							currPos = ((CoverCacheKey)imageView.getTag()).memoId;
						}
						if (currPos == position) {
							synchronized(owner.tagMap) {
								// Stores the displayed key so the next bind of an unmodified row
								// reuses it.
								owner.tagMap.remove(position);
								owner.tagMap.put(position, key);
								imageView.setImageBitmap(bmp);
								// A shown view no longer needs loading, so loadPendingViews skips
								// it.
								owner.pendingViews.remove(imageView);
							}
						}
					}
				}
				}
				break;
		}
	}
	
	/**
	 * Message code 1 is the only message this handler sends or handles.
	 */
	public final void cancelPendingMessages() {
		removeMessages(1);
    }

	
}
