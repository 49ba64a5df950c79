/*
 * Coordinates memo saving. save() flags the worker busy, sends message code 2 and runs a SaveTask
 * on a fresh thread, while a minimum-priority SaveThread drains the queue. SaveTask, SaveThread
 * and saveExportFile all lock this object, so their file and database sections run one at a time.
 * Results come back through listener, not through save()'s return value.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.cylazo.diodraw.DizzyView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public final class MemoSaveWorker
{
  final Context context;
  Handler handler;
  boolean busy;
  private boolean stopped = false;
  public SaveListener listener;
  MemoRecordStore database;
  BlockingQueue queue = new LinkedBlockingDeque();
  private Thread worker = new SaveThread(this);

  public MemoSaveWorker(Context context, Handler handler)
  {
    this.context = context;
    // The queue is replaced before the thread starts, so SaveThread takes from this instance.
    this.queue = new LinkedBlockingDeque();
    this.worker.setPriority(1);
    this.database = MemoRecordStore.getInstance(this.context);
    this.worker.start();
    this.handler = handler;
  }

  public final int save(MemoItem memo, DizzyView view, Bitmap inkBitmap, Bitmap thumbBitmap, MemoAction action, EditState content, Bitmap captureBitmap)
  {
    synchronized (this)
    {
      this.busy = true;
      this.handler.sendEmptyMessage(2);
    }
    new Thread(new SaveTask(this, memo, view, inkBitmap, thumbBitmap, content, captureBitmap, action)).start();
    return 0;
  }

  public final synchronized void stop()
  {
    this.stopped = true;
    // a dirty item tells the save thread to finish
    MemoItem memo = new MemoItem();
    memo.dirty = true;
    // SaveThread sets queue to null when it exits, so a later stop() offers nothing.
    if (this.queue != null)
      this.queue.offer(memo);
  }

  static void saveExportFile(MemoSaveWorker worker, MemoItem memo, Bitmap thumbnail)
  {
    synchronized (worker)
    {
      if (FileUtils.getAvailableStorageKb() > 0L)
      {
        Context context = worker.context;
        FileUtils.writeRecordFile(memo.penWidth, memo.fontSize, CanvasCodec.embedThumbnail(memo.strokeData, thumbnail), memo.getTempFilePath());
      }
    }
  }
}
