/*
 * Fills a grid of memo search results from a cursor whose columns 0, 1 and 2 are the memo id,
 * modified time and single-page flag. items runs parallel to the cursor positions and gives each
 * memo's match array, whose length becomes the count label. Thumbnails come from bitmapCache as
 * SoftReferences, and a missing or collected one shows the placeholder and is queued for loading.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class SearchResultGridAdapter extends AbstractThumbnailAdapter {

	/**
	 * Static, so every instance shares it; each new adapter decodes it again and replaces it.
	 */
	private static Bitmap placeholderBitmap2;

	private int layoutRes = R.layout.item_memo_grid_search;

	private MemoGridListener listener;

	/**
	 * Entry i must be the int[][] for cursor position i; a list shorter than the cursor throws on
	 * bind.
	 */
	private ArrayList items;

	public SearchResultGridAdapter(Context context, Cursor c, ArrayList strokeList) {
		super(context, c, false);
		placeholderBitmap2 = BitmapFactory.decodeResource(
				this.context.getResources(), R.drawable.empty_memo_bg);
		items = strokeList;
	}

	/* 리스트의 각 아이템들을 화면에 표시하기 전 그려주는 함수 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		if (cursor == null || view == null)
			return;

		MemoGridViewHolder holder = (MemoGridViewHolder) view.getTag();

		int id = cursor.getInt(0);
		long modifiedTime = cursor.getLong(1);
		int isSinglePage = cursor.getInt(2);
		CoverCacheKey key = (CoverCacheKey) tagMap.get(id);

		if (items != null && items.size() > 0) {
			// For example, if position 2 maps to an array of 5 rows, the label reads 5; a null or
			// empty list shows 0.
			int counter = ((int[][]) items.get(cursor.getPosition())).length;
			holder.countText.setText(String.valueOf(counter));
		} else
			holder.countText.setText("0");

		// Only a key that matches both the id and the modified time is kept; otherwise a new key
		// is built and the stale cached bitmap is removed.
		if (key == null || key.modifiedTime != modifiedTime || key.memoId != id) {
			key = new CoverCacheKey(cursor.getPosition(), id, modifiedTime,
					-1);
			if (bitmapCache.containsKey(id)) {
				bitmapCache.remove(id);
			}
		}

		holder.thumbnail.setTag(key);

		// Flag 0 gets the multi-page background and bottom padding; any other value, such as 1,
		// gets the single-page ones.
		if (isSinglePage == 0) {
			holder.thumbnail.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.memo_bg02_nor));
			holder.thumbnail
					.setPadding(
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_left),
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_top),
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_right),
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_bottom_multi));
		} else {
			holder.thumbnail.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.memo_bg01_nor));

			holder.thumbnail
					.setPadding(
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_left),
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_top),
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_right),
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.memo_grid_thumb_view_padding_bottom_single));
		}

		Bitmap bitmap = null;
		Object bitmapReference = bitmapCache.get(id);
		SoftReference reference = null;

		// Entries here are SoftReferences, so get may return null once the bitmap has been
		// collected; such entries are removed below.
		if (bitmapReference != null && bitmapReference instanceof SoftReference) {
			reference = ((SoftReference) bitmapCache.get(id));
			if (reference != null) {
				bitmap = (Bitmap) reference.get();
			}
		}

		if (bitmap == null && bitmapCache.containsKey(id)) {
			bitmapCache.remove(id);
		}

		if (bitmap != null) {
			holder.thumbnail.setImageBitmap(bitmap);
		} else {
			// Shows the placeholder; while scrolling, the view only waits in pendingViews.
			holder.thumbnail.setImageBitmap(placeholderBitmap2);

			pendingViews.add(holder.thumbnail);
			if (!scrolling) {
				loadImage(holder.thumbnail);
			}
		}

	}

	/* 바인드 함수 호출 전에 커서에 있는 데이터를 바탕으로 뷰를 새로 만들어주는 부분 */
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (cursor == null)
			return null;

		View view = inflater.inflate(layoutRes, parent, false);
		MemoGridViewHolder holder = new MemoGridViewHolder(this);
		holder.thumbnail = (ImageView) view.findViewById(R.id.mg_item_iv_thumb);
		holder.countText = (TextView) view.findViewById(R.id.count_search_result);
		view.setTag(holder);

		return view;
	}

	@Override
	public final void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		if (listener != null)
			getCount();
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	/**
	 * Replace this together with the cursor so that positions stay aligned.
	 */
	public final void setItems(ArrayList strokeList) {
		this.items = strokeList;
	}

}
