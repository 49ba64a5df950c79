/*
 * Loads a memo for the editor in the background while a non-cancelable progress dialog blocks
 * input. Before work starts, the preview image is cleared. The background step builds the
 * thumbnail list adapter once, optionally reads the memo row into the activity's current memo, and
 * prepares the ink canvas or fallback editor for ink memos. It returns false only when the memo
 * row cannot be found. onPostExecute then either shows a not-exist toast and finishes the
 * activity, or finalises the ink or sketch view and dismisses the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;

public final class LoadMemoAdapterTask extends AsyncTask<Object, Object, Object> {
  /**
   * Created in onPreExecute and dismissed in both branches of onPostExecute; it stays null until
   * the task starts.
   */
  private ProgressDialog progressDialog;

  final MemoEditActivity activity;

  public LoadMemoAdapterTask(final MemoEditActivity activity) {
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

    // Clears the previous preview so the old memo's image is not shown while loading.
    MemoEditActivity.getPreviewImage(activity).setImageBitmap(null);
  }


  @Override
  protected Object doInBackground(final Object... params) {
    // Callers pass a single Boolean; a missing or non-Boolean first argument fails here, and a
    // null one fails when the if statement below unboxes it.
    final Boolean isFullLoad = (Boolean) params[0];
    // The thumbnail adapter is built only when the list has none, so later runs reuse the existing
    // list instead of querying the store again.
    if (null == ((MemoThumbnailAdapter) MemoEditActivity.getMemoListView(activity).getAdapter())) {
      MemoEditActivity.getMemoListView(activity).setAdapter(
              new MemoThumbnailAdapter(activity, MemoEditActivity.getMemoRecordStore(
                      activity).listMemosSorted(MemoEditActivity.getMemoId(activity),
                      MemoEditActivity.getMemoRecordStore(activity).getSortOrder(1))));
    }

    if (isFullLoad) {
      // A pending id above zero wins; otherwise, for example with a pending id of 0, the store's
      // first memo id for the current memo id is used.
      int memoId = MemoEditActivity.getPendingMemoId(activity);
      if (memoId <= 0) {
        memoId =
                MemoEditActivity.getMemoRecordStore(activity).getFirstMemoId(
                        MemoEditActivity.getMemoId(activity));
      }

      final Cursor memoColumns =
              MemoEditActivity.getMemoRecordStore(activity).queryMemoColumns(memoId);
      // A null cursor means the memo row was not found; returning false makes onPostExecute show
      // the not-exist toast and finish the activity.
      if (memoColumns != null) {
        MemoEditActivity.getCurrentMemo(activity).loadFromCursor(activity,
                memoColumns);
        memoColumns.close();
      } else {
        return false;
      }
    }

    // When isFullLoad is false, no row is read, so this checks the type of the memo already set as
    // current, for instance by the page listener.
    if (MemoEditActivity.getCurrentMemo(activity).memoType
            == MemoType.INK_TEXT_MEMO) {
      if (!MemoEditActivity.isEditing(activity)) {
        MemoEditActivity.initInkCanvas(activity);
      } else {
        MemoEditActivity.showFallbackEditor(activity);
      }
    }

    return true;
  }

  @Override
  protected void onPostExecute(final Object result) {
    super.onPostExecute(result);

    // Only an explicit false counts as failure; true and null both take the success branch.
    if (result != null && !((Boolean) result)) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      MemoEditActivity.getMessageToast(activity).getToastForResource(R.string.memo_not_exist).show();
      activity.finish();
    } else {
      if (MemoEditActivity.getCurrentMemo(activity).memoType
              == MemoType.INK_TEXT_MEMO) {
        MemoEditActivity.setModified(activity, false);
        MemoEditActivity.getInkContainer(activity).setVisibility(View.VISIBLE);

        // Paging is enabled only while editing a new memo; viewing, or editing an existing memo,
        // turns it off.
        if (MemoEditActivity.isEditing(activity)
                && MemoEditActivity.isNewMemoFlag(activity)) {
          MemoEditActivity.setPagingEnabled(activity, true);
        } else {
          MemoEditActivity.setPagingEnabled(activity, false);
        }

        MemoEditActivity.setSaveNeeded(activity, false);
      } else if (MemoEditActivity.getCurrentMemo(activity).memoType
              == MemoType.SKETCH_MEMO) {
        MemoEditActivity.showSketchMode(activity);
      }

      // The dialog is dismissed last, so it stays up until the view changes above are applied.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }
}
