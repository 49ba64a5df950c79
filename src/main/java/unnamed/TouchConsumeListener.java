/*
 * Returns true for every touch, so each touch on the view it is set on is consumed and goes no
 * further.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class TouchConsumeListener implements View.OnTouchListener {
   final InputPanelLayout layout;

   public TouchConsumeListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}
