/*
 * Shows memos as a list of thumbnails read from each memo's thumbnail file, with a border on the
 * selected position. Each row holds two image views and shows only the one matching the memo's
 * singlePage value. setSelectedPosition moves the border and rebinds the rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cylazo.dionote.R;

import java.util.ArrayList;

public final class MemoThumbnailAdapter extends ArrayAdapter<MemoItem> {
	/**
	 * Starts at 0, so the first row is bordered until setSelectedPosition changes it.
	 */
	private int selectedPosition;    
    private LayoutInflater inflater;
    
    private MemoRecordStore memoRepo;

    public MemoThumbnailAdapter(Context context, ArrayList<MemoItem> memos) {
        super(context, R.layout.memo_thumbnail_list_item, memos);
        selectedPosition = 0;
        inflater = LayoutInflater.from(context);
        memoRepo = MemoRecordStore.getInstance(context);
    }
    
    public final View getView(int position, View view, ViewGroup parent) {
    	MemoItem memo = getItem(position);
        
        if(view == null) {
        	view = inflater.inflate(R.layout.memo_thumbnail_list_item, parent, false);
        }
        
        ImageView thumb_image = null;
        
		// singlePage 0 uses the long-background view. Only the chosen view is made visible here;
		// the other is hidden.
		if (memo.singlePage == 0) {
			thumb_image = (ImageView)view.findViewById(R.id.thumb_image_long_bg);
			view.findViewById(R.id.thumb_image).setVisibility(View.GONE);
		} else {
			thumb_image = (ImageView)view.findViewById(R.id.thumb_image);
			view.findViewById(R.id.thumb_image_long_bg).setVisibility(View.GONE);
		}
		        
		// Needed because a recycled row may have hidden this view while showing a memo of the
		// other mode.
		thumb_image.setVisibility(View.VISIBLE);
		ImageView borderView = (ImageView)view.findViewById(R.id.thumb_image_wrapper);

        if (position == selectedPosition) {
        	borderView.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE rather than GONE keeps the border's space in the layout.
        	borderView.setVisibility(View.INVISIBLE);
        }
        
        int memo_id = memo.id;

        // Decodes from disk on every getView call, with no caching. If the decode returns null,
        // the view's image is cleared.
        Bitmap bitmap = BitmapFactory.decodeFile(memoRepo.getThumbnailPath(memo_id));

        if(bitmap != null) {  
        	thumb_image.setImageBitmap(bitmap);
        } else {
        	thumb_image.setImageDrawable(null);
        }
        
        return view;
    }
    
	public final void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
}
