/*
 * Mirrors a check box into the editor's underline mode. The checked state is passed to
 * setUnderLineMode, the editor is redrawn, and the change listener, if set, is told.
 */
package unnamed;

import android.widget.CompoundButton;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class UnderlineCheckListener implements CompoundButton.OnCheckedChangeListener {
   final InputPanelLayout layout;

   public UnderlineCheckListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // The branches differ only in the flag, so the editor is redrawn on every change, checked or
      // not.
      if(isChecked) {
         InputPanelLayout.getInkTextEdit(this.layout).setUnderLineMode(true);
         InputPanelLayout.getInkTextEdit(this.layout).invalidate();
      } else {
         InputPanelLayout.getInkTextEdit(this.layout).setUnderLineMode(false);
         InputPanelLayout.getInkTextEdit(this.layout).invalidate();
      }

      // The listener is told only after the editor has switched mode and been invalidated.
      if(InputPanelLayout.getChangeListener(this.layout) != null) {
         InputPanelLayout.getChangeListener(this.layout).onUnderlineChanged();
      }

   }
}
