/*
 * Opens a memo in the editor in the background behind a non-cancelable progress dialog. When asked
 * for a full load, it reads the memo row, using the pending id or else the store's first memo id,
 * into the activity's current memo. A missing row makes it report false. On the UI thread, failure
 * shows a not-exist toast and finishes the activity. Success moves to the memo's page, switches to
 * view mode 1, shows the ink text or sketch view, and then refreshes the toolbar and action bar
 * before dismissing the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;

public final class LoadMemoTask extends AsyncTask<Object, Object, Object> {
  private ProgressDialog progressDialog;

  final MemoEditActivity activity;

  public LoadMemoTask(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.loading));
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();

    MemoEditActivity.getPreviewImage(activity).setImageBitmap(null);
  }

  @Override
  protected Object doInBackground(final Object... params) {
    // Unboxing throws if the caller passes null or no argument; callers must supply one Boolean.
    final boolean isFullLoad = (Boolean) params[0];
    if (isFullLoad) {
      int memoId = MemoEditActivity.getPendingMemoId(activity);
      // A pending id of zero or less falls back to the first memo id the store returns for the
      // current memo id.
      if (memoId <= 0) {
        memoId =
                MemoEditActivity.getMemoRecordStore(activity).getFirstMemoId(
                        MemoEditActivity.getMemoId(activity));
      }

      final Cursor memoColumns =
              MemoEditActivity.getMemoRecordStore(activity).queryMemoColumns(memoId);
      // A null cursor means the memo was not found; the false result drives the failure branch in
      // onPostExecute.
      if (memoColumns != null) {
        MemoEditActivity.getCurrentMemo(activity).loadFromCursor(activity,
                memoColumns);
        memoColumns.close();
      } else {
        return false;
      }
    }

    return true;
  }

  @Override
  protected void onPostExecute(final Object result) {
    super.onPostExecute(result);

    // Only an explicit false is a failure; a true or null result opens the memo.
    if (result != null && !((Boolean) result)) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      MemoEditActivity.getMessageToast(activity).getToastForResource(R.string.memo_not_exist).show();
      activity.finish();
    } else {
      MemoEditActivity.setCurrentPageIndex(activity, MemoEditActivity
              .getCurrentMemo(activity).index);

      MemoEditActivity.getMemoOptionsView(activity).setVisibility(View.GONE);
      // Mode 1 is the same value the gesture listener checks before opening a memo, so a tap after
      // this load does not open it again.
      MemoEditActivity.setViewMode(activity, 1);

      if (MemoEditActivity.getCurrentMemo(activity).memoType ==
              MemoType.INK_TEXT_MEMO) {
        // Below API 26 the editor's drawing cache is switched off and on, which drops any cached
        // bitmap so the next draw reflects the loaded memo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          MemoEditActivity.getEditorView(activity).setDrawingCacheEnabled(false);
          MemoEditActivity.getEditorView(activity).setDrawingCacheEnabled(true);
        }

        MemoEditActivity.showInkTextView(activity);

        // Message 9 reaches the activity's handler 200 ms later, matching what the gesture
        // listener sends after opening an ink memo.
        MemoEditActivity.getHandler(activity).sendEmptyMessageDelayed(9, 200L);
      } else if (MemoEditActivity.getCurrentMemo(activity).memoType ==
              MemoType.SKETCH_MEMO) {
        MemoEditActivity.showSketchMode(activity);
      }

      MemoEditActivity.refreshToolbar(activity);
      MemoEditActivity.updateActionBar(activity);

      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }
}
