/*
 * Runs on a background thread started by NoteListAdapter.preloadCovers. It walks every row of the
 * given cursor and decodes the cover bitmap of each notebook whose cover type is 6 into the
 * adapter's bitmapCache, ahead of the list binding it. A CoverCacheKey is registered in tagMap
 * first, so a notebook already registered is skipped. tagMap and bitmapCache are each locked while
 * touched. The task owns the cursor and closes it on every path where it is not null.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;

final class CoverPreloadTask implements Runnable {
    final NoteListAdapter owner;

    /**
     * Owned by this task: closed when the walk ends or when the task stops early.
     */
    private final Cursor cursor;

	CoverPreloadTask(NoteListAdapter noteListAdapter, Cursor cursor) 
	{
	    owner = noteListAdapter;
	    this.cursor = cursor;
	}
	
    public final void run()
    {
        // Stops without decoding when the hosting activity is finishing or the thread was
        // interrupted; owner.context must be an Activity or this cast throws.
        if(((Activity)owner.context).isFinishing() || Thread.interrupted())
        {
            if (cursor != null)
                cursor.close();
            return;
        }

    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
	    		do {	    	
	    	    	int coverType = cursor.getInt(ColumnIndexes.coverImageTypeIndex);
	    	    	
	    	    	// only cover type 6 needs a decoded bitmap
	    	    	if (coverType == 6)	    	    		
	    	    	{
	    	            int position = cursor.getPosition();
	    	            int notebookId = cursor.getInt(ColumnIndexes.idIndex);                  
	    	            long modifiedTime = cursor.getLong(ColumnIndexes.modifiedTimeIndex);
	    	            
	    	            CoverCacheKey cacheKey;

	    	            synchronized (owner.tagMap) 
	    	            {
	    	                cacheKey = new CoverCacheKey(position, notebookId, modifiedTime, coverType);	    	                    
	    	                
	    	                // Inside the do-while, continue jumps to moveToNext, so a notebook
	    	                // already in tagMap is skipped without a second decode; the key is
	    	                // stored only on the first visit.
	    	                if (owner.tagMap.containsKey(notebookId))
	    	                	continue;	    	            		

		                    owner.tagMap.put(notebookId, cacheKey);
		                    
	        	        }  

	        	        synchronized (owner.bitmapCache) 
	        	        {
	        	            Bitmap bitmap = null;
	        	           
	        	            // A cached value counts only when it is a Bitmap; any other object
	        	            // leads to a fresh decode that overwrites it.
	        	            Object obj = owner.bitmapCache.get(notebookId) ;
	        	            if (obj != null)
	        	            {
	        		            if (obj instanceof Bitmap)	    	                    		    	        		            	
	        		            	bitmap = (Bitmap)obj; 	    	                    		    	        		            	
	        	            }
		                    
	        	            if (bitmap == null)
	        	            {
	        		            bitmap = owner.decodeBitmap(notebookId, coverType);

	        	                // A failed decode leaves no cache entry, though the tagMap entry
	        	                // stays and blocks a retry by later preloads.
	        	                if (bitmap != null) 	    	                    		    	        		            	
	        	                	owner.bitmapCache.put(notebookId, bitmap);	    	                    		    	        		            	
	        	            }	    	            	
	        	        }
	    	    	}	    	
	    		} while(cursor.moveToNext());
    		}
    		
    		cursor.close();	    
    	}

    }
}
