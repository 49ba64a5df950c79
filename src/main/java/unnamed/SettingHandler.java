package unnamed;

import android.os.Handler;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

/**
 * One of InputPanelLayout's handlers; nothing sends it a message.
 */
public final class SettingHandler extends Handler {
   public SettingHandler(InputPanelLayout layout) {
   }
}
