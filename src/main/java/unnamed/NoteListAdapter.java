/*
 * Lists notebooks from a cursor; each row shows a cover, title, memo count and a horizontal
 * gallery of that notebook's memos. Each gallery gets a MemoGalleryAdapter, kept in
 * adaptersByNotebook by notebook id and fed on every bind with a fresh query merged with a
 * trailing row of _id -2, which ItemClickListener turns into creating a memo. Cover type 6 shows a
 * bitmap cached under the notebook id, filled by loadImage or ahead of time by CoverPreloadTask,
 * and checked against a CoverCacheKey in tagMap; other types show a resource. Taps on the cover
 * mask and gallery items go to the callback or to MemoEditActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.widget.MemoListGallery;

import java.util.HashMap;
import java.util.Iterator;

public final class NoteListAdapter extends AbstractThumbnailAdapter {
    private int                                    screenWidth;
    /**
     * Used without a null check by PositionClickListener, PositionLongClickListener and
     * ItemLongClickListener, so setCallback must run before those events arrive.
     */
    ItemChangeCallback                             callback;
    ToastCache                                     toaster;
    NotebookManager                                notebookManager;
    private int                                    memoWidth;
    private int                                    paddingLeft;
    private AdapterView.OnItemClickListener        itemClickListener;
    private AdapterView.OnItemLongClickListener    itemLongClickListener;
    /**
     * Maps a notebook id to its MemoGalleryAdapter, so a row rebinding the same notebook reuses
     * that adapter and its caches.
     */
    private HashMap adaptersByNotebook;
    private int coverWidth;
    
    public NoteListAdapter(final Context context, final Cursor cursor, NotebookManager notebookManager) {
        super(context, cursor, true);
        
        screenWidth             = 0;
        memoWidth               = 0;
        paddingLeft             = 0;
        itemClickListener       = new ItemClickListener(this); 
        itemLongClickListener   = new ItemLongClickListener(this);

        // "window" is the window service name; the width is in pixels of the default display.
        screenWidth = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth();        
        coverWidth    = context.getResources().getDimensionPixelOffset(R.dimen.iv_note_cover_width);
        paddingLeft   = context.getResources().getDimensionPixelOffset(R.dimen.large_note_list_padding_left);
        memoWidth     = context.getResources().getDimensionPixelOffset(R.dimen.large_note_list_memo_width);

        adaptersByNotebook = new HashMap();
        toaster            = new ToastCache(context);
        this.notebookManager = notebookManager;
    }
    
    public final void setCallback(ItemChangeCallback itemchangecallback) {
        callback = itemchangecallback;
    }

    public final void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }

    public final void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null || view == null) {
        	return;
        }

        // get holder
        NoteItemHolder holder        = (NoteItemHolder) view.getTag();
        MemoListGallery thumbGallery = holder.thumbGallery;
        ImageView       coverView    = holder.coverView;
        ImageView       coverMaskView= holder.coverMaskView;
        TextView    titleView    = holder.titleView;
        TextView    countView    = holder.memoCountView;
        TextView    coverInitialView = holder.coverInitialView;
        // gallery offset
        int currentOffset    = (screenWidth - paddingLeft) / 2 + paddingLeft;

        currentOffset -= memoWidth / 2;
        currentOffset -= (coverWidth + paddingLeft);

        // Example: screen 1080, padding 40, memo 400, cover 200 gives 1040/2 + 40 = 560, then 560
        // - 200 = 360, then 360 - 240 = 120, so the boundary offset is -240, a negative left
        // margin that shifts the gallery left.
        int boundaryOffset = -(currentOffset * 2);

        thumbGallery.setSpacing(0);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(boundaryOffset, 0, 0, 0);        
        thumbGallery.setLayoutParams(params);        
        thumbGallery.setOnItemClickListener(itemClickListener);
        thumbGallery.setOnItemLongClickListener(itemLongClickListener);

        // position
        int position = cursor.getPosition();
        // notebook id
        int notebookId = cursor.getInt(ColumnIndexes.idIndex);
        
	    MemoGalleryAdapter gallery_adapter = (MemoGalleryAdapter)adaptersByNotebook.get(notebookId);

	    // One extra gallery row with _id and modified time -2, and the notebook id as text in
	    // column 3.
	    MatrixCursor new_row = new MatrixCursor(new String[] {"_id", "KEY_MODIFIED_TIME", "KEY_MEMO_TITLE", "KEY_NOTEBOOK_ID"});
		new_row.addRow(new String[]{"-2", "-2", "New_Template", String.valueOf(notebookId)});
		
		MergeCursor cursors = null;

		// The first bind of a notebook creates its adapter and registers its scroll listener once
		// in listeners; later binds only swap in a fresh merged cursor.
		if (gallery_adapter == null)
		{
			cursors = new MergeCursor(new Cursor[] { 
	                imageStore.queryNotebookMemos(notebookId), 
	                new_row                          } );
			
			gallery_adapter = new MemoGalleryAdapter(this.context, cursors);
			
			ScrollStateListener scrollStateListener = gallery_adapter.scrollListener;
			if (scrollStateListener != null)
				listeners.add(scrollStateListener);
			
			adaptersByNotebook.put(notebookId, gallery_adapter);  
			thumbGallery.setAdapter(gallery_adapter);  
			gallery_adapter.notifyDataSetChanged();
		}
		else
		{
			cursors = new MergeCursor(new Cursor[] { 
					imageStore.queryNotebookMemos(notebookId), 
	                new_row                               } );
			
			// Each bind queries the memos again, so the gallery reflects changes made since the
			// last bind.
			gallery_adapter.changeCursor(cursors);
			thumbGallery.setAdapter(gallery_adapter);
			gallery_adapter.notifyDataSetChanged();
		}
        
        // titles        
        String title = cursor.getString(ColumnIndexes.coverTitleIndex);

        if (title != null)        
        	titleView.setText(title);            
        else        
        	titleView.setText("");    
        
        // memo count                        
        int memoCount = cursor.getInt(ColumnIndexes.memoCountIndex);

        // A count of 0 or 1 gives "memo", 2 and above "memos".
        if (memoCount >= 2)        
        	countView.setText(memoCount  + " memos");        
        else        
        	countView.setText(memoCount  + " memo");
        
        // cover: type 6 shows a loaded bitmap, other types a built-in resource
        int coverType = cursor.getInt(ColumnIndexes.coverImageTypeIndex);

        // Type 6 leaves the initial text empty; other types overlay the title on the resource
        // cover.
        if (coverType == 6)
        {
        	coverInitialView.setText("");            
        }
        else
        {
            if(title != null && title.length() > 0)                
            	coverInitialView.setText(title);                        	
            else
            	coverInitialView.setText("");
        }
  
        if (coverType == 6)
        {
            long modifiedTime = cursor.getLong(ColumnIndexes.modifiedTimeIndex);
            CoverCacheKey cacheKey = (CoverCacheKey) this.tagMap.get(notebookId);
            // Same staleness rule the preload relies on: a changed modified time means an edited
            // cover, so the old bitmap is dropped and loaded again. The id compared is kept in the
            // key's memoId field.
            if (cacheKey == null || (cacheKey.modifiedTime != modifiedTime) || (cacheKey.memoId != notebookId))
            {
                cacheKey = new CoverCacheKey(cursor.getPosition(), notebookId, modifiedTime, coverType);
                if(bitmapCache.containsKey(notebookId))
                	bitmapCache.remove(notebookId);
            }

            coverView.setTag(cacheKey);
            Bitmap bitmap = null;

            // Covers are cached here as plain Bitmap objects, unlike the SoftReference values in
            // MemoGridAdapter.
            Object obj = bitmapCache.get(notebookId);
            if (obj != null) {
                if (obj instanceof Bitmap) {
                	bitmap = (Bitmap)obj;
                }
            }

            if (bitmap == null) {
                if(bitmapCache.containsKey(notebookId)) {
                	bitmapCache.remove(notebookId);
                }
            }
            
            if (bitmap != null) {
            	coverView.setImageBitmap(bitmap);
            }  else {
            	// Clears the previous cover of a recycled row until the load finishes.
            	coverView.setImageBitmap(null);
            	pendingViews.add(coverView);
                if (!this.scrolling)
                	this.loadImage(coverView);
            }
            
        }
        else
        {

            // coverType indexes textureResIds and must lie within it. Dequeuing the view stops
            // a pending load from replacing this resource image.
            coverView.setImageResource(NotebookCollection.textureResIds[coverType]);
            Iterator it = pendingViews.iterator();
            while (it.hasNext()) {
                ImageView temp = (ImageView)it.next();
                if (temp == coverView) {
                    it.remove();
                }
            }
        }    
        
        // New listeners on every bind capture this row's cursor position, not the notebook id.
        coverMaskView.setOnClickListener(new PositionClickListener(this, position));
        coverMaskView.setOnLongClickListener(new PositionLongClickListener(this, position));
    }
    
    /**
     * Clears a notebook's gallery adapter cache, unregisters its scroll listener, detaches its
     * cursor and forgets it, then recycles the cover; for an unknown id only recycleCover runs.
     */
    public final void removeAdapter(int notebook_id)
    {
    	MemoGalleryAdapter gallery_adapter = (MemoGalleryAdapter)adaptersByNotebook.get(notebook_id);
		if (gallery_adapter != null)
		{
			gallery_adapter.clearCache();
			listeners.remove(gallery_adapter.scrollListener);
			gallery_adapter.changeCursor(null);
			adaptersByNotebook.remove(notebook_id);
		}
		
		recycleCover(notebook_id);		
    }

    /**
     * Recycles the cached cover only when it is an unrecycled Bitmap, then removes it from
     * bitmapCache and tagMap so a later bind or preload decodes it anew; any other cached value is
     * left in place.
     */
    public final void recycleCover(int notebook_id)
    {
    	Object obj = bitmapCache.get(notebook_id);
        if (obj != null)
        {
            if (obj instanceof Bitmap)
            {
            	Bitmap bmp = (Bitmap)obj;

            	if (bmp != null && !bmp.isRecycled())
            	{
                	bmp.recycle();    
                	bitmapCache.remove(notebook_id);
                	
                	if (tagMap.containsKey(notebook_id))
                    	tagMap.remove(notebook_id);
            	}
            }
        }
    }
	
	/**
	 * Returns the live map itself, so callers' changes affect this adapter.
	 */
	public final HashMap getAdapters()
	{
		return adaptersByNotebook;
	}
	
    public final void preloadCovers(Cursor cursor)
    {       
        // Starts a new thread per call; the task takes over the cursor and closes it.
        new Thread(new CoverPreloadTask(this, cursor)).start() ;
    }
    
    /**
     * Called by ItemClickListener for the appended -2 row; refuses with its own toast when
     * external storage is not mounted or hasEnoughStorage(2L) fails.
     */
    void startCreateMemo(int notebookId) {
        if (!FileUtils.isExternalStorageMounted()) {
            toaster.getToastForResource(R.string.sdcard_not_available).show();
        } else {
        	if (!FileUtils.hasEnoughStorage(2L))
        	{
            	toaster.getToastForResource(R.string.sdcard_memory_is_full).show();
        	}
        	else
        	{
	            Intent memoEditIntent = new Intent(context, MemoEditActivity.class);
	            memoEditIntent.putExtra("INTENT_NOTEBOOK_ID", notebookId);
	            memoEditIntent.putExtra("INTENT_IS_CREATE_MEMO", true);
	            ((NotebookCollection) context).startActivityForResult(memoEditIntent, 4115);        		
        	}
        }
    }
    
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (cursor == null)
			return null;
		
		// Returns early for a null cursor; otherwise the row's child views are looked up once and
		// kept in a NoteItemHolder tag for bindView.
		View view = 
            inflater.inflate(R.layout.large_note_list_horizontal_scroll_item, parent, false);
		
	    NoteItemHolder note_item_holder = new NoteItemHolder(this);
	    note_item_holder.thumbGallery      = (MemoListGallery) view.findViewById(R.id.gallery1);
	    note_item_holder.coverView         = (ImageView)    view.findViewById(R.id.iv_note_cover);
	    note_item_holder.coverMaskView     = (ImageView)    view.findViewById(R.id.iv_note_cover_mask);
	    note_item_holder.titleView         = (TextView)      view.findViewById(R.id.tv_note_title);
	    note_item_holder.memoCountView     = (TextView)      view.findViewById(R.id.tv_large_note_memo_cnt);
	    note_item_holder.coverInitialView  = (TextView)      view.findViewById(R.id.cover_initial);
	    
	    view.setTag(note_item_holder);
	    
	    return view;
	}
}
