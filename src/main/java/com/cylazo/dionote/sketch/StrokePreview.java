/*
 * Draws a sample stroke for the current pen. onSizeChanged lays out a horizontal row of points,
 * and each onDraw asks a DizzyView to render those points with the current PenSettingInfo into a
 * bitmap, draws it, and puts the pen type icon at the bottom right. setCanvas must supply the
 * DizzyView, and setPenSettingInfo the settings, before the first draw. setPenType should run
 * before layout because the icon's width sets where the row of points ends.
 */
package com.cylazo.dionote.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.cylazo.diodraw.DizzyView;
import com.cylazo.diodraw.PenSettingInfo;
import com.cylazo.dionote.R;

import java.util.ArrayList;

import unnamed.PenPreferences;

public class StrokePreview extends View {

	/**
	 * Display density factor that turns this view's dp distances into pixels.
	 */
	float density;
	private Rect previewRect;
	private DizzyView dizzyView;
	private PenSettingInfo penSettingInfo;
	private Drawable penIcon;
	
	private float startX = 0.0f;
	private float startY = 0.0f;
	
	private int penType = 0;
	private Context context;
	
	/**
	 * Stroke points built in onSizeChanged and rendered in onDraw.
	 */
	ArrayList points = new ArrayList();

	public StrokePreview(Context context) {
		super(context);
		this.context = context;
		initMetrics();
	}

	public StrokePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMetrics();
	}

	public StrokePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initMetrics();
	}
	
	private void initMetrics() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		
		// The stroke starts 35 dp in and 20 dp down; at density 2 that is 70,40 px.
		startX = 35.0f * density;
		startY = 20.0f * density;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int padding = 5;
		int dest_x = 0;
		int dest_y = 0;
		
		if ( penIcon != null ) {
			// The icon sits at the bottom of previewRect, 5 px in from its right edge.
			dest_x = previewRect.right - (penIcon.getIntrinsicWidth()+padding);
			dest_y = previewRect.bottom - penIcon.getIntrinsicHeight();
		}
		
		PointF[] pointF = (PointF[]) points.toArray(new PointF[points.size()]);
		
		// A new bitmap of previewRect.right by previewRect.bottom pixels is rendered on every draw
		// and recycled after drawing, so none is kept between frames.
		Bitmap bg_pen = dizzyView.getPreview(penSettingInfo, pointF, previewRect.right, previewRect.bottom);
		canvas.drawBitmap(bg_pen, 0,  0,  null);
		
		if ( penIcon != null ) {
			penIcon.setBounds(dest_x, dest_y, dest_x + penIcon.getIntrinsicWidth(), dest_y + penIcon.getIntrinsicHeight());
			penIcon.draw(canvas);
		}
		
		if ( bg_pen != null && bg_pen.isRecycled() == false ) {
			bg_pen.recycle();
		}
	}

	public void setPenSettingInfo(PenPreferences pref_pen, int penType) {
		// Reuses the DizzyView's own settings object, overwrites type, alpha, width and color for
		// the chosen pen, and pushes it back.
		penSettingInfo = dizzyView.getPenSettingInfo();
		
		penSettingInfo.setPenType(penType);
		penSettingInfo.setPenAlpha(pref_pen.getPenAlpha());
		if (penType == 3) {
			penSettingInfo.setPenWidth(pref_pen.getPencilPenWidth());
			penSettingInfo.setPenColor(pref_pen.getPencilPenColor());	
		} else if (penType == 2) {
			penSettingInfo.setPenWidth(pref_pen.getMarkerPenWidth());
			penSettingInfo.setPenColor(pref_pen.getMarkerPenColor());	
		} else {
			penSettingInfo.setPenWidth(pref_pen.getSolidPenWidth());
			penSettingInfo.setPenColor(pref_pen.getSolidPenColor());	
		}
		
		dizzyView.setPenSettingInfo(penSettingInfo);
		
		// For the marker, the alpha color the DizzyView derives is read back and stored in the
		// preferences.
		if ( penType == 2 ) {
			penSettingInfo = dizzyView.getPenSettingInfo();
			pref_pen.setPenAlphaColor(penSettingInfo.getPenAlphaColor());
		}
		
		invalidate();

	}
	
	public final void setPenType(int penType) {
		this.penType = penType;
		// Each pen type has its own icon, and the icon's width decides where the stroke ends.
		if (penType == 3) {
			penIcon = null;
			penIcon = getResources().getDrawable(R.drawable.pen_type_pencil);
		} else if (penType == 2) {
			penIcon = null;
			penIcon = getResources().getDrawable(R.drawable.pen_type_marker);
		} else {
			penIcon = null;
			penIcon = getResources().getDrawable(R.drawable.pen_type_normal);
		}
		invalidate();
	}
	
	public void setCanvas(DizzyView dizzyView) {
		this.dizzyView = dizzyView;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The rectangle's right and bottom are the view size minus both paddings on that axis.
		float paddingWidth = getPaddingLeft() + getPaddingRight();
		float paddingHeight = getPaddingTop() + getPaddingBottom();
		previewRect = new Rect(getPaddingLeft(), getPaddingTop(),
				(int) (w - paddingWidth), (int) (h - paddingHeight));
		
		int width = getWidth();
		
		// With no icon, limitWidth stays 0, so the first point after the start ends the stroke.
		int limitWidth = 0;
		if ( penIcon != null ) {
			limitWidth = previewRect.right - (penIcon.getIntrinsicWidth()+5);
		}
		
		
		
		points.clear();
		// offsetX is an int, so the compound add truncates: at density 1.5 the step is 18.75 and
		// the offsets run 0, 18, 36.
		for ( int offsetX = 0; offsetX < width; offsetX += 12.5 * density ) {

			if (offsetX == 0) {
				points.add(new PointF(startX + offsetX, startY));
			}else {
				// The marker stops one step earlier, when the next step would reach limitWidth,
				// while the other pens stop once the current point reaches it. In both cases two
				// closing points 4 and 5 dp past limitWidth finish the stroke.
				if ( penType == 2) {
					if ( startX + offsetX + (12.5*density) >= limitWidth ){
						points.add(new PointF(limitWidth+(4f*density), startY));
						points.add(new PointF(limitWidth+(5f*density), startY));
						break;
					}else{
						points.add(new PointF(startX + offsetX, startY));
					}
				}else{
					if ( startX + offsetX >= limitWidth ) {
						points.add(new PointF(limitWidth+(4f*density), startY));
						points.add(new PointF(limitWidth+(5f*density), startY));
						break;
					}else{
						points.add(new PointF(startX + offsetX, startY));
					}
				}
				
			}
		}
	}
	
	
}
