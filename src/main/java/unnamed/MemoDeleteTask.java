/*
 * Deletes one memo on whatever thread runs it. It removes the memo's preview, saved and thumbnail
 * files, and a sketch memo's drawing folder. It then deletes the database row and, if that call
 * does not return -1, posts message code 4 to the worker's handler with the memo's index and
 * sketch flag.
 */
package unnamed;

import android.os.Message;

import java.io.File;

public final class MemoDeleteTask
  implements Runnable
{
  final MemoSaveWorker owner;
  private final MemoItem memo;

  public MemoDeleteTask(MemoSaveWorker worker, MemoItem memo)
  {
    this.owner = worker;
    this.memo = memo;
  }

  @Override
  public final void run()
  {
    boolean noEvernoteLink = true;
    int index = this.memo.index;
    boolean isSketch = this.memo.memoType == MemoType.SKETCH_MEMO;
    MemoSaveWorker worker = this.owner;
    MemoItem memo = this.memo;
    int id = memo.id;
    String evernoteId = worker.database.getEvernoteId(id);
    // The flag turns false for any non-empty id string; a string made only of newlines splits to
    // an empty array and still counts as unlinked.
    if ((evernoteId != null) && (!evernoteId.isEmpty()) && (evernoteId.split("\n").length > 0))
      noEvernoteLink = false;
    File previewFile = new File(memo.getPreviewImagePath());
    if (previewFile.exists())
      previewFile.delete();
    File savedFile = new File(memo.getSavedFilePath());
    if (savedFile.exists())
      savedFile.delete();
    File thumbFile = new File(memo.getThumbImagePath());
    if (thumbFile.exists())
      thumbFile.delete();
    if (memo.memoType == MemoType.SKETCH_MEMO)
    {
      File drawingsDir = new File(memo.getDrawingsPath() + "/" + memo.title);
      if ((drawingsDir.exists()) && (drawingsDir.isDirectory()))
      {
        File[] files = drawingsDir.listFiles();
        int count = files.length;
        // Only the folder's direct entries are removed, and the directory delete then fails if any
        // entry could not be removed.
        for (int i = 0; i < count; i++)
          files[i].delete();
        drawingsDir.delete();
      }
    }
    if (worker.database.deleteMemo(id, noEvernoteLink) != -1)
    {
      Message message = new Message();
      message.what = 4;
      message.arg1 = index;
      message.obj = isSketch;
      this.owner.handler.sendMessage(message);
    }
  }
}
