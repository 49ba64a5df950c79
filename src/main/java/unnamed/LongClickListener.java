/*
 * Long-click handler on the layout that records the press time, commits pending strokes, and
 * queues message 0 on the layout's IME handler after 66 ms.
 */
package unnamed;

import android.view.View;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class LongClickListener implements View.OnLongClickListener {
   final InputPanelLayout layout;

   public LongClickListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onLongClick(View view) {
      // RepeatKeyHandler measures its elapsed hold time against this stamp.
      InputPanelLayout.setTimestamp(this.layout, System.currentTimeMillis());
      this.layout.completeStrokes();
      InputPanelLayout.getImeHandler(this.layout).sendEmptyMessageDelayed(0, 66L);
      // False reports the long click as not consumed.
      return false;
   }
}
