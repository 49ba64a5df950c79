/*
 * Lets the user pick a color by touching a point on the view's background image. onSizeChanged
 * renders the background drawable into an offscreen bitmap, and each touch records the point and
 * requests a redraw. onDraw then clamps the point to that bitmap, reads the pixel under it, draws
 * a marker filled with that color and reports it to the registered listeners. The pick position
 * and the touched flag are shared between the touch, draw and setInitialValue paths.
 */
package com.cylazo.inktextedit.inputpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ColorChangeListener;
import unnamed.UserColorListener;

public class ColorPickerView extends View {

	private final static int STROKE_COLOR = Color.rgb(255, 255, 255);

	private final static int DEFAULT_COLOR = Color.WHITE;

	private float pickX = 20;
	private float pickY = 50;
	private int pickedColor = Color.WHITE;

	private Bitmap bitmap = null;
	private Canvas bitmapCanvas = null;
	private Paint strokePaint;
	private Paint fillPaint;

	private LinearLayout mColorSelection;

	private boolean mTouched = false;
	private ColorChangeListener preexistListener;
	private UserColorListener preexistListener2;
	private Context context;

	public ColorPickerView(Context context) {
		super(context);
		this.context = context;
		initpaint();
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initpaint();
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initpaint();
	}

	/** ini paints */
	private void initpaint() {

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeWidth(2);
		strokePaint.setColor(STROKE_COLOR);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {

		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

		// Dropped first so a missing background leaves bitmap null, in which case onDraw draws
		// nothing.
		bitmap = null;
		bitmapCanvas = null;

		Drawable colorPickerBg = getBackground();
		if (colorPickerBg == null) {
			return;
		}

		final int bgWidth = colorPickerBg.getIntrinsicWidth();
		final int bgHeight = colorPickerBg.getIntrinsicHeight();

		// The bitmap takes the smaller of view and drawable size in each dimension, while the
		// drawable is drawn at its intrinsic size. Any part beyond the view is therefore cut off,
		// and only pixels inside the view can be sampled.
		bitmap = Bitmap.createBitmap(Math.min(newWidth, bgWidth), Math.min(newHeight, bgHeight), Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
		if (colorPickerBg != null) {

			colorPickerBg.setBounds(0, 0, bgWidth, bgHeight);
			colorPickerBg.draw(bitmapCanvas);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// Every touch action moves the pick point, but only down, move and up trigger a redraw;
		// returning true keeps the rest of the gesture coming to this view.
		this.mTouched = true;
		pickX = e.getX();
		pickY = e.getY();

		switch (e.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			invalidate();
			break;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (bitmap != null) {

			// Clamps the point to the bitmap: with a 100-pixel-wide bitmap, x = 150 becomes 99 and
			// x = -3 becomes 0, so getPixel below always gets an in-range coordinate.
			if ((pickX <= 0) || (pickY <= 0) || (pickX >= bitmap.getWidth()) || (pickY >= bitmap.getHeight())) {

				if (bitmap.getWidth() <= pickX) {
					pickX = bitmap.getWidth() - 1;
				}

				if (0 >= pickX) {
					pickX = 0;
				}

				if (bitmap.getHeight() <= pickY) {
					pickY = bitmap.getHeight() - 1;
				}

				if (0 >= pickY) {
					pickY = 0;
				}
			}

			pickedColor = bitmap.getPixel((int) pickX, (int) pickY);
			fillPaint.setColor(pickedColor);

			canvas.drawCircle((float) pickX, (float) pickY, 8f, strokePaint);

			canvas.drawCircle(pickX, pickY, 5, fillPaint);

			// The position listener fires only once a touch has happened since the last
			// setInitialValue, and from then on at every redraw; the color listener fires on every
			// draw.
			if (this.preexistListener != null && this.mTouched) {

				this.preexistListener.onColorChanged(pickedColor, pickX, pickY);
			}

			if (this.preexistListener2 != null) {
				this.preexistListener2.onUserColorChanged(pickedColor);
			}
		}

	}

	public void setInitialValue(ColorChangeListener listener, float pick_x, float pick_y) {
		this.preexistListener = listener;
		this.pickX = pick_x;
		this.pickY = pick_y;
		// Clearing mTouched keeps the restored position from being reported back to the listener
		// until the user touches.
		this.mTouched = false;
	}

	public void setOnColorPickerChangeListener(ColorChangeListener listener) {
		this.preexistListener = listener;
	}

	public void setUserColor(LinearLayout layout) {
		this.mColorSelection = layout;
	}

	@Override
	public void destroyDrawingCache() {
		// After recycling, bitmap is null and onDraw draws nothing until the next size change
		// rebuilds it.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void setUserColor(UserColorListener listener) {
		this.preexistListener2 = listener;
	}
}
