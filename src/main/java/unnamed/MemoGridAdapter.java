/*
 * Binds memo rows into a grid of thumbnails; the cursor's columns 0, 1 and 2 hold memo id,
 * modified time and cover type. Each bind checks a per-memo CoverCacheKey in tagMap and a
 * SoftReference bitmap in bitmapCache. On a miss it shows a shared placeholder, queues the
 * ImageView in pendingViews and calls loadImage unless the grid is scrolling. Small mode switches
 * the inflated layout and background and rebinds all rows.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylazo.dionote.R;

import java.lang.ref.SoftReference;

public final class MemoGridAdapter extends AbstractThumbnailAdapter {
    private int                                    layoutRes;
    private boolean                                smallMode;
    private MemoGridCallback                    callback;
    
    /**
     * Static, so it is shared by every instance and replaced each time an adapter is built.
     */
    private static Bitmap emptyBitmap = null;

    public MemoGridAdapter(Context context, Cursor cursor) {
        super(context, cursor,false);
        smallMode = false;
        layoutRes = R.layout.item_memo_grid;
        emptyBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.empty_memo_bg);
    }
    
    public final void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null || view == null) {
            return;
        }
        
        MemoGridHolder holder    = (MemoGridHolder) view.getTag();
        int            memoId      = cursor.getInt(0);        
        long           modifiedTime = cursor.getLong(1);
        int            coverType    = cursor.getInt(2);
        
        // cache
        CoverCacheKey cacheKey = (CoverCacheKey) this.tagMap.get(memoId);
        // A key is stale when its modified time or id differs; for a memo saved again, the time
        // changes and its cached bitmap is dropped so a new one is loaded.
        if (cacheKey == null || (cacheKey.modifiedTime != modifiedTime) || (cacheKey.memoId != memoId))
        {
            // The new key is only set as the view tag here, not stored in tagMap; it carries -1 as
            // its cover type.
            cacheKey = new CoverCacheKey(cursor.getPosition(), memoId, modifiedTime, -1);
            if(bitmapCache.containsKey(memoId))
                bitmapCache.remove(memoId);
        }

		// The tag lets the loader tell which memo a recycled view now shows.
		holder.thumbView.setTag(cacheKey);  
        
        // small view? 
        if (smallMode) {
        	holder.thumbView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.slide_memo_bg_nor));
        } else {               
            // Cover type 0 takes the multi background and multi bottom padding; every other type
            // takes the single ones.
            if (coverType == 0) {
    			holder.thumbView.setBackgroundDrawable(
            			context.getResources().getDrawable(R.drawable.memo_bg02_nor));

    			holder.thumbView.setPadding(
    					context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_left), 
                        context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_top), 
                        context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_right), 
                        context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_bottom_multi));			
            
            } else {
    			holder.thumbView.setBackgroundDrawable(
            			context.getResources().getDrawable(R.drawable.memo_bg01_nor));

    			holder.thumbView.setPadding(
    					context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_left), 
                        context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_top), 
                        context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_right), 
                        context.getResources().getDimensionPixelSize(R.dimen.memo_grid_thumb_view_padding_bottom_single));
            }
        }
        
    	Bitmap bitmap = null;

    	Object obj = bitmapCache.get(memoId);
        // Bitmaps here are cached behind SoftReference, so the garbage collector may clear them
        // and get() then returns null.
        if (obj != null && obj instanceof SoftReference) 
        {
	        SoftReference<Bitmap> bmpRef = 
	        		(SoftReference<Bitmap>)bitmapCache.get(memoId);
	        if (bmpRef != null)
	        {	
	        	bitmap = bmpRef.get();
	        }
        }
	 
        // Drops entries whose reference was cleared, or that held anything else, so the next load
        // can fill them again.
        if (bitmap == null && bitmapCache.containsKey(memoId))
        	bitmapCache.remove(memoId);
        	
        if (bitmap != null) {

        	holder.thumbView.setImageBitmap(bitmap);
        } 
        else {
            // not cached yet: show placeholder and queue for loading
        	holder.thumbView.setImageBitmap(emptyBitmap);
        	pendingViews.add(holder.thumbView);

            // While scrolling, the view stays queued in pendingViews for a later load.
            if (!this.scrolling)
            	this.loadImage(holder.thumbView);            
        }
    }
  
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        if (cursor == null)
        {
        	return null;            
        }
        
    	View view;
    	
        // The layout is chosen only when a view is inflated.
        if (this.smallMode) {    	
            view = inflater.inflate(R.layout.item_memo_grid_small, parent, false);
        } else {
            view = inflater.inflate(layoutRes, parent, false);
        }
        
        MemoGridHolder holder = new MemoGridHolder(this);
        holder.thumbView    = (ImageView) view.findViewById(R.id.mg_item_iv_thumb);
    
        view.setTag(holder);
        return view;
    }

    public final void setSmallMode(boolean smallMode) {
        this.smallMode = smallMode;
        // Rebinds all visible rows so the new background applies.
        notifyDataSetChanged();
    }
    
    @Override
    public final void setScrolling(boolean scrolling) {
    	this.scrolling = scrolling;
    }
    
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        
        if (callback != null) {
            getCount();
        }
    }    
    
    public final void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }   
}
