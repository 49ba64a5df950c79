/*
 * List adapter that shows importable files, each with its name and a thumbnail. It works on a copy
 * of the given list, whose elements must be File objects. Thumbnails are cached by row position in
 * two tables: loadedBitmaps for real images, shown with 30 px side padding, and placeholders,
 * shown without padding. A row with neither starts a new thread with PreviewLoadTask or
 * ImportThumbnailLoadTask, handing it this adapter, the position and the view.
 * ImportThumbnailHandler then shows the loaded bitmap or stores and shows a placeholder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public final class ImportNotebookAdapter extends ArrayAdapter {
    private ArrayList files;

    Context context;
    /**
     * One shared holder, replaced on every getView call.
     */
    private TextImageHolder holder;
    protected Hashtable loadedBitmaps = null;
    protected Hashtable placeholders = null;
	boolean firstDraw = true;
    
    /**
     * Created with the adapter, so it delivers messages to the thread that built the adapter.
     */
    Handler handler = new ImportThumbnailHandler(this);
    
    
    public ImportNotebookAdapter(Context context, ArrayList fileNames) {
        // No items are given to ArrayAdapter; getCount and getView work from files instead.
        super(context, 0);
        this.context = context;
        
        files = new ArrayList(fileNames);
        loadedBitmaps = new Hashtable();
        placeholders = new Hashtable();
        
        firstDraw = true;
    }

    @Override
    public final int getCount() {
        return files.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        // A recycled view is reused only once every row has some cached image. Example: 5 files
        // with 3 loaded and 1 placeholder give 4 ≠ 5, so every row is inflated anew.
        if (view == null || getCount() != loadedBitmaps.size() + placeholders.size()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_import_notebook, null);            
            
            holder = new TextImageHolder(this);
            view.setTag(holder);
        } else {
            holder = (TextImageHolder) view.getTag();
        }
        // Looked up on every call because the holder fields are reassigned here rather than at
        // inflation.
        holder.titleView = (TextView) view.findViewById(R.id.import_notebook_item);
        holder.thumbView = (ImageView) view.findViewById(R.id.import_img);
        String fileName = ((File)files.get(position)).getName();
        String filePath = ((File)files.get(position)).getPath();
        holder.titleView.setText(fileName);
    
        // ".diocanvas" files use PreviewLoadTask; all others use ImportThumbnailLoadTask with the file
        // path.
        if (fileName.contains(".diocanvas")) {
            // The int position autoboxes to the same Integer key that ImportThumbnailHandler uses.
            if (loadedBitmaps.get(position) == null) {
                if (placeholders.get(position) != null) {
                    Bitmap bitmap = (Bitmap)placeholders.get(position);
                    holder.thumbView.setPadding(0, 0, 0, 0);
                    holder.thumbView.setImageBitmap(bitmap);
                } else {
                    File canvas = (File)files.get(position);
                    ImageView iv = holder.thumbView;
                    // Each bind that finds no cached image starts another thread, even if one is
                    // already loading this position.
                    Thread t = new Thread(new PreviewLoadTask(this, canvas, position, iv));
                    t.start();
                }
            } else {
                Bitmap bitmap = (Bitmap)loadedBitmaps.get(position);
                holder.thumbView.setPadding(30, 0, 30, 0);
                holder.thumbView.setImageBitmap(bitmap);
            }
        } else {
            if (loadedBitmaps.get(position) == null) {
                if (placeholders.get(position) != null) {
                    Bitmap bitmap = (Bitmap)placeholders.get(position);
                    holder.thumbView.setPadding(0, 0, 0, 0);
                    holder.thumbView.setImageBitmap(bitmap);
                } else {
                	ImageView iv = holder.thumbView;                	
                	// Other files get the path string rather than the File object.
                	Thread t = new Thread(new ImportThumbnailLoadTask(this, filePath, iv, position));
                	t.start();
                }
            } else {
                Bitmap bitmap = (Bitmap)loadedBitmaps.get(position);
                holder.thumbView.setPadding(30, 0, 30, 0);
                holder.thumbView.setImageBitmap(bitmap);
            }
        }
        // Only the first call blocks the calling thread for 100 ms; firstDraw stays true if the
        // sleep is interrupted.
        if (firstDraw) {
    		try {
				Thread.sleep(100);
				firstDraw = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        return view;
    }
    
    /**
     * After clearing, the next getView for each row starts a new load.
     */
    public final void clearBitmaps() {
    	if (loadedBitmaps != null) {
    		loadedBitmaps.clear();
    	}
    	
    	if (placeholders != null) {
    		placeholders.clear();
    	}
    }
}
