/*
 * Loads the memo at the activity's current index, as a Runnable run off the UI thread. It reads
 * the record file, decodes its canvas into editState and copies penWidth into searchState, then
 * reports through the activity's handler. Message 1 means a missing path, a missing file or a
 * decode failure; message 0 means the load ended.
 */
package unnamed;

import android.os.Message;

import com.cylazo.dionote.activity.SearchActivity;

import java.io.File;

public final class SearchFileLoader implements Runnable {
	public SearchFileLoader(SearchActivity activity) {
		this.activity = activity;
		// Never changed after this, so every message 0 carries Integer 1 as its obj.
		notifyOnDone = true;
	}

	@Override
	public final void run() {
		String path = SearchActivity.getMemoFilePath(activity, SearchActivity.getCurrentIndex(activity));
		if (path == null) {
			SearchActivity.getMessageHandler(activity).sendEmptyMessage(1);
			return;
		}

		File OpenFile = new File(path);
		if (!OpenFile.exists()) {
			SearchActivity.getMessageHandler(activity).sendEmptyMessage(1);
			return;
		}

		// If content is null, both updates are skipped but message 0 is still sent.
		MemoContent content = FileUtils.readRecordFile(path);

		// If decoding throws, message 1 is sent as for a missing file, and nothing else is
		// updated.
		if (content != null)
			try {
				activity.editState = CanvasCodec.decodeCanvas(content.data);
			} catch (Exception e) {
				e.printStackTrace();
				SearchActivity.getMessageHandler(activity).sendEmptyMessage(1);
				return;
			}

		if (content != null) {
			activity.searchState = content.penWidth;
		}

		Message message = SearchActivity.getMessageHandler(activity).obtainMessage(0, Integer.valueOf(notifyOnDone ? 1 : 0));
		SearchActivity.getMessageHandler(activity).sendMessage(message);
	}

	final SearchActivity activity;
	private final boolean notifyOnDone;
}
