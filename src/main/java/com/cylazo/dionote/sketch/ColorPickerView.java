/*
 * Shows a color bitmap and lets the user drag a round marker over it; each redraw reads the pixel
 * under the marker and reports that color and the position through a PenEventListener. Touch
 * handling only records the position and asks for a redraw, so color sampling and listener
 * notification both happen in onDraw, and a new press first calls onReset. setInitialValue
 * supplies the listener and the starting point, and recycleBitmap frees the bitmap once the view
 * is done.
 */
package com.cylazo.dionote.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cylazo.dionote.R;

import unnamed.PenEventListener;

public class ColorPickerView extends View {
	private final static int strokeColor = Color.rgb(255, 255, 255);
	private final static int defaultColor = Color.rgb(255, 255, 255);

	private Context context;
	private Paint strokePaint;
	private Paint fillPaint;
	
	/**
	 * Marker position in view pixels; 20,50 matches the default offsets that ColorSelectView
	 * stores for the picker.
	 */
	private float touchX = 20, touchY = 50;
	private int pickedColor = defaultColor;
	private PenEventListener colorChangeListener;

	private LinearLayout userColorLayout;	
	private Bitmap pickerBitmap = null;

	public ColorPickerView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	private void initPaints() {
		// Decoded once per instance; onDraw samples its pixels in view coordinates, so the bitmap
		// must be at least as large as the view.
		pickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inktextedit_panel_stroke_color_picker);
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeWidth(2);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // A new press tells the listener to reset before the redraw reports the new color.
            if ( this.colorChangeListener != null) {               
                this.colorChangeListener.onReset();
            }
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clamps the marker into the view so getPixel stays in range: an x of -3 becomes 0, and an
		// x equal to the width becomes width - 1.
		if ( touchX <= 0 || touchY <= 0 || touchX >= getWidth() || touchY >= getHeight() ) {
			if ( getWidth() <= touchX ) {
				touchX = getWidth() - 1;
			}
			if ( 0 >= touchX ) {
				touchX = 0;
			}
			if ( getHeight() <= touchY ) {
				touchY = getHeight() - 1;
			}
			if ( 0 >= touchY ) {
				touchY = 0;
			}
		}
		
		canvas.drawBitmap(pickerBitmap, 0, 0, null);
		
		// The color is read on every draw, so any redraw, not only a touch, reports a color to the
		// listener.
		pickedColor = pickerBitmap.getPixel((int)touchX, (int)touchY); 
		fillPaint.setColor(pickedColor);
		// Outer ring in the fixed stroke color, with the sampled color filled inside it.
		canvas.drawCircle(touchX, touchY, 8, strokePaint);
		canvas.drawCircle(touchX, touchY, 5, fillPaint);
		if (colorChangeListener != null) {
			this.colorChangeListener.onPenEvent(pickedColor, touchX, touchY);
		}

	}
	
	
	@Override
	public void destroyDrawingCache() 
	{  	
	    super.destroyDrawingCache();	
	}
	
	/**
	 * Sets the listener and start point without invalidating; they take effect on the next draw,
	 * which reports the color at that point.
	 */
	public void setInitialValue(PenEventListener colorChangeListener, float x, float y) {
		this.colorChangeListener = colorChangeListener;
		this.touchX = x;
		this.touchY = y;
	}
	
	public void setOnColorPickerChangeListener(
			PenEventListener colorChangeListener) {
		this.colorChangeListener = colorChangeListener;
	}
	
	public void setUserColor(LinearLayout userColorLayout) {
		this.userColorLayout = userColorLayout;
	}
	
	public void setPoint(float x, float y) {
		this.touchX = x;
		this.touchY = y;
	}
	
	/**
	 * Afterwards pickerBitmap is null and onDraw reads it, so call this only once the view will
	 * not draw again.
	 */
	public final void recycleBitmap() {
		if (pickerBitmap != null) {
			if (pickerBitmap.isRecycled() == false) {
				pickerBitmap.recycle();
			}
			pickerBitmap = null;
		}
	}
}
