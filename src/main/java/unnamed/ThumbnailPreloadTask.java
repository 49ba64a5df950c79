/*
 * Runs off the main thread to decode custom notebook covers before binding. It walks the cursor
 * and stores each type-6 cover's key in tagMap and its bitmap in bitmapCache. It owns the cursor
 * and closes it when it returns.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;

final class ThumbnailPreloadTask implements Runnable {

	ThumbnailPreloadTask(NotebookListAdapter notebooklistadapter, Cursor cursor) {
		this.adapter = notebooklistadapter;
		this.cursor = cursor;
	}

	@Override
	public final void run() {
		// A finishing activity or an interrupted thread ends the work at once, and the cursor is
		// still closed.
		if (((Activity) adapter.context).isFinishing() || Thread.interrupted()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				int type = cursor.getInt(ColumnIndexes.coverImageTypeIndex);
				// only custom covers (type 6) need a decoded bitmap
				if (type == 6) {
					int position = cursor.getPosition();
					int id = cursor.getInt(ColumnIndexes.idIndex);
					long modifiedTime = cursor.getLong(ColumnIndexes.modifiedTimeIndex);

					synchronized (adapter.tagMap) {
						CoverCacheKey key = new CoverCacheKey(position, id, modifiedTime, type);
						// An id already in tagMap is skipped; in this do-while, continue still
						// runs moveToNext.
						if (adapter.tagMap.containsKey(id))
							continue;
						adapter.tagMap.put(id, key);
					}

					synchronized (adapter.bitmapCache) {
						Object bitmapReference = adapter.bitmapCache.get(id);
						Bitmap bitmap = null;
						// Decodes only when no Bitmap is cached; a null result leaves the entry
						// absent.
						if (bitmapReference == null || !(bitmapReference instanceof Bitmap)) {
							bitmap = adapter.decodeBitmap(id, type);
							if (bitmap != null) {
								adapter.bitmapCache.put(id, bitmap);
							}
						}
					}
				}
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

	}

	private final Cursor cursor;
	final NotebookListAdapter adapter;
	
	
}
