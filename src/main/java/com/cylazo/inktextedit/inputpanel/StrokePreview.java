/*
 * Draws a preview of the current pen: a fixed handwriting sample on the left and a fixed cubic
 * curve to its right, both in the current color. initPaths smooths the sample's raw points into
 * one Path once, at construction. Each onDraw scales that path by strokeScale and centers it
 * within the left labelWidth pixels. It then scales the curve by screen density and centers it in
 * the space between labelWidth + 5 and the right edge. setColor and setPenWidth trigger a redraw,
 * while setRate only stores values for the next draw.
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

public class StrokePreview extends View
{
	/**
	 * Sample stroke as alternating x,y pairs in raw input units; the first pair starts the path
	 * and the last pair ends it.
	 */
	int[] points =
	{
		374, 178, 362, 173, 352, 175, 341, 181,
		331, 186, 317, 194, 304, 205, 292, 216,
		283, 226, 274, 237, 266, 249, 258, 260, 
		252, 271, 247, 282, 243, 296, 241, 310,
		241, 325, 244, 337, 251, 348, 261, 358, 
		276, 365, 286, 366, 296, 365, 310, 358,
		320, 351, 332, 341, 342, 330, 348, 319, 
		354, 308, 358, 296, 361, 285, 362, 275,
		362, 262, 362, 251, 364, 238, 364, 226, 
		364, 216, 362, 205, 361, 192, 361, 181, 
		359, 171,
		357, 181, 357, 191, 358, 203, 360, 215, 
		363, 227, 366, 238, 368, 250, 372, 262, 
		375, 272, 378, 282, 383, 295, 388, 307, 
		396, 317, 406, 326, 416, 330, 426, 333, 
		430, 331
	};
	
	/**
	 * strokeScale shrinks the sample for display and also sets the default pen width; penDivisor
	 * thins only the sample's stroke, not the curve's.
	 */
	float strokeScale = 0.08f;
	float penDivisor = 1;
	/**
	 * Placeholder until initDensity reads the real display density.
	 */
	float density = 2;
	
	static private final int LIGHT_GRAY = Color.rgb(240, 240, 240);
	
	static private final int BLACK = Color.rgb(0, 0, 0);
	static private final int WHITE = Color.rgb(255, 255, 255);

	/**
	 * Pixel width of the left area the sample is centered in; initDensity sets it to density ×
	 * 72.5, e.g. 145 at density 2.
	 */
	private int labelWidth = 145;
	
	private Paint paint;
	private Path smoothPath;
	private Path scaledPath;
	private Path curvePath;
	
	private int color;
	private Matrix strokeMatrix = new Matrix();
	private Matrix curveMatrix = new Matrix();
	
	private Context context;
	
	private float penWidth = 2;
	private int offsetX = 0;
	private int offsetY = 0;
	
	public StrokePreview(Context context)
	{
		super(context);
		this.context = context;
		initPaths();
		initDensity();
	}
	
	public StrokePreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initPaths();
		initDensity();
	}
	
	public StrokePreview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initPaths();
		initDensity();
	}
	
	private void initPaths()
	{
		// Runs before the paint exists, so these setters only store fields, which the paint copies
		// below; the default width is 12 × 0.08 = 0.96.
		setPenWidth(12 * strokeScale);
		setColor(BLACK);
		
		// Make the smooth path.
		
		
		float minX = Integer.MAX_VALUE;
		float maxX = -Integer.MAX_VALUE;
		
		for (int i = 0; i < points.length; i += 2)
		{
			minX = Math.min(minX, points[i]);
			maxX = Math.max(maxX, points[i]);
		}
		
		smoothPath = new Path();
		smoothPath.reset();
		
		int numPoints = points.length;
		
		int curX = points[0];
		int curY = points[1];

		smoothPath.moveTo(curX, curY);
		
		float x1 = curX;
		float y1 = curY;
		
		// Each kept point becomes a quadratic control point, and the segment ends midway to the
		// next kept point, e.g. (374,178) then (362,173) gives quadTo(374,178, 368,175.5); a point
		// within 4 units of the last kept one on both axes is dropped.
		for (int i = 2; i < numPoints-1; i += 2)
		{	
			int x2 = points[i];
			int y2 = points[i+1];
			
			float distX = Math.abs(x2 - x1);
			float distY = Math.abs(y2 - y1);
			
			// Skip points closer than 4 units to the last control point
			if (distX >= 4 || distY >= 4)
			{
				smoothPath.quadTo(x1, y1, (x2+x1)/2, (y2+y1)/2);
				x1 = x2;
				y1 = y2;
			}
		}
	
		// The midpoint segments stop short of the final point, so a straight line closes the
		// stroke at its true end.
		int x2 = points[numPoints-2];
		int y2 = points[numPoints-1];

		smoothPath.lineTo(x2, y2);

		scaledPath = new Path();
		curvePath = new Path();
		
		// initialize the paint
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(penWidth);
	}
	
	private void initDensity()
	{
		density = context.getResources().getDisplayMetrics().density;
		labelWidth = (int) (density * 72.5f);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.setColor(color);

		int w = labelWidth;
		int h = getBottom() - getTop();
		
		RectF bounds = new RectF();

		// The scaled copy is rebuilt from smoothPath on every draw, so a new strokeScale from
		// setRate takes effect without redoing the smoothing.
		strokeMatrix.setScale(strokeScale, strokeScale);

		scaledPath.reset();
		scaledPath.addPath(smoothPath, strokeMatrix);
		scaledPath.computeBounds(bounds, false);
		
		// Moves the path's left edge to 0, then centers it at w/2 + 3, e.g. w = 145, bounds left
		// 19 and width 15 give tx = 72 − 7.5 − 19 + 3 = 48.5, spanning 67.5 to 82.5.
		float tx = (w / 2) - bounds.width() / 2 - bounds.left + 3;
		float ty = (h / 2) - bounds.height() / 2 - bounds.top;
		
		scaledPath.offset(tx, ty);
		
		// The sample's stroke is scaled the same way as its geometry and then divided by
		// penDivisor.
		paint.setStrokeWidth(penWidth * strokeScale / penDivisor);
		canvas.drawPath(scaledPath, paint);

		// cx is the curve area's left edge, 5 pixels past the label, and cy holds the width from
		// there to the right edge.
		int cx = labelWidth + 5;
		int cy = this.getRight() - this.getLeft() - cx;
		int ch = this.getBottom() - this.getTop();
		
		// At density 2 the curve keeps its literal coordinates; at density 3 it is 1.5 times
		// larger.
		curveMatrix.setScale((float) (density / 2.0), (float) (density / 2.0));
		Path curvePathTemp = new Path();
		curvePathTemp.moveTo(0, 80);
		curvePathTemp.cubicTo(50, 30, 150, 80, 210, 45);
		
		curvePath.reset();
		curvePath.addPath(curvePathTemp, curveMatrix);
		
		curvePath.computeBounds(bounds, false);
		
		// Same centering as the sample, but within the width cy and shifted right by cx.
		tx = (cy / 2) - bounds.width() / 2 - bounds.left + cx;
		ty = (ch / 2) - bounds.height() / 2 - bounds.top;
		
		curvePath.offset(tx, ty);

		paint.setStrokeWidth(penWidth);
		
		canvas.drawPath(curvePath, paint);
	}
	
	/**
	 * Stores values the next onDraw reads; unlike the other setters it doesn't call invalidate.
	 */
	public void setRate(float strokeScale, float penDivisor) {
		this.strokeScale = strokeScale;
		this.penDivisor = penDivisor;
	}
		
	
	public void setColor(int col)
	{
		this.color = col;
		invalidate();
	}
	
	public void setPenWidth(float width)
	{
		this.penWidth = width;
		invalidate();
	}

	public void setOffSet(int offX, int offY) {
		this.offsetX = offX;
		this.offsetY = offY;
	}
}
