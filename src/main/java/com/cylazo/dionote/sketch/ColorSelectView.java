/*
 * Draws a row of eight color cells, seven presets plus a last user color slot, marks the selected
 * cell with an icon, and reports the selected color to a PenSizeInterface on every redraw. The
 * selected index, user color and picker offsets are kept in one of three SharedPreferences files
 * chosen by the pen type, which is first read from "Sketch_PenSetting". State is loaded on
 * construction, on window focus and on state restore, and saved on each redraw that has a
 * listener. setInitialValue links a ColorPickerView, giving it a ColorSelectCallback and the
 * stored offsets as its start point.
 */
package com.cylazo.dionote.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.R;

import java.util.ArrayList;

import unnamed.ColorSelectCallback;
import unnamed.PenEventListener;
import unnamed.PenSizeInterface;

public class ColorSelectView extends View {
	private final static int defaultUserColor = Color.rgb(55, 55, 55);
	private final static int borderColor = Color.rgb(7, 5, 8);
	private final static Float defaultOffsetX = 20f;
	private final static Float defaultOffsetY = 50f;
	private final static int selectionColor = Color.rgb(15, 105, 240);
	
	/**
	 * Indices 0 to 6 are fixed presets and index 7 is the user color slot; the array is static, so
	 * a write to that slot is seen by every instance.
	 */
	private final static int[] palette = { Color.rgb(240, 30, 35),
			Color.rgb(255, 160, 00), Color.rgb(115, 200, 05),
			Color.rgb(00, 170, 240), Color.rgb(30, 00, 200),
			Color.rgb(175, 175, 175), Color.rgb(0, 0, 0), defaultUserColor };
	
	private Context context;
	private Paint borderPaint;
	private Paint fillPaint;
	
	private Paint selectionPaint;
	private RectF boundsRect;
	private ArrayList<RectF> cellRects = new ArrayList<RectF>();
	private Drawable pickerIcon;
	
	/**
	 * Start position for the linked ColorPickerView's marker, persisted with the selection.
	 */
	private Float offsetX = defaultOffsetX;
	private Float offsetY = defaultOffsetY;
	private int selectedIndex = 0;
	
    private ColorPickerView pickerView;
	private PenSizeInterface colorSelectListener;
	
	/**
	 * 3 selects the pencil preferences file, 2 the marker file, and any other value the third
	 * file.
	 */
	private int penType = 0;	

	public ColorSelectView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public ColorSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public ColorSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	public static void setOffsetX(ColorSelectView view, Float newOffsetX) {
		view.offsetX = newOffsetX;
	}

	public static void setOffsetY(ColorSelectView view, Float newOffsetY) {
		view.offsetY = newOffsetY;
	}

	/**
	 * Index 7 is the user color slot.
	 */
	public static void selectUserColor(ColorSelectView view) {
		view.selectedIndex = 7;
	}

	private void initialize() {
		pickerIcon = getResources().getDrawable(R.drawable.inktextedit_panel_ico_colorpicker_sel);
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setStyle(Paint.Style.FILL);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);

		selectionPaint = new Paint();
		selectionPaint.setAntiAlias(true);
		selectionPaint.setDither(true);
		selectionPaint.setStrokeWidth(3);
		selectionPaint.setColor(selectionColor);
		selectionPaint.setStyle(Paint.Style.STROKE);
		
		// The pen type is read before loadSettings because it decides which preferences file is
		// loaded.
		SharedPreferences pref = context.getSharedPreferences("Sketch_PenSetting", Activity.MODE_PRIVATE);
		this.penType = pref.getInt("PenType", 0);
		loadSettings();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Integer division: an inner width of 405 split into eight cells gives 50 each, and the 5
		// leftover pixels go to the last cell.
		float cellWidth = (getWidth() - (getPaddingLeft() + getPaddingRight())) / palette.length;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		
		// Covers the padded area and is outlined after the cells in onDraw.
		boundsRect = new RectF(left, top, 
				left + getWidth() - (getPaddingLeft() + getPaddingRight()),
				top + getHeight() - (getPaddingTop() + getPaddingBottom()));
		
		cellRects.clear();
		for (int i = 0; i < palette.length; i++) {
			RectF cellRect = null;
			if (i == palette.length - 1) {
				// the last cell stretches to the right edge of the view
				cellRect = new RectF(left, top, getWidth() - left + left, 
						getHeight() - (getPaddingTop() + getPaddingBottom()));					
			} else {
				cellRect = new RectF(left, top, left + cellWidth, 
						getHeight() - (getPaddingTop() + getPaddingBottom()));				
			}
			cellRects.add(cellRect);
			left += cellWidth;
		}
	}

	public void setInitialValue(PenSizeInterface colorSelectChangeListener,	ColorPickerView colorPickerView, int inputColor) {
		pickerView = colorPickerView;
		if (pickerView != null) { 
			// The picker gets the shared pickerListener and the stored offsets as its starting
			// marker position.
			pickerView.setInitialValue(pickerListener, offsetX, offsetY);		
		}		
		this.colorSelectListener = colorSelectChangeListener;

			// Scans presets 0 to 6, and a match selects that index and stops. With no match the
			// loop reaches index 7 and stores inputColor there, leaving selectedIndex unchanged:
			// black selects 6, while an unlisted color only replaces the user slot.
			for (int i=0; i<palette.length; i++) {
				if (i == palette.length - 1) {
					palette[i] = inputColor;
					break;
				} else {
					if (palette[i] == inputColor) {
						selectedIndex = i;
						break;
					}
				}
			}
		
	}

	public final void setColorForPen(int inputColor, int inPenType) {
		this.penType = inPenType;
		// Loads the new pen type's file first, so the offsets passed to the picker and the stored
		// index belong to that pen before the color match runs.
		loadSettings();
		
		if (pickerView != null) {
			pickerView.setPoint(offsetX, offsetY);
		}		
		
		for (int i = 0; i < palette.length; i++) {
			if (i == palette.length - 1) {
				palette[i] = inputColor;
				break;
			} else {
				if (palette[i] == inputColor) {
					selectedIndex = i;
					break;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float downX = ev.getX();
		float downY = ev.getY();

		// Only touches within the cells' height count. Cells include their left edge and exclude
		// their right edge, except the last, which includes both. A touch beyond all cells keeps
		// the current selection.
		if (cellRects.get(0).top <= downY && cellRects.get(0).bottom >= downY) {
			if (cellRects.get(0).left <= downX && cellRects.get(0).right > downX) {
					selectedIndex = 0;
			} else if (cellRects.get(1).left <= downX && cellRects.get(1).right > downX) {
					selectedIndex = 1;
			} else if (cellRects.get(2).left <= downX && cellRects.get(2).right > downX) {
					selectedIndex = 2;
			} else if (cellRects.get(3).left <= downX && cellRects.get(3).right > downX) {
					selectedIndex = 3;
			} else if (cellRects.get(4).left <= downX && cellRects.get(4).right > downX) {
					selectedIndex = 4;
			} else if (cellRects.get(5).left <= downX && cellRects.get(5).right > downX) {
					selectedIndex = 5;
			} else if (cellRects.get(6).left <= downX && cellRects.get(6).right > downX) {
					selectedIndex = 6;

			} else if (cellRects.get(7).left <= downX && cellRects.get(7).right >= downX) {
					selectedIndex = 7;
			}

			// Any touch in the row redraws, and the redraw notifies the listener and saves.
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < palette.length; i++) {
			fillPaint.setColor(palette[i]);
			canvas.drawRect(cellRects.get(i), fillPaint);

			if (selectedIndex == i) {
				RectF bound = new RectF(cellRects.get(i).left + 2, cellRects.get(i).top + 2, 
						cellRects.get(i).right - 2, cellRects.get(i).bottom - 2);
				if ( pickerIcon != null ) {
					// The icon is centred on the selected cell inset by 2 px; for a cell spanning
					// x 0 to 50 the centre is x 25.
					float position_left = bound.left + (bound.right - bound.left) / 2;
					float position_top = bound.top + (bound.bottom - bound.top) / 2;
					pickerIcon.setBounds((int)position_left - pickerIcon.getIntrinsicWidth()/2, 
							(int)position_top - pickerIcon.getIntrinsicHeight()/2,
							(int)position_left + pickerIcon.getIntrinsicWidth()/2,
							(int)position_top + pickerIcon.getIntrinsicHeight()/2);
					pickerIcon.draw(canvas);
				}
			}
		}
		canvas.drawRect(boundsRect, borderPaint);

		// Every redraw reports palette[selectedIndex] and persists the state, but only while a
		// listener is set.
		if (colorSelectListener != null) {
			this.colorSelectListener.onColorSelected(palette[selectedIndex]);
			saveSettings();
		}
	}

	public void setOnColorSelectChangeListener(PenSizeInterface colorSelectChangeListener) {
		this.colorSelectListener = colorSelectChangeListener;
	}

	/**
	 * Stores the new user color and the offsets at once, but not the index; the following redraw
	 * saves everything if a listener is set.
	 */
	public void setUserColor(int color) {
		palette[7] = color;
		SharedPreferences pref = null;
		
		if (penType == 3) {
			pref = context.getSharedPreferences("Colorselect_pencil", Activity.MODE_PRIVATE);		
		} else if (penType == 2) {
			pref = context.getSharedPreferences("Colorselect_marker", Activity.MODE_PRIVATE);
		} else {
			pref = context.getSharedPreferences("Colorselect_Sloid", Activity.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putInt("usercolor", color);
		editor.putFloat("offsetX", offsetX);
		editor.putFloat("offsety", offsetY);
		editor.commit();
		invalidate();
	}
	
	/**
	 * Writes the same keys loadSettings reads, including the lowercase "offsety".
	 */
	private void saveSettings() {
		SharedPreferences pref = null;
		 
		if (penType == 3) {
			pref = context.getSharedPreferences("Colorselect_pencil", Activity.MODE_PRIVATE);
		} else if (penType == 2) {
			pref = context.getSharedPreferences("Colorselect_marker", Activity.MODE_PRIVATE);
		} else {
			pref = context.getSharedPreferences("Colorselect_Sloid", Activity.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("index", selectedIndex);
		editor.putInt("usercolor", palette[7]);
		editor.putFloat("offsetX", offsetX);
		editor.putFloat("offsety", offsetY);
		editor.commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reloads whenever the window regains focus, so values stored for this pen type elsewhere
		// show up.
		if (hasFocus)	{
			loadSettings();	
		}

		super.onWindowFocusChanged(hasFocus);
	}

	private void loadSettings() {
		SharedPreferences pref = null;
		if (penType == 3) {
			pref = context.getSharedPreferences("Colorselect_pencil", Activity.MODE_PRIVATE);
		} else if (penType == 2) {
			pref = context.getSharedPreferences("Colorselect_marker", Activity.MODE_PRIVATE);
		} else {
			pref = context.getSharedPreferences("Colorselect_Sloid", Activity.MODE_PRIVATE);
		}
		
		// Missing keys fall back to index 0, the 20,50 offsets and the default user color.
		selectedIndex = pref.getInt("index", 0);
		offsetX = pref.getFloat("offsetX", defaultOffsetX);
		offsetY = pref.getFloat("offsety", defaultOffsetY);
		palette[7] = pref.getInt("usercolor", defaultUserColor);
		invalidate();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Preferences are written here, and onRestoreInstanceState reloads from them rather than
		// from the Parcelable.
		saveSettings();
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		loadSettings();
	}

	/**
	 * Passed to the ColorPickerView in setInitialValue so that picker events reach this view
	 * through ColorSelectCallback.
	 */
	private PenEventListener pickerListener = new ColorSelectCallback(this);
	
	/**
	 * Same matching as setInitialValue, but it leaves the picker and listener alone and requests
	 * no redraw.
	 */
	public void setColor(int color) {
			
			for (int i=0; i<palette.length; i++) {
				if (i == palette.length - 1) {
					palette[i] = color;
					break;
				} else {
					if (palette[i] == color) {
						selectedIndex = i;
						break;
					}
				}
			}
	}
}
