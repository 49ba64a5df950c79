package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class DismissCallback implements DismissListener {
   final InputPanelLayout layout;

   public DismissCallback(InputPanelLayout layout) {
      this.layout = layout;
   }

   /**
    * Returns true only if the setting popup or the stroke setting popup was showing. In either
    * case dismissAllPopupWindow is called once.
    */
   @Override
   public final boolean onDismissRequested() {
      boolean handled = true;
      if(InputPanelLayout.getSettingPopup(this.layout) != null && InputPanelLayout.getSettingPopup(this.layout).isShowing()) {
         this.layout.dismissAllPopupWindow();
      } else if(InputPanelLayout.getStrokeSettingPopup(this.layout) != null && InputPanelLayout.getStrokeSettingPopup(this.layout).isShowing()) {
         this.layout.dismissAllPopupWindow();
      } else {
         handled = false;
      }

      return handled;
   }
}
