/*
 * Handles a lighter save. It writes the thumbnail to the memo's current preview path when both
 * exist, and writes an export file in EXPORT mode. It then notifies the listener with
 * fromSaveThread false and clears the worker's busy flag. Only the export step takes the worker's
 * lock.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;

public final class ThumbnailSaveTask
  implements Runnable
{
  final MemoSaveWorker owner;
  private final Bitmap thumbnail;
  private final MemoItem memo;
  private final MemoAction mode;
  private final Bitmap exportBitmap;

  public ThumbnailSaveTask(MemoSaveWorker worker, Bitmap thumbnail, MemoItem memo, MemoAction mode, Bitmap exportBitmap)
  {
    this.owner = worker;
    this.thumbnail = thumbnail;
    this.memo = memo;
    this.mode = mode;
    this.exportBitmap = exportBitmap;
  }

  @Override
  public final void run()
  {
    if (this.thumbnail != null)
    {
      String path = this.memo.getCurrentPreviewImagePath();
      if (path != null)
      {
        File file = new File(path);
        FileUtils.saveBitmapAsUri(this.thumbnail, file, Bitmap.CompressFormat.PNG);
      }
    }
    // Unlike SaveTask, this step exports sketch memos too.
    if (this.mode == MemoAction.EXPORT)
      MemoSaveWorker.saveExportFile(this.owner, this.memo, this.exportBitmap);
    if (this.owner.listener != null)
      this.owner.listener.onSaveComplete(false, this.mode);
    this.owner.busy = false;
  }
}
