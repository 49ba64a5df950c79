/*
 * Resizes the drawing area while the top panel is dragged, unless input mode is 0. A press
 * switches the top panel to its pressed background. Each move recomputes panelHeight from the
 * finger's raw Y and applies it to the input panel. A release restores the background, reapplies
 * the stored pen width, notifies the change listener and saves the height. The touch is never
 * consumed.
 */
package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class PenResizeTouchListener implements View.OnTouchListener {
   final InputPanelLayout layout;

   public PenResizeTouchListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // In mode 0 every touch is ignored and falls through.
      if(this.layout.getInputMode() != 0) {
         switch(event.getAction()) {
            case 0:
               if(InputPanelLayout.getChangeListener(this.layout) != null) {
                  InputPanelLayout.getChangeListener(this.layout);
               }

               if(InputPanelLayout.getTopPanel(this.layout) != null) {
                  InputPanelLayout.getTopPanel(this.layout).setBackgroundResource(InputPanelLayout.findResourceId(this.layout, "drawable", "btn_window_move_press"));
               }
               break;
            // ACTION_UP: the drag ends, and this is the only place the new height is saved.
            case 1:
               InputPanelLayout currentLayout = this.layout;
               currentLayout.setPenWidthValue(InputPanelLayout.getStoredPenWidth(currentLayout));
               if(InputPanelLayout.getChangeListener(this.layout) != null) {
                  InputPanelLayout.getChangeListener(this.layout).onPanelResized(InputPanelLayout.getStoredPenWidth(this.layout));
               }

               this.layout.savePanelHeight(this.layout.panelHeight);
               if(InputPanelLayout.getTopPanel(this.layout) != null) {
                  InputPanelLayout.getTopPanel(this.layout).setBackgroundResource(InputPanelLayout.findResourceId(this.layout, "drawable", "btn_window_move"));
               }
               break;
            // ACTION_MOVE: runs on every drag step, so each step resizes the panel live.
            case 2:
               int screenHeight = ((Activity)InputPanelLayout.getAppContext(this.layout)).getWindowManager().getDefaultDisplay().getHeight();
               int menuHeight = (int)this.layout.getResources().getDimension(InputPanelLayout.findResourceId(this.layout, "dimen", "inktextedit_panel_menu_height_portrait"));
               // Height is the distance from the finger to the bottom of the screen, minus 1.2
               // menu heights; e.g. screen 1920, raw Y 1000 and menu height 100 give 1920 - 1000 -
               // 120 = 800 before clamping.
               this.layout.panelHeight = screenHeight - (int)event.getRawY() - (int)(menuHeight * 1.2D);
               // Clamped into the range from getHalfHeight to maxHeight; the max test runs first,
               // so a value over max never meets the min test.
               if(this.layout.panelHeight > this.layout.maxHeight) {
                  this.layout.panelHeight = this.layout.maxHeight;
               } else if(this.layout.panelHeight < InputPanelLayout.getHalfHeight(this.layout)) {
                  this.layout.panelHeight = InputPanelLayout.getHalfHeight(this.layout);
               }

               // A width of -1 is MATCH_PARENT, so only the height changes.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.layout.panelHeight);
               InputPanelLayout.getInputPanel(this.layout).requestBitmapReset();
               InputPanelLayout.getInputPanel(this.layout).setLayoutParams(params);
         }
      }

      return false;
   }
}
