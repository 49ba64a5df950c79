/*
 * Worker-thread job that produces one thumbnail and hands it to BitmapHandler. It decodes only
 * when the cache has no entry for the memo id or holds a cleared soft reference. It stores the
 * result as a strong bitmap or a soft reference, then posts message 1 with the target view.
 * Example: recycleBitmaps false, no entry for id 7 → thumbnail file decoded → SoftReference cached
 * → message sent → handler shows it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class BitmapLoadTask implements Runnable {
	/**
	 * Row position from the view's key; kept but not read by run.
	 */
	int slot;
	int key;
	/**
	 * Passed to decodeBitmap as the version.
	 */
	int stamp;
	final AbstractThumbnailAdapter owner;
	private ImageView imageView;

	public BitmapLoadTask(AbstractThumbnailAdapter owner, int i, int k, int v, ImageView imageView) {
		this.owner = owner;
		key = i;
		slot = k;
		this.imageView = imageView;
		stamp = v;
	}

	public final void run() {
		if(((Activity) owner.context).isFinishing()) {
			return;
		}
		// Thread.interrupted also clears the flag; shutdownNow on the executor sets it.
		if(Thread.interrupted()) {
			return;
		}
		
		Bitmap bmp = null;
		
		// A strong Bitmap or a live soft reference skips decoding entirely.
		Object bitmapObject = owner.bitmapCache.get(key);
		boolean activateRef = false;
		if (bitmapObject != null) {
			if (bitmapObject instanceof SoftReference) {
				SoftReference<Bitmap> bref = (SoftReference<Bitmap>)bitmapObject;
				if (bref != null) {
					if (bref.get() == null) {
						activateRef = true;
					}
				} 
			}
		}
		if (bitmapObject == null || activateRef) { 
			try {
				// An OutOfMemoryError leaves bmp null, so the task returns and the view stays
				// pending.
				bmp = owner.decodeBitmap(key, stamp);
			} catch (OutOfMemoryError e) {
	        }
			
	        if(bmp == null) {
				return;
	        } else {
				// Hashtable methods are already synchronized; this lock makes the remove-then-put
				// pair a single step.
				synchronized(owner.bitmapCache) {
					if (activateRef) {
						owner.bitmapCache.remove(key); // remove the object that contains the soft ref
						owner.bitmapCache.put(key, new SoftReference<Bitmap>(bmp));
					} else {
						if (owner.recycleBitmaps) {
							owner.bitmapCache.put(key, bmp);	
						} else {
							owner.bitmapCache.put(key, new SoftReference<Bitmap>(bmp));							
						}
					}
				}
			}
		}
		
		// A second check after the possibly slow decode avoids posting after shutdown.
		if(Thread.interrupted()) {
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = imageView;
		owner.handler.sendMessage(msg);
		// Drops this task's reference to the view once the message owns it.
		imageView = null;
	}
}
