/*
 * LRU cache of bitmaps keyed by any object. Its limit counts bytes, because each entry's size is
 * its bitmap's byte count.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.cylazo.inktextedit.editview.InkTextView;

public final class BitmapCache extends LruCache<Object, Bitmap> {
    final InkTextView view;

    public BitmapCache(InkTextView view2, int i) {
        super(i);
        this.view = view2;
    }

    @Override
    protected final int sizeOf(Object obj, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
