/*
 * Base cursor adapter for thumbnail lists. It decodes bitmaps off the UI thread and caches them by
 * memo id. loadImage reads the CoverCacheKey from a view's tag and submits a BitmapLoadTask to a
 * static single-thread executor, which every adapter instance shares. The task stores the result
 * in bitmapCache and messages BitmapHandler, which sets the image and drops the view from
 * pendingViews. While scrolling, binding only queues views. setScrolling(false) then has listeners
 * reload the queue. shutdown stops the executor, and the next loadImage creates a new one.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.activity.NotebookCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractThumbnailAdapter extends CursorAdapter
		 {
	/**
	 * Applies decoded bitmaps on the thread that created this adapter.
	 */
	protected BitmapHandler handler;
	protected LayoutInflater inflater;
	protected int position;
	protected Context context;
	/**
	 * Maps an Integer memo id to either a Bitmap (when recycleBitmaps) or a SoftReference<Bitmap>
	 * (otherwise); readers must handle both forms.
	 */
	protected Hashtable bitmapCache = null;
	/**
	 * Views still waiting for a bitmap; BitmapHandler removes a view only after it has shown that
	 * view's image.
	 */
	protected HashSet pendingViews = null;
	/**
	 * Static, so one queue serves every adapter; guarded by the context lock, and null after
	 * shutdown until the next loadImage.
	 */
	protected static ExecutorService executor;
	/**
	 * Only the most recently submitted task; each loadImage call overwrites it.
	 */
	protected BitmapLoadTask loadTask;
	protected boolean scrolling = false;
	protected boolean paused = false;
	protected boolean stopped = false;
	protected static Bitmap placeholderBitmap = null;
	protected boolean loading = false;
	protected AbstractMap activeMap;
	protected MemoRecordStore imageStore;
	protected boolean dirty = false;
	/**
	 * Memo id to the CoverCacheKey last shown for it; subclasses compare it with the cursor to
	 * decide whether a cached bitmap is stale.
	 */
	protected HashMap tagMap;
	/**
	 * Posted by BitmapHandler when a soft reference turns out to be cleared, so all pending views
	 * are requested again.
	 */
	protected Runnable loadRunnable = new ThumbnailRefreshTask(this);
	/**
	 * Chooses both the decode source in decodeBitmap and whether BitmapLoadTask caches strong
	 * bitmaps or soft references.
	 */
	boolean recycleBitmaps = false;
	boolean pendingReload = false;
	ArrayList listeners = new ArrayList();
	public AbstractThumbnailAdapter (Context context, Cursor cursor, boolean recycle) {
		// The third argument asks CursorAdapter to requery automatically when the data changes.
		super(context, cursor, true);
        
		bitmapCache = new Hashtable();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageStore= MemoRecordStore.getInstance(context);
        this.activeMap = new ConcurrentHashMap();
		this.handler = new BitmapHandler(this);
        this.pendingViews = new HashSet();
		tagMap = new HashMap();
		recycleBitmaps = recycle;
        
		
	}
	
	/**
	 * The transition to false triggers a reload only if a true came before it. Example: true sets
	 * pendingReload; a following false asks each listener to loadPendingViews and clears the flag;
	 * a second false does nothing.
	 */
	public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        if (listeners != null) {
            for (ScrollStateListener l : (ArrayList<ScrollStateListener>) listeners) {
                l.setScrolling(this.scrolling);
            }
        }
        if (this.scrolling) { 
        	pendingReload = this.scrolling;
        } else {
        	if (pendingReload) {
	        	pendingReload = this.scrolling;
	        	if (listeners != null) {
	                for (ScrollStateListener l : (ArrayList<ScrollStateListener>) listeners) {
	                    l.loadPendingViews();
	                }
	        	}
        	}
        }
    }	
	
	/**
	 * Submits a task for every queued view without removing it; calling this again before the
	 * handler has run queues duplicate loads for the same views.
	 */
	public final void loadPendingViews() {
	    Iterator i = pendingViews.iterator();
	    while (i.hasNext()) {
	        ImageView imageView = (ImageView)i.next();
	        loadImage(imageView);
	    }
	}
	
	public final void clearCache() {
		// only strongly held bitmaps are recycled here
		if(recycleBitmaps) {
			// Keys are the autoboxed ints stored by BitmapLoadTask, hence the Integer cast.
			Enumeration e = bitmapCache.keys();
			while (e.hasMoreElements()) {
				Integer id = (Integer)(e.nextElement());
			    Object value = bitmapCache.get(id);
			    if (value != null) {
			    	if (value instanceof Bitmap) {
						Bitmap bmp = (Bitmap)value;
						if (bmp != null) { 
							if (bmp.isRecycled() == false) {
								bmp.recycle();
							}
						}
			    	}
			    }				
			}
		}

		// Clearing tagMap too means the next bind builds fresh keys instead of matching entries
		// whose bitmaps are gone.
		bitmapCache.clear();
		tagMap.clear();
	}

	public final void shutdown() {
        // Same lock as loadImage, so a submit cannot race with the executor being nulled.
        synchronized (context) {
            if (executor != null) {
                // shutdownNow interrupts a running BitmapLoadTask, which checks Thread.interrupted
                // before and after decoding. Because the executor is static, this also stops loads
                // queued by other adapters.
                executor.shutdownNow();
                executor = null;
            }
    		// Drops undelivered "bitmap ready" messages so no view is updated after shutdown.
    		handler.cancelPendingMessages();
        }
    }

	protected final void loadImage(ImageView imageView) {
        CoverCacheKey key = (CoverCacheKey)imageView.getTag();
        if (key != null) {
            int id = key.memoId;
            // Id 0 means the view has nothing to load.
            if (id != 0) {
				loadTask = new BitmapLoadTask(this, id, key.position, key.version, imageView);
                synchronized (context) {
                	if (executor == null) {
                		executor = Executors.newSingleThreadExecutor();
    				}
                	executor.execute(loadTask);
                }
            }
        }
    }
	
	/**
	 * With recycleBitmaps, version 6 reads the cover file named by the notebook's cover title, and
	 * other versions index textureResIds. Without recycleBitmaps, the memo's thumbnail file is
	 * decoded. Returns null when no row is found or the read fails.
	 */
	protected final Bitmap decodeBitmap(int id, int version) {
		Bitmap result = null;
		if (recycleBitmaps) {
			if (version == 6) {
				// cover image stored in the notebook's folder
				Uri notebookRecord = ContentUris.withAppendedId(NotebookRecordContract.contentUri, id);
	            String noteName = null;
	            // At most the first row is read; noteName stays null when there is no row and no
	            // file is opened.
	            Cursor cursor = context.getContentResolver().query(notebookRecord, new String[] { "KEY_COVER_TITLE_STRING" }, null, null, null);
	            if (cursor != null) {
	                if (cursor.moveToFirst()) {
	                     noteName = cursor.getString(0);
	                    }
	                 // The cursor is closed whether or not a row was found.
	                 cursor.close();
	            }
	            if (noteName != null) {
					String path = DioNotePlusApp.rootPath + "/" + noteName + "//cover/cover_image.jpg";
					File imageFile = new File(path);
			    	Uri imageUri = Uri.fromFile(imageFile);
					try {
						// On a missing or unreadable file the exception is only printed and result
						// stays null, so the caller skips caching.
						result = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
				
			} else {
				// Precondition: version must be a valid index into textureResIds, or this throws.
				result = BitmapFactory.decodeResource(context.getResources(), NotebookCollection.textureResIds[version]);
			}
		} else {
	        // BitmapFactory returns null when the file is missing or cannot be decoded.
	        result = BitmapFactory.decodeFile(imageStore.getThumbnailPath(id));
		}
        
        return result;
	}
	
	public final void setPosition(int pos) {
		position = pos;
	}

	public final int getPosition() {
		return position;
	}
	
	

}
