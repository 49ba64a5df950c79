/*
 * Background consumer of the worker's queue. It blocks on take() and saves each memo's record file
 * and database row under the worker's lock. For ink-text memos it also adds ink search data, and
 * it reports each save with fromSaveThread true and mode NORMAL. A dirty memo, the interrupted
 * flag or an InterruptedException ends the loop.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Calendar;

final class SaveThread extends Thread
{
  final MemoSaveWorker owner;

  SaveThread(MemoSaveWorker worker)
  {
    this.owner = worker;
  }

  @Override
  public final void run()
  {
    try
    {
      while (true)
      {
        MemoItem memo = (MemoItem)this.owner.queue.take();
        if (memo.dirty)
          return;
        // The flag is checked only after take() returns; an interrupt while waiting arrives as
        // InterruptedException instead.
        if (isInterrupted())
          return;
        MemoSaveWorker worker = this.owner;
        synchronized (worker)
        {
          // Unlike SaveTask, a null or empty strokeData skips the record file here.
          if ((memo.strokeData != null) && (memo.strokeData.length > 0) && (FileUtils.getAvailableStorageKb() > 0L))
          {
            Context context = worker.context;
            FileUtils.writeRecordFile(memo.penWidth, memo.fontSize, memo.strokeData, memo.getSavedFilePath());
          }
          if (memo.id == -1)
          {
            worker.database.insertMemoRecord(memo);
          }
          else
          {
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
          if (memo.memoType == MemoType.INK_TEXT_MEMO)
          {
            Context context = worker.context;
            InkSearchUtils.addMemoInk(memo.id, memo.strokeData, memo.notebookId);
          }
        }
        if (this.owner.listener != null)
        {
          SaveListener listener = this.owner.listener;
          int index = memo.index;
          listener.onSaveComplete(true, MemoAction.NORMAL);
        }
      }
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // On exit the queue is cleared and set to null, which stop() checks before offering.
      if (this.owner.queue != null)
      {
        this.owner.queue.clear();
        this.owner.queue = null;
      }
    }
  }
}
