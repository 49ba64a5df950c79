/*
 * On a worker thread, extracts an archive's preview into a working folder named after the file and
 * decodes preview.png into adapter.loadedBitmaps under the position. It then always posts message
 * what=1 with the ImageView and position to the handler and deletes the folder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.ImageView;

import com.cylazo.dionote.DioNotePlusApp;

import java.io.File;

final class PreviewLoadTask implements Runnable {
	private final int position;
	private final ImageView imageView;
	final ImportNotebookAdapter adapter;
	private final File file;

	PreviewLoadTask(final ImportNotebookAdapter importnotebookadapter, File file, final int pos, final ImageView img)
	{
		adapter = importnotebookadapter;
		this.file = file;
		position = pos;
		imageView = img;
	}
	
	public final void run()
	{
		Message msg = adapter.handler.obtainMessage();
		// The file name must contain a dot: "book.zip" gives workPath/book, while a name without
		// one makes substring throw here, before the try.
		File target = new File(DioNotePlusApp.workPath + "/" + file.getName().substring(0, file.getName().lastIndexOf(".")));

		try {
			ZipUtils.extractPreview(file, target);

			File preview = new File(DioNotePlusApp.workPath + "/" + file.getName().substring(0, file.getName().lastIndexOf(".")) + "/preview.png");
			
			if (preview.exists())
			{
				Bitmap bmp = 
					BitmapFactory.decodeFile(preview.getAbsolutePath());

				// Stored even when decoding yields null.
				adapter.loadedBitmaps.put(position, bmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure, so the row is always told to refresh.
			msg.what = 1;
		    msg.obj = imageView;
		    msg.arg1 = position;
			adapter.handler.sendMessage(msg);		
			
			try {
				FileUtils.deleteRecursive(DioNotePlusApp.workPath + "/" + file.getName().substring(0, file.getName().lastIndexOf(".")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
