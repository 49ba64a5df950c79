/*
 * Shows notebook rows in a list, and each bind fills the title, memo count, cover and selection
 * highlight from the cursor row. Built-in covers are texture resources picked by type. Type 6 is a
 * custom image taken from bitmapCache, or queued in pendingViews and loaded at once when not
 * scrolling. tagMap and bitmapCache are both keyed by notebook id and are shared with
 * ThumbnailPreloadTask, which fills them in the background.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

import java.util.Iterator;

public final class NotebookListAdapter extends AbstractThumbnailAdapter {
	/**
	 * -1 means no row is highlighted; bindView compares this value with cursor positions.
	 */
	private int selectedPosition = -1;
	public static final int DEFAULT_TEXT_COLOR = Color.rgb(0x3E, 0x48, 0x4F);
	public NotebookListAdapter(Context context, Cursor c) {
		super(context, c, true);
	}

	/**
	 * 노트북 리스트 편집에서 노트북이 선택되어 있는 지 체크 하기 위해 기존 체크 여부를 변수에 저장한다.
	 */
	public final void setSelectedPosition(int positon) {
		selectedPosition = positon;
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}

	/* 리스트의 각 아이템들을 화면에 표시하기 전 그려주는 함수 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		if (cursor == null || view == null)
			return;
		NotebookListViewHolder holder = (NotebookListViewHolder) view.getTag();
		ImageView coverImage = holder.coverImage;
		TextView nameText = holder.nameText;
		TextView countText = holder.countText;
		TextView initialText = holder.initialText;
		ImageView arrowImage = holder.arrowImage;
		
		String title = cursor.getString(ColumnIndexes.coverTitleIndex);
		if (title != null) {
			nameText.setText(title);
		} else {
			nameText.setText("");
		}

		int id = cursor.getInt(ColumnIndexes.idIndex);
		// Counts memos for this notebook id on every bind.
		countText.setText(String.valueOf(imageStore.countMemos(id)));

		int coverType = cursor.getInt(ColumnIndexes.coverImageTypeIndex);
		// cover type 6 is a custom cover image loaded as a bitmap
		if (coverType == 6) {
			long modifiedTime = cursor.getLong(ColumnIndexes.modifiedTimeIndex);
			CoverCacheKey key = (CoverCacheKey) tagMap.get(id);
			// A cached key is reused only if it matches this id and modified time. For example, a
			// key saved with time 100 for a row now at time 200 is replaced, and the old bitmap is
			// dropped so the changed cover is loaded again.
			if (key == null || key.modifiedTime != modifiedTime || key.memoId != id) {
				key = new CoverCacheKey(cursor.getPosition(), id, modifiedTime, coverType);
				
				if (bitmapCache.containsKey(id)) {
					bitmapCache.remove(id);
				}
			}
			coverImage.setTag(key);
			
			
			Bitmap bitmap = null;
			// This cache holds Bitmap objects directly; any other kind of entry is treated as
			// missing and removed below.
			Object bitmapReference = bitmapCache.get(id);
			if(bitmapReference != null && bitmapReference instanceof Bitmap){
			bitmap = (Bitmap)bitmapReference;
			}
				
			if (bitmap == null && bitmapCache.containsKey(id)) {
				bitmapCache.remove(id);
			}
			
			if (bitmap != null) {
				coverImage.setImageBitmap(bitmap);
			} else {
				coverImage.setImageBitmap(null);
				// While scrolling, the view only waits in pendingViews; otherwise loading starts
				// now.
				pendingViews.add(coverImage);
				if (!scrolling) {
					loadImage(coverImage);
				}
			}
		} else {
			// coverType is used directly as an index, so it must lie within textureResIds.
			coverImage.setImageResource(NotebookCollection.textureResIds[coverType]);
			// A recycled view that now shows a texture is taken off pendingViews, and every
			// matching entry is removed.
			Iterator i = pendingViews.iterator();
			while(i.hasNext()){
				if(((ImageView)i.next()) == coverImage){
					i.remove();				
				}
			}
		}

		// Custom covers show no initial text; other covers show the title over the texture.
		if (coverType == 6) {
			initialText.setText("");
		} else {
			if (title != null && title.length() > 0) {
				initialText.setText(title);
			} else {
				initialText.setText("");
			}
		}

		// The selected row gets the highlight background, white text and the selected arrow. Every
		// other row is reset to the normal look, which is needed because views are recycled.
		if (cursor.getPosition() == selectedPosition) {
			view.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.action_popup_bg_sel));
			nameText.setTextColor(Color.WHITE);
			arrowImage.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.btn_list_arrow_sel));
		} else {
			view.setBackgroundResource(R.drawable.list_bg_nor);
			nameText.setTextColor(DEFAULT_TEXT_COLOR);
			arrowImage.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.btn_list_arrow_nor));
		}
	}

	/* 바인드 함수 호출 전에 커서에 있는 데이터를 바탕으로 뷰를 새로 만들어주는 부분 */
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (cursor == null)
			return null;
		View view = inflater.inflate(R.layout.item_notebook_list, parent, false);
		NotebookListViewHolder viewHolder = new NotebookListViewHolder(this);
		viewHolder.coverImage = (ImageView) view.findViewById(R.id.nl_item_cover_image);
		viewHolder.nameText = (TextView) view.findViewById(R.id.nl_item_name);
		viewHolder.countText = (TextView) view.findViewById(R.id.nl_item_count);
		viewHolder.initialText = (TextView) view.findViewById(R.id.nl_cover_initial);
		viewHolder.arrowImage = (ImageView) view.findViewById(R.id.nl_item_arrow);
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Preloads custom covers on a new thread. The task closes c when it finishes, so the caller
	 * must not use c afterwards.
	 */
	public final void startThumbnailLoading(Cursor c) {
		Thread thread = new Thread(new ThumbnailPreloadTask(this, c));
		thread.start();
	}
    
	/**
	 * Frees a cached cover only if it is a live Bitmap, then drops its cache and tag entries so a
	 * later preload handles this id again.
	 */
	public final void recycleThumbnail(int id){
    	Object bitmapReference = bitmapCache.get(id);
    	if(bitmapReference != null && bitmapReference instanceof Bitmap){
    		Bitmap bitmap = (Bitmap)bitmapReference;
    		if(bitmap != null && !bitmap.isRecycled()){
        		bitmap.recycle();
        		bitmapCache.remove(id);
        		if(tagMap.containsKey(id)) tagMap.remove(id);
    		}
    	}
    }
}
