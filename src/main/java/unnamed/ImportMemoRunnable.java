/*
 * Runnable that refreshes the import memo list for the activity held by the given ActivityRunnable
 * each time it runs.
 */
package unnamed;

import com.cylazo.dionote.activity.ImportMemoList;

final class ImportMemoRunnable implements Runnable {
   final ActivityRunnable holder;

   ImportMemoRunnable(ActivityRunnable holder) {
      this.holder = holder;
   }

   @Override
   public final void run() {
       ImportMemoList.updateList(this.holder.activity);
   }
}
