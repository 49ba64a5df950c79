/*
 * Carries out one full memo save on its own thread. Inside the worker's lock it writes the record
 * file, inserts or updates the database row, and stores preview, thumbnail and capture images. It
 * then serializes a sketch's drawing or records an ink-text memo's search data. After the lock it
 * may write an export file, signals the widget, notifies the listener and clears busy.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.cylazo.diodraw.DizzyView;
import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.util.Utils;

import java.io.File;
import java.util.Calendar;

final class SaveTask
  implements Runnable
{
  final MemoSaveWorker owner;
  private final MemoItem memo;
  private final DizzyView view;
  private final Bitmap inkBitmap;
  private final Bitmap thumbBitmap;
  private final EditState textContent;
  private final Bitmap captureBitmap;
  private final MemoAction mode;

  SaveTask(MemoSaveWorker worker, MemoItem memo, DizzyView view, Bitmap inkBitmap, Bitmap thumbBitmap, EditState textContent, Bitmap captureBitmap, MemoAction mode)
  {
    this.owner = worker;
    this.memo = memo;
    this.view = view;
    this.inkBitmap = inkBitmap;
    this.thumbBitmap = thumbBitmap;
    this.textContent = textContent;
    this.captureBitmap = captureBitmap;
    this.mode = mode;
  }

  @Override
  public final void run()
  {
    MemoSaveWorker worker = this.owner;
    MemoItem memo = this.memo;
    DizzyView view = this.view;
    Bitmap inkBitmap = this.inkBitmap;
    Bitmap thumbBitmap = this.thumbBitmap;
    EditState pageContent = this.textContent;
    Bitmap captureBitmap = this.captureBitmap;
    synchronized (worker)
    {
      // The record file is skipped when available storage reports zero KB, but the database and
      // image steps below still run.
      if (FileUtils.getAvailableStorageKb() > 0L)
      {
        Context context = worker.context;
        FileUtils.writeRecordFile(memo.penWidth, memo.fontSize, memo.strokeData, memo.getSavedFilePath());
      }
      // An id of -1 marks a memo with no database row yet, so it is inserted; any other id updates
      // the existing row.
      if (memo.id == -1)
      {
        worker.database.insertMemoRecord(memo);
      }
      else
      {
        // modifiedTime takes the saved file's last-modified time when that file exists, and the
        // current time otherwise.
        long modifiedTime = Calendar.getInstance().getTimeInMillis();
        String path = memo.getSavedFilePath();
        if (path != null)
        {
          File file = new File(path);
          if (file.exists())
            modifiedTime = file.lastModified();
        }
        memo.modifiedTime = modifiedTime;
        worker.database.updateMemo(memo);
      }
      // thumbBitmap is written only when inkBitmap is non-null, and each image only when its path
      // is non-null.
      if (inkBitmap != null)
      {
        if (memo.getPreviewImagePath() != null)
          FileUtils.saveBitmapAsUri(inkBitmap, new File(memo.getPreviewImagePath()), Bitmap.CompressFormat.PNG);
        if (memo.getThumbImagePath() != null)
          FileUtils.saveBitmapAsUri(thumbBitmap, new File(memo.getThumbImagePath()), Bitmap.CompressFormat.PNG);
      }
      Bitmap previewBitmap = null;
      if (captureBitmap != null)
      {
        Context context = worker.context;
        // The capture is copied first, and the copy is what gets saved to the current preview
        // path.
        previewBitmap = FileUtils.copyBitmap(captureBitmap);
      }
      if (previewBitmap != null)
      {
        String previewPath = memo.getCurrentPreviewImagePath();
        if (previewPath != null)
          FileUtils.saveBitmapAsUri(previewBitmap, new File(previewPath), Bitmap.CompressFormat.PNG);
      }
      if (memo.memoType == MemoType.SKETCH_MEMO)
      {
        view.serialize(memo.getDrawingsPath(), memo.title, true);
        // A selected sketch with coverType 0 also gets fixedStroke.png copied from the data folder
        // named by its label into its drawing folder.
        if (memo.selected && (memo.coverType == 0))
          FileUtils.copyFile(DioNotePlusApp.dataPath + "/" + memo.label + "/fixedStroke.png",
              memo.getDrawingsPath() + "/" + memo.title + "/fixedStroke.png");
      }
      if (memo.memoType == MemoType.INK_TEXT_MEMO)
      {
        Context context = worker.context;
        InkSearchUtils.addMemoInkRecord(memo.id, pageContent, memo.notebookId);
      }
    }
    // Sketch memos never export here; saveExportFile takes the worker lock again after this task
    // released it.
    if ((this.mode == MemoAction.EXPORT) && (this.memo.memoType != MemoType.SKETCH_MEMO))
      MemoSaveWorker.saveExportFile(this.owner, this.memo, this.captureBitmap);
    Utils.sendWidgetAddOrChangeMemoEvent(this.owner.context, this.memo.notebookId);
    if (this.owner.listener != null)
    {
      SaveListener listener = this.owner.listener;
      int index = this.memo.index;
      listener.onSaveComplete(false, this.mode);
    }
    // busy is cleared only after the listener returns, so the callback still sees the worker as
    // busy.
    this.owner.busy = false;
  }
}
