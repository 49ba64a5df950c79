/*
 * Save-finished callback; the flag is true only when the queued save thread calls it.
 */
package unnamed;

public abstract interface SaveListener
{
  public abstract void onSaveComplete(boolean fromSaveThread, MemoAction mode);
}
