package unnamed;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

/**
 * Handles the back key, which is key code 4.
 */
public final class BackKeyListener implements View.OnKeyListener {
   final InputPanelLayout layout;

   public BackKeyListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      if(event.getKeyCode() != 4) {
         return false;
      } else {
         // On samsung devices, a repeated long press (flag 128) marks a pending hide. An up that
         // is pending or cancelled (flags 32, 256) clears it and is not consumed.
         if(Build.BRAND.equals("samsung")) {
            if((event.getFlags() & 128) == 128 && !InputPanelLayout.isPendingHide(this.layout) && event.getRepeatCount() > 0) {
               InputPanelLayout.setPendingHide(this.layout, true);
            }

            if((InputPanelLayout.isPendingHide(this.layout) || (event.getFlags() & 32) == 32 || (event.getFlags() & 256) == 256) && event.getAction() == 1) {
               InputPanelLayout.setPendingHide(this.layout, false);
               return false;
            }
         }

         // In mode 1 with content shown, both down and up are consumed, but only the up hides the
         // panel.
         if(this.layout.getInputMode() == 1 && this.layout.isContentShown()) {
            if(event.getAction() == 1) {
               this.layout.dismissInputPanel();
            }

            return true;
         } else {
            return false;
         }
      }
   }
}
