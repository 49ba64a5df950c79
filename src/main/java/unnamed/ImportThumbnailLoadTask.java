/*
 * Reads a memo record file on a worker thread and decodes its thumbnail into adapter.loadedBitmaps
 * under the list position. It then posts message what=1, carrying the ImageView and position, to
 * the adapter's handler so the UI thread can show it. A decode that returns null, or any
 * exception, still posts the same message with no bitmap stored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

final class ImportThumbnailLoadTask implements Runnable {
    private final String memoPath;
	private final ImageView imageView;
	final ImportNotebookAdapter adapter;
	private final int position;

    ImportThumbnailLoadTask(final ImportNotebookAdapter importnotebookadapter, String path, final ImageView img, final int pos)
	{
        adapter = importnotebookadapter;
        memoPath = path;
		imageView = img;
		position = pos;
	}
	
	public final void run()
	{
		try
		{
			Message msg = adapter.handler.obtainMessage();
			MemoContent memocontent = FileUtils.readRecordFile(memoPath);
			byte[] memoData = null;

			if (memocontent != null)			
				memoData = memocontent.data;
			
			// When the record or its data is null, nothing is stored and no message is posted.
			if (memoData != null)
			{
				Bitmap bmp = CanvasCodec.decodeThumbnail(memoData);
				
				if (bmp == null)
                {
    			    msg.what = 1;
    			    msg.obj = imageView;
    			    msg.arg1 = position;
    			    adapter.handler.sendMessage(msg);	
                }
				else
				{
					// Stored before sending, so the handler finds the bitmap when it runs.
					adapter.loadedBitmaps.put(position, bmp);
					
				    msg.what = 1;
				    msg.obj = imageView;
				    msg.arg1 = position;
					adapter.handler.sendMessage(msg);			
				}				
			}
		} 
		catch (Exception e)
		{
			Message msg = adapter.handler.obtainMessage();
			msg.what = 1;
		    msg.obj = imageView;
		    msg.arg1 = position;
			adapter.handler.sendMessage(msg);	
			
			e.printStackTrace();
		}
	}
}
