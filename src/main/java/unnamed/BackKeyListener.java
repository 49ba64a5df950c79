/*
 * Decides whether a Back key event is consumed for an input panel layout. Keys other than Back
 * pass through. A brand-specific path keeps a pending-hide flag stored on the layout, and that
 * flag can let the key up pass unconsumed. Otherwise Back is consumed while input mode is 1 and
 * content is shown, and only the key up dismisses the panel.
 */
package unnamed;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class BackKeyListener implements View.OnKeyListener {
   final InputPanelLayout layout;

   public BackKeyListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      if(event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
         return false;
      } else {
         // On samsung devices, a repeated long press marks a pending hide. An up that is pending
         // or cancelled clears it and is not consumed.
         if(Build.BRAND.equals("samsung")) {
            // Only a repeated long press (repeat count above zero) sets the flag, and only while
            // it is still unset.
            if((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS && !InputPanelLayout.isPendingHide(this.layout) && event.getRepeatCount() > 0) {
               InputPanelLayout.setPendingHide(this.layout, true);
            }

            if((InputPanelLayout.isPendingHide(this.layout) || (event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED || (event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == KeyEvent.FLAG_CANCELED_LONG_PRESS) && event.getAction() == KeyEvent.ACTION_UP) {
               InputPanelLayout.setPendingHide(this.layout, false);
               return false;
            }
         }

         // The key down is consumed as well, so the whole press stays with this listener while the
         // up does the dismissal.
         if(this.layout.getInputMode() == 1 && this.layout.isContentShown()) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
               this.layout.dismissInputPanel();
            }

            return true;
         } else {
            return false;
         }
      }
   }
}
