/*
 * Draws one fixed cubic curve in the current color and pen width, centered across the view's full
 * width and height. The curve's coordinates are scaled by density / 2, so it keeps its literal
 * size at density 2. setColor and setPenWidth store their value and request a redraw, and each
 * onDraw rebuilds the curve from scratch.
 */
package com.cylazo.inktextedit.inputpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class StrokePreviewLine extends View {

	/**
	 * strokeScale is read only at construction, to derive the default pen width of 12 × 0.08 =
	 * 0.96.
	 */
	float strokeScale = 0.08f;
	float penDivisor = 1;
	float density = 2;

	static private final int LIGHT_GRAY = Color.rgb(240, 240, 240);
	static private final int BLACK = Color.rgb(0, 0, 0);
	static private final int WHITE = Color.rgb(255, 255, 255);
	private int previewWidth = 145;
	private Paint paint;
	private Path basePath;	
	private Path curvePath;
	private int color;
	private Matrix matrix = new Matrix();
	private Matrix scaleMatrix = new Matrix();
	private Context context;
	private float penWidth = 2;
	private int offsetX = 0;
	private int offsetY = 0;

	public StrokePreviewLine(Context context) {
		super(context);
		this.context = context;
		initPaint();
		initDensity();
	}

	public StrokePreviewLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
		initDensity();
	}

	public StrokePreviewLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
		initDensity();
	}

	private void initPaint() {
		// The setters run before the paint exists and only store fields, which the paint copies
		// below.
		setPenWidth(12 * strokeScale);
		setColor(BLACK);

		basePath = new Path();
		curvePath = new Path();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(penWidth);
	}

	private void initDensity() {
		// The density read here sets the curve's scale in onDraw.
		density = context.getResources().getDisplayMetrics().density;
		previewWidth = (int) (density * 72.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(color);

		// cx is 0, so the curve is centered across the whole width, which cy holds.
		int cx = 0;
		int cy = this.getRight() - this.getLeft() - cx;
		int ch = this.getBottom() - this.getTop();

		scaleMatrix.setScale((float) (density / 2.0),
				(float) (density / 2.0));
		Path curvePathTemp = new Path();
		curvePathTemp.moveTo(0, 80);
		curvePathTemp.cubicTo(30, 40, 90, 100, 120, 65);

		curvePath.reset();
		curvePath.addPath(curvePathTemp, scaleMatrix);

		RectF bounds = new RectF();
		// The path's control-point bounds, e.g. x 0 to 120 and y 40 to 100 at density 2.
		curvePath.computeBounds(bounds, false);

		// With those bounds and a 300 × 100 view, tx = 150 − 60 − 0 = 90 and ty = 50 − 30 − 40 =
		// −20, so the curve spans x 90 to 210 and y 20 to 80.
		float tx = (cy / 2) - bounds.width() / 2 - bounds.left + cx;
		float ty = (ch / 2) - bounds.height() / 2 - bounds.top;

		curvePath.offset(tx, ty);

		// The curve uses penWidth unscaled.
		paint.setStrokeWidth(penWidth);

		canvas.drawPath(curvePath, paint);
	}

	public void setRate(float strokeScale, float penDivisor) {
		this.strokeScale = strokeScale;
		this.penDivisor = penDivisor;
	}

	public void setColor(int col) {
		this.color = col;
		invalidate();
	}

	public final int getColor() {
		return color;
	}
	
	public void setPenWidth(float width) {
		this.penWidth = width;
		invalidate();
	}

	public void setOffSet(int offX, int offY) {
		this.offsetX = offX;
		this.offsetY = offY;
	}
}
