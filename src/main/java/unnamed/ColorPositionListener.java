/*
 * Passes a color pick to a ColorSelectView. It stores the pick's x and y offsets on the view
 * first, then applies the color as the view's user color.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.ColorSelectView;

public final class ColorPositionListener implements ColorChangeListener {
    final ColorSelectView colorView;

    public ColorPositionListener(ColorSelectView view) {
        this.colorView = view;
    }

    @Override
    public final void onColorChanged(int color, float x, float y) {
        ColorSelectView.setOffsetX(this.colorView, Float.valueOf(x));
        ColorSelectView.setOffsetY(this.colorView, y);
        this.colorView.setUserColor(color);
    }
}
