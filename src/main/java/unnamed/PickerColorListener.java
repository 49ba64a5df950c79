/*
 * Passes on a color chosen in the picker. It first calls the ColorSelectView's setColorFromPicker,
 * then sets the color as the view's user color.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.ColorSelectView;

public final class PickerColorListener implements UserColorListener {
    final ColorSelectView colorView;

    public PickerColorListener(ColorSelectView view) {
        this.colorView = view;
    }

    @Override
    public final void onUserColorChanged(int color) {
        ColorSelectView.setColorFromPicker(this.colorView);
        this.colorView.setUserColor(color);
    }
}
