/*
 * Gallery of memo thumbnails built on AbstractThumbnailAdapter with recycleBitmaps off, so bitmaps
 * come from memo thumbnail files and are cached as soft references. bindView reads cursor columns
 * 0 (id), 1 (modified time) and 2 (type). It reuses the key in tagMap while the modified time
 * matches, then shows a cached bitmap or queues the view for loading. newView picks a layout by
 * the cursor's position.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylazo.dionote.R;

import java.lang.ref.SoftReference;

public final class MemoGalleryAdapter extends AbstractThumbnailAdapter {
	ScrollStateListener scrollListener;
	
	public MemoGalleryAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
		scrollListener = new MemoGalleryScrollListener(this);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_memo);

		int id = cursor.getInt(0);
		long modified = cursor.getLong(1);
		String type = cursor.getString(2);
		
		// Short-circuit: type is compared only when id is -2, and such a row gets no tag or image.
		if (!(id == -2 && type.equals("New_Template"))) {
			
			CoverCacheKey compare = (CoverCacheKey)tagMap.get(id);
			// Example: a stored key with modifiedTime 100 and a row modified at 200 gives a new
			// key, and the old bitmap is evicted so it is decoded again.
			if ((compare == null) || (compare.modifiedTime != modified) || (compare.memoId != id)) {			
				// Version 0 is ignored by decodeBitmap here because recycleBitmaps is false.
				compare = new CoverCacheKey(cursor.getPosition(), id, modified, 0);
				if (bitmapCache.containsKey(id)) {
					bitmapCache.remove(id);
				}
			}
			
			imageView.setTag(compare);
			
			Bitmap bitmap = null;
			Object bitmapObject = bitmapCache.get(id);
	
			
			if (bitmapObject != null) {
				// Only soft references are read, and with recycleBitmaps false that is the only
				// form cached; anything else leaves bitmap null and is evicted below.
				if ((bitmapObject instanceof SoftReference) == true) {
					SoftReference<Bitmap> softRef = (SoftReference<Bitmap>)bitmapCache.get(id);
					if (softRef != null) {
						bitmap = (Bitmap)softRef.get();
					}
				} 
			}
			
			if (bitmap == null) {
				if (bitmapCache.containsKey(id)) {
					bitmapCache.remove(id);
				}
			}
			
	        if (bitmap != null) {
	        	imageView.setImageBitmap(bitmap);
	        } else {
	            // Clears the recycled view so it does not show another row's thumbnail while
	            // loading.
	            imageView.setImageBitmap(null);
	            pendingViews.add(imageView);
	            // While scrolling, the view stays in pendingViews until setScrolling(false)
	            // reloads it.
	            if (scrolling == false) {
	                loadImage(imageView);
	            }
	        }
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		if (cursor != null ) {
			int count = cursor.getCount();
			int position = cursor.getPosition();
			// Example: with 10 rows, position 9 uses the add layout, 8 the last-item layout and 0
			// to 7 the normal one. A null cursor returns a null view.
			if(position == count - 1){
				view = inflater.inflate(R.layout.gallery_memo_item_add, null);
			} else if(position == count - 2){
				view = inflater.inflate(R.layout.gallery_memo_item_last, null);
			} else {
				view = inflater.inflate(R.layout.gallery_memo_item, null);
			}
		}
		
		return view;
	}


}
