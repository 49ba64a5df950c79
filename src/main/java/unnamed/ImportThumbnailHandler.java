/*
 * Runs on the thread that built the adapter. It turns message 1, with the position in arg1 and the
 * view in obj, into a displayed image. A bitmap in loadedBitmaps for that position is shown
 * padded. Otherwise a placeholder is decoded, shown unpadded and stored under the position, so
 * getView shows it later instead of starting another load.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cylazo.dionote.R;

final class ImportThumbnailHandler extends Handler {
  final ImportNotebookAdapter adapter;
  
  ImportThumbnailHandler(ImportNotebookAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        int position = msg.arg1;
        ImageView iv = (ImageView)msg.obj;
        Bitmap bitmap = (Bitmap)this.adapter.loadedBitmaps.get(Integer.valueOf(position));
        
        if (bitmap != null) {
          iv.setPadding(30, 0, 30, 0);
          iv.setImageBitmap(bitmap);
        } else {
          // Decoded anew for each position that lacks a loaded bitmap.
          bitmap = BitmapFactory.decodeResource(this.adapter.context.getResources(), R.drawable.icon_data01);
          this.adapter.placeholders.put(Integer.valueOf(position), bitmap);
          iv.setPadding(0, 0, 0, 0);
          iv.setImageBitmap(bitmap);
        } 
        break;
    } 
  }
}
