/*
 * Shows a ten-color palette as two rows of five cells and tracks which cell is selected.
 * onSizeChanged lays out the cells, and a touch picks the cell under the finger. onDraw paints
 * every swatch, marks the selected one, reports its color to the ColorSelectListener and writes
 * the selection to shared preferences. Colors given from outside are first mapped onto the
 * palette, and any color not in it becomes black. The comeFromColorPicker flag decides whether
 * setUserColor also stores the current index.
 */
package com.cylazo.inktextedit.inputpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.ColorChangeListener;
import unnamed.ColorPositionListener;
import unnamed.ColorSelectListener;
import unnamed.UserColorListener;
import unnamed.PickerColorListener;

public class ColorSelectView extends View {

    private final static int DEFAULT_COLOR = Color.rgb(0, 0, 0);
    private final static int SELECTED_STROKE_COLOR = Color.rgb(7, 5, 8);
    private final static int HIGHLIGHT_COLOR = Color.rgb(15, 105, 240);
    private final static Float DEFAULT_OFFSET_X = 20f;
    private final static Float DEFAULT_OFFSET_Y = 50f;

    /**
     * Order matters: entries 0-4 are drawn in the top row and 5-9 in the bottom row, and the index
     * saved to preferences refers to this order.
     */
    public static final int[] PALETTE_COLORS = new int[] { Color.rgb(0, 0, 0), Color.rgb(213, 0, 0), Color.rgb(0, 190, 18), Color.rgb(251, 148, 0), Color.rgb(0, 171, 251), Color.rgb(96, 113, 121),
            Color.rgb(244, 106, 106), Color.rgb(247, 127, 240), Color.rgb(137, 183, 246), Color.rgb(107, 217, 156) };

    private ColorPickerView cPicker;

    private ArrayList<RectF> circles = new ArrayList<RectF>();
    private RectF outter;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint hightlightPaint;
    private Drawable mDrawableSel;
    private ColorSelectListener listener;
    private Float offsetX = DEFAULT_OFFSET_X;
    private Float offsetY = DEFAULT_OFFSET_Y;
    /**
     * Selected palette position, 0 to 9; starts at black.
     */
    private int index = 0;
    private boolean comeFromColorPicker = false;
    private Context context;

    private UserColorListener listener2 = new PickerColorListener(this);
    private ColorChangeListener listener3 = new ColorPositionListener(this);

    public ColorSelectView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    public static void setOffsetX(ColorSelectView view, Float offsetx) {
        view.offsetX = offsetx;
    }

    public static void setOffsetY(ColorSelectView view, Float offsetY) {
        view.offsetY = offsetY;
    }

    /**
     * Marks the next setUserColor call as coming from the picker so it leaves the stored index
     * alone; setUserColor clears the flag again.
     */
    public static void setColorFromPicker(ColorSelectView view) {
        view.comeFromColorPicker = true;
    }

    private void initPaint() {
        this.comeFromColorPicker = false;
        // The selection marker drawable is looked up by resource name in the app's own package, so
        // a drawable with that name must exist there.
        mDrawableSel = getResources().getDrawable(
                getResources().getIdentifier("inktextedit_panel_ico_colorpicker_sel", "drawable", this.context.getPackageName()));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(SELECTED_STROKE_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);

        hightlightPaint = new Paint();
        hightlightPaint.setAntiAlias(true);
        hightlightPaint.setDither(true);
        hightlightPaint.setStrokeWidth(3);
        hightlightPaint.setColor(HIGHLIGHT_COLOR);
        hightlightPaint.setStyle(Paint.Style.STROKE);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // The content width is split into five columns with integer division before the result
        // becomes a float. With a 103-pixel content width each cell is therefore 20 pixels wide,
        // and the last 3 pixels belong to no cell.
        final float pwidth = (getWidth() - (getPaddingLeft() + getPaddingRight())) / 5;
        float left = (float) getPaddingLeft();
        float top = (float) getPaddingTop();

        // outter is the padded content area, outlined by onDraw after the swatches.
        outter = new RectF(left, top, left + (float) (getWidth() - (getPaddingLeft() + getPaddingRight())), top + (float) getHeight()
                - (float) (getPaddingTop() + getPaddingBottom()));
        circles.clear();
        for (int i = 0; i < 5; i++) {

            circles.add(new RectF(left, top, left + pwidth, getHeight() / 2));
            left += pwidth;
        }

        left = (float) getPaddingLeft();
        // The top row runs from the top padding to half the view height; the bottom row starts at
        // that half and runs to the full height without subtracting bottom padding.
        top = getHeight() / 2;
        for (int i = 5; i < 10; i++) {

            circles.add(new RectF(left, top, left + pwidth, (float) getHeight()));
            left += pwidth;
        }

    }

    public void setInitialValue(ColorSelectListener listener, ColorPickerView cPView, int initialColor) {

        // Setting the flag here means the first setUserColor after initialisation will not
        // overwrite the saved index.
        this.comeFromColorPicker = true;
        this.cPicker = cPView;

        int color = toPaletteColor(initialColor);

        this.listener = listener;

        // toPaletteColor guarantees a match, so index always ends up set; a color outside the
        // palette selects position 0 (black).
        for (int i = 0; i < 10; i++) {
            if (ColorSelectView.PALETTE_COLORS[i] == color) {

                index = i;
                break;
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        float touchX = e.getX();
        float touchY = e.getY();

        // Needs onSizeChanged to have filled circles first, since get(0) on an empty list throws.
        // The column comes from the top-row cell edges and the row from the matching bottom-row
        // cell's vertical range. For a 500 by 200 view with no padding, a touch at (250, 150)
        // falls in column 2 (200 to 300) and the bottom row (100 to 200), giving index 7.
        if (circles.get(0).left <= touchX && circles.get(0).right > touchX) {

            if (circles.get(5).top <= touchY && circles.get(5).bottom > touchY) {
                index = 5;
            } else {
                index = 0;
            }

        } else if (circles.get(1).left <= touchX && circles.get(1).right > touchX) {

            if (circles.get(6).top <= touchY && circles.get(6).bottom > touchY) {
                index = 6;
            } else {

                index = 1;
            }

        } else if (circles.get(2).left <= touchX && circles.get(2).right > touchX) {

            if (circles.get(7).top <= touchY && circles.get(7).bottom > touchY) {
                index = 7;
            } else {

                index = 2;
            }

        } else if (circles.get(3).left <= touchX && circles.get(3).right > touchX) {
            if (circles.get(8).top <= touchY && circles.get(8).bottom > touchY) {
                index = 8;
            } else {
                index = 3;
            }

        } else if (circles.get(4).left <= touchX && circles.get(4).right > touchX) {
            if (circles.get(9).top <= touchY && circles.get(9).bottom > touchY) {
                index = 9;
            } else {
                index = 4;
            }

        }

        // A touch outside every column, such as in the side padding, keeps the previous index but
        // still redraws.
        invalidate();
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {

        float cx, cy, radius;

        for (int i = 0; i < 10; i++) {

            fillPaint.setColor(ColorSelectView.PALETTE_COLORS[i]);

            // The radius is w/3 + (w/3 - w/4), that is 5w/12 of the cell width w, so a 100-pixel
            // cell gets a radius of about 41.7 pixels, centered in the cell.
            radius = ((circles.get(i).right - circles.get(i).left) / 3f) + ((circles.get(i).right - circles.get(i).left) / 3f - (circles.get(i).right - circles.get(i).left) / 4f);

            cx = circles.get(i).left + ((circles.get(i).right - circles.get(i).left) / 2f);
            cy = circles.get(i).top + ((circles.get(i).bottom - circles.get(i).top) / 2f);

            canvas.drawCircle(cx, cy, radius, fillPaint);

            if (index == i) {

                // The marker is centered on the cell inset by 2 pixels on each side and drawn at
                // the drawable's intrinsic size, not scaled to the cell.
                RectF src = new RectF(circles.get(i).left + 2, circles.get(i).top + 2, circles.get(i).right - 2, circles.get(i).bottom - 2);

                if (mDrawableSel != null) {
                    int dcx = (int) (src.left + ((src.right - src.left) / 2f));
                    int dcy = (int) (src.top + ((src.bottom - src.top) / 2f));

                    Rect rect = new Rect(dcx - (mDrawableSel.getIntrinsicWidth() / 2), dcy - (mDrawableSel.getIntrinsicHeight() / 2), dcx + (mDrawableSel.getIntrinsicWidth() / 2), dcy
                            + (mDrawableSel.getIntrinsicHeight() / 2));

                    mDrawableSel.setBounds(rect);
                    mDrawableSel.draw(canvas);
                }

            }

        }

        canvas.drawRect(outter, strokePaint);

        // Runs on every draw, so each redraw reports the selected color again and commits the
        // settings to preferences.
        if (listener != null) {

            listener.onColorSelected(ColorSelectView.PALETTE_COLORS[index]);

            saveSettings();

        }
    }

    public void setOnColorSelectChangeListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * set user color select
     * @param userColor color chosen by the user
     */
    public void setUserColor(int userColor) {

        // Mapping to the palette means a non-palette color is stored as black. The index is saved
        // only when this call does not follow a picker update, and the flag is then cleared so
        // later calls save it again.
        userColor = toPaletteColor(userColor);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context
                .getPackageName() + "Colorselect", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("usercolor", userColor);
        if (!this.comeFromColorPicker) {
            edit.putInt("index", index);
        }
        edit.putFloat("offsetX", offsetX);
        edit.putFloat("offsety", offsetY);
        edit.commit();
        this.comeFromColorPicker = false;
        invalidate();
    }

    /**
     * Writes the same preferences file as setUserColor but leaves usercolor untouched.
     */
    private void saveSettings() {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context
                .getPackageName() + "Colorselect", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("index", index);
        edit.putFloat("offsetX", offsetX);
        edit.putFloat("offsety", offsetY);
        edit.commit();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Settings are committed before the framework state is saved; onRestoreInstanceState only
        // restores the superclass state and reads nothing back from preferences.
        saveSettings();
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Unlike setInitialValue, this leaves the listener and the picker flag unchanged.
     */
    public void setColor(int color) {

        color = toPaletteColor(color);

        for (int i = 0; i < 10; i++) {
            if (ColorSelectView.PALETTE_COLORS[i] == color) {

                index = i;
                break;
            }
        }
        invalidate();
    }

    private static int toPaletteColor(int color) {

        boolean isFoundColorInPaletteColor = false;

        // There is no early exit; the loop only records whether the color appears in the palette.
        // For example, Color.WHITE is not in it and comes back as black.
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            if (PALETTE_COLORS[i] == color) {

                isFoundColorInPaletteColor = true;
            }
        }

        if (!isFoundColorInPaletteColor) {
            color = DEFAULT_COLOR;
        }

        return color;
    }
}
