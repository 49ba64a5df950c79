/*
 * Handles a back press by closing the first open layer of the input panel layout. The stroke
 * setting layout is checked first, then the setting popup, then the stroke setting popup, and last
 * the input panel itself.
 */
package unnamed;

import android.view.View;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class BackPressCallback implements BackHandler {
   final InputPanelLayout layout;

   public BackPressCallback(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onBackPressed() {
      // Stays true whenever a setting layer was closed, since those branches never change it.
      boolean handled = true;
      // getStrokeSettingLayout is not null-checked here.
      if(InputPanelLayout.getStrokeSettingLayout(this.layout).getVisibility() == View.VISIBLE) {
         InputPanelLayout.setStrokeSettingMode(this.layout, false);
      } else if(InputPanelLayout.getSettingPopup(this.layout) != null && InputPanelLayout.getSettingPopup(this.layout).isShowing()) {
         this.layout.dismissAllPopupWindow();
      } else if(InputPanelLayout.getStrokeSettingPopup(this.layout) != null && InputPanelLayout.getStrokeSettingPopup(this.layout).isShowing()) {
         this.layout.dismissAllPopupWindow();
      } else if(this.layout.getInputMode() == 0) {
         handled = this.layout.dismissInputPanel();
      } else if(this.layout.getInputMode() != 1 || !this.layout.isContentShown()) {
         handled = false;
      } else {
         handled = this.layout.dismissInputPanel();
      }

      return handled;
   }
}
