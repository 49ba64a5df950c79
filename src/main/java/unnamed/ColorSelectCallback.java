/*
 * Adapts pen events to a ColorSelectView: an event stores its two coordinates as the view's
 * offsets and then sets its user color, and a reset has the view select that user color.
 */
package unnamed;

import com.cylazo.dionote.sketch.ColorSelectView;

public final class ColorSelectCallback implements PenEventListener {
    final ColorSelectView colorSelectView;

    public ColorSelectCallback(ColorSelectView colorselectview)
    {
        colorSelectView = colorselectview;
    }

    @Override
    public final void onPenEvent(int i, float f, float f1)
    {
        ColorSelectView.setOffsetX(colorSelectView, Float.valueOf(f));
        ColorSelectView.setOffsetY(colorSelectView, f1);
        colorSelectView.setUserColor(i);
    }

    @Override
    public final void onReset()
    {
        ColorSelectView.selectUserColor(colorSelectView);
    }
}
