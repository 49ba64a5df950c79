/*
 * Captures handwriting on an Android View, turns touch samples into InkStroke point lists, and
 * passes them to the edit view's InkInputConnection. Touch input flows from onTouchEvent through
 * beginStroke, addStrokePoint and handleMoveEvent into commitPoint, which tidies the finished
 * stroke, updates the left margin, may hand off earlier strokes through sendStrokeBatch, and ends
 * in sendStrokes. Drawing is done by a SketchCanvas that paints into panelBitmap, which onDraw
 * copies at panelOffsetX over two guide lines. Sliding is timed by Runnables posted on handler or
 * run on daemon threads, plus message 0x101 on messageHandler, and the static accessors let those
 * helper objects read and change private state. Pen color, width, timings and sliding settings
 * live in a SharedPreferences file named from the package name plus prefsName.
 */
package com.cylazo.inktextedit.inputpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylazo.inktextedit.editview.InkTextEdit;
import com.cylazo.inktextedit.editview.InkTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.SketchCanvas;
import unnamed.InkStroke;
import unnamed.InkInputConnection;
import unnamed.PanelUpdateTask;
import unnamed.InputPanelHandler;
import unnamed.PostColorRunnable;
import unnamed.ScrollCheckTask;
import unnamed.HideTask;
import unnamed.PostLayoutTask;
import unnamed.ScrollStepTask;
import unnamed.UpdateTask;
import unnamed.PostTask;
import unnamed.ScrollBackTask;
import unnamed.InputPanelListener;

public class InputPanel extends View {

	/**
	 * Appended to the package name to form the SharedPreferences file name used by every read and
	 * write in this class.
	 */
	private static String prefsName = "InkPanel";

	/**
	 * Keys inside that preferences file; the pen and sliding keys are written by
	 * onSaveInstanceState and read back by onRestoreInstanceState.
	 */
	private static String penColorKey = "PenColor";
	private static String penWidthKey = "PenWidth";
	private static String slidingDistanceKey = "SlidingDistance";
	private static String autoSlidingDelayKey = "AutoSlidingDelay";

	private static String autoSlidingDxKey = "AutoSlidingDx";
	private static String sensingSlidingDelayKey = "SensingSlidingDelay";

	private static String sensingSlidingDxKey = "SensingSlidingDx";
	private static String isSlidingPanelKey = "IsSlidingPanel";
	private static String isAutoSlidingOnKey = "IsAutoSlidingOn";

	private static String isFirstMarginKey = "IsFirstMargin";
	private static String isShowInputPanelKey = "IsShowInputPanel";
	private static String isSoftInputModeKey = "IsSoftInputMode";
	private static String softInputWasShownKey = "SoftInputwasShown";

	private static String confirmTimeKey = "ConfirmTime";
	private static String penWidthValueKey = "PenWidthValue";

	/**
	 * Color of the two horizontal guide lines drawn by onDraw.
	 */
	private static final int bgColor;

	private static final int lineColorA;
	private static final int lineColorB;

	/**
	 * Raw list of InkStroke; the last element is the stroke currently being drawn, and sendStrokes
	 * sends the whole list each time.
	 */
	private ArrayList strokes;

	private Paint strokePaint;

	private Context context;

	private Path strokePath;

	/**
	 * Last point appended to strokePath, used as the control point of the next quadratic segment.
	 */
	private float lastX;

	private float lastY;

	/**
	 * Set to 0 whenever the renderer is reset and lowered by the number of strokes dropped in
	 * sendStrokeBatch.
	 */
	private int pendingOffset;

	Matrix matrix;

	/**
	 * Stroke being built; it joins strokes only once addStrokePoint records its first point.
	 */
	private InkStroke currentStroke;

	InkTextEdit editView;

	/**
	 * Delay in milliseconds before message 0x101 is sent and before autoSlideTask runs after a
	 * lift; defaults to 600.
	 */
	private int confirmTime;

	/**
	 * Covers the whole view (0, 0, w, h) after onSizeChanged; points outside it are not stored in
	 * strokes.
	 */
	private Rect panelRect;

	/**
	 * Set whenever a point is recorded and cleared by beginStroke; commitPoint calls sendStrokes
	 * only while it is true.
	 */
	private boolean strokeDirty;

	/**
	 * Full pen width in pixels; the renderer is always given half of it.
	 */
	private float penWidth;

	private int penColor;

	private Matrix transform;

	private Handler handler;
	/**
	 * Delay used by scheduleAutoSlide; setAutoSliding switches it between autoSlidingDelay and
	 * sensingSlidingDelay.
	 */
	private int slideDelay;
	private int autoSlidingDelay;
	private int sensingSlidingDelay;

	/**
	 * Horizontal step that shiftStrokes adds to every point; negative values move ink left.
	 */
	private int slidingDx;

	private int sensingSlidingDx;

	private int autoSlidingDx;

	private float slidingDistance;

	private boolean slidePending;

	private boolean isAutoSlidingOn;

	/**
	 * Set to true when a stroke is lifted and back to false on a new touch while auto sliding.
	 */
	private boolean released;

	private boolean isFirstMargin;

	private boolean inputPanelVisible;


	private InputPanelLayout layout;

	/**
	 * Leftmost ink x passed to commitStrokes; it starts at the view width so Math.min can shrink
	 * it, and -2 marks that a batch was just sent.
	 */
	private int leftMargin;

	/**
	 * strokeLeft tracks the leftmost x of ink under auto sliding and slideOffset sums the shifts
	 * applied so far.
	 */
	private int strokeLeft;
	private int slideOffset;
	private float slideWidth;
	private int slideThreshold;

	private Bitmap panelBitmap;

	/**
	 * A value of -1 means no size has been reported yet, and refreshBitmap then frees the bitmap
	 * instead of building one.
	 */
	private float viewWidth;
	private float viewHeight;

	/**
	 * Shared scratch rectangle for path bounds, reused by every panel instance.
	 */
	private static final RectF tempBounds;
	/**
	 * X position at which panelBitmap is drawn; refreshBitmap puts it back to 0.
	 */
	private int panelOffsetX;
	private int autoLineOffset;
	/**
	 * Rightmost x seen, truncated to short; -1 at start and reset to 1 by clearStrokes and
	 * shiftStrokes.
	 */
	private int maxX;
	/**
	 * someIndex is the first stroke found after a wide gap by shiftStrokes, or -1 for none; someX
	 * holds that gap's width.
	 */
	private int someIndex;
	private int someX;
	private InputPanelListener listener;
	/**
	 * When true, the next initRenderer allocates a new bitmap and renderer even if the old bitmap
	 * is still usable.
	 */
	private boolean bitmapResetNeeded;
	private SketchCanvas inkRenderer;
	/**
	 * Makes the lift logic run once per gesture and makes moves after a lift be ignored.
	 */
	private boolean upHandled;
	/**
	 * Each task is built with this panel; some are posted on handler, others run on daemon threads
	 * started by the static start methods.
	 */
	private Runnable autoSlideTask;
	private Runnable backgroundTask;
	private Runnable idleTask;
	private Runnable slideStartTask;
	private Runnable releaseThreadTask;
	private Runnable releaseCheckTask;
	private Runnable postSlideTask;
	private Runnable slideThreadTask;
	private Runnable slideCheckTask;
	/**
	 * Receives message 0x101, which is sent delayed by confirmTime and removed whenever new ink
	 * arrives.
	 */
	private Handler messageHandler;

	static {
		bgColor = Color.rgb(225, 241, 242);
		lineColorA = Color.rgb(180, 213, 228);
		lineColorB = Color.rgb(244, 229, 229);
		tempBounds = new RectF();
	}

	{
		// The no-argument Handler binds to the Looper of the thread that constructs the view, so
		// posted tasks run on that thread.
		handler = new Handler();
		slideDelay = 300;
		autoSlidingDelay = 0;
		sensingSlidingDelay = 300;
		slidingDx = -30;
		sensingSlidingDx = -30;
		autoSlidingDx = -15;
		slidingDistance = 0F;
		slidePending = false;
		isAutoSlidingOn = false;
		released = false;
		isFirstMargin = false;
		inputPanelVisible = false;
		leftMargin = 0;
		strokeLeft = 0;
		slideOffset = 0;
		slideWidth = 0F;
		slideThreshold = 15;
		panelBitmap = null;
		viewWidth = -1F;
		viewHeight = -1F;
		panelOffsetX = 0;
		autoLineOffset = 0;
		maxX = -1;
		someIndex = -1;
		someX = 0;
		listener = null;
		bitmapResetNeeded = false;
		inkRenderer = null;
		upHandled = false;
		autoSlideTask = new PanelUpdateTask(this);
		backgroundTask = new PostColorRunnable(this);
		idleTask = new ScrollCheckTask(this);
		slideStartTask = new HideTask(this);
		releaseThreadTask = new PostLayoutTask(this);
		releaseCheckTask = new ScrollStepTask(this);
		postSlideTask = new UpdateTask(this);
		slideThreadTask = new PostTask(this);
		slideCheckTask = new ScrollBackTask(this);
		messageHandler = new InputPanelHandler(this);
	}

	/**
	 * The three constructors perform the same setup; initPen must follow the field setup because
	 * it reads penWidth and writes it to the renderer.
	 */
	public InputPanel(Context context) {
		super(context);
		strokes = new ArrayList();
		pendingOffset = 0;
		matrix = new Matrix();
		confirmTime = 600;
		panelRect = new Rect();
		strokeDirty = true;
		penWidth = 12F;
		transform = new Matrix();
		this.context = context;
		// loadAutoLineOffset requires the dimen resource to exist in the app package, since
		// getDimension throws NotFoundException when getIdentifier returns 0.
		loadAutoLineOffset();
		initPen();
	}

	public InputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokes = new ArrayList();
		pendingOffset = 0;
		matrix = new Matrix();
		confirmTime = 600;
		panelRect = new Rect();
		strokeDirty = true;
		penWidth = 12F;
		transform = new Matrix();
		this.context = context;
		loadAutoLineOffset();
		initPen();
	}

	public InputPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokes = new ArrayList();
		pendingOffset = 0;
		matrix = new Matrix();
		confirmTime = 600;
		panelRect = new Rect();
		strokeDirty = true;
		penWidth = 12F;
		transform = new Matrix();
		this.context = context;
		loadAutoLineOffset();
		initPen();
	}

	/**
	 * These static accessors expose private state to the helper tasks and handler that are built
	 * with this panel.
	 */
	public static ArrayList getStrokes(InputPanel panel)
	{
		 return panel.strokes;
	}

	public static InputPanelLayout getLayout(InputPanel panel)
	{
	        return panel.layout;
	}

	public static int getConfirmTime(InputPanel panel)
	{
		 return panel.confirmTime;
	}

	public static Handler getHandler(InputPanel panel)
	{
		 return panel.handler;
	}

	public static void setSlidingDx(InputPanel panel, int dx)
	{
			panel.slidingDx = dx;
	}

	public static int getSlidingDx(InputPanel panel)
	{
		return panel.slidingDx;
	}

	public static int getAutoSlidingDx(InputPanel panel)
	{
		 return panel.autoSlidingDx;
	}

	public static void setSlidingDistance(InputPanel panel, float dx)
	{
			panel.slidingDistance = dx;
	}

	public static float getSlidingDistance(InputPanel panel)
	{
		return panel.slidingDistance;
	}

	public static boolean isAutoSlidingOn(InputPanel panel)
	{
		 return panel.isAutoSlidingOn;
	}

	public static boolean isReleased(InputPanel panel)
	{
		 return panel.released;
	}

	public static void setSlideWidth(InputPanel panel, float dx)
	{
			panel.slideWidth = dx;
	}

	public static float getSlideWidth(InputPanel panel)
	{
		return panel.slideWidth;
	}

	public static int getSlideThreshold(InputPanel panel)
	{
		 return panel.slideThreshold;
	}

	public static void setPanelOffsetX(InputPanel panel, int dx)
	{
			panel.panelOffsetX = dx;
	}

	public static int getPanelOffsetX(InputPanel panel)
	{
		return panel.panelOffsetX;
	}

	public static int getMaxX(InputPanel panel)
	{
		 return panel.maxX;
	}

	/**
	 * Reads the dimen value and multiplies it by the display density.
	 */
	private void loadAutoLineOffset() {
		Resources resources = getResources();
		int id = resources.getIdentifier("inktextedit_panel_auto_line_offset",
				"dimen", context.getPackageName());
		float value = resources.getDimension(id);
		float scale = getResources().getDisplayMetrics().density;
		autoLineOffset = (int) (value * scale);
	}

	/**
	 * While the constructor runs, layout is still null, so setPenWidth2 only stores the saved
	 * width and penWidth stays at 12.
	 */
	private void initPen() {
		setPenWidth2(loadPenWidth());
		// Reads the saved color, replaces it with black if it is not in the palette, and writes
		// the result back.
		setPenColor(getPenColor());
		strokePath = new Path();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(penColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(penWidth);
	}

	final void setEditView(InkTextEdit view) {
		editView = view;
	}

	final void setLayout( InputPanelLayout layout1 )
	{
		layout = layout1;
	}

	/**
	 * setLayout must be called before touch input, and the renderer must already exist, since
	 * layout and inkRenderer are used here without null checks.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only events for pointer index 0 are processed; other pointers are consumed and ignored.
		if (event.getActionIndex() != 0) {
			return true;
		} else {
			int x = (int) event.getX();
			int y = (int) event.getY();
			event.getPressure();
			// Any touch on the panel dismisses the layout's popups first.
			if (layout.isAnyPopupShowing())
				layout.dismissAllPopupWindow();
			Point point = new Point(x, y);
			maxX = (short) Math.max(maxX, x);
			// The first press on an empty panel resets the slide offset and both margins to the
			// view width, so the later Math.min calls start from the right edge.
			if (strokes.size() <= 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
				slideOffset = 0;
				strokeLeft = (int) viewWidth;
				leftMargin = (int) viewWidth;
			}
                        // Masking with 0xff removes the pointer index bits; the codes are 0 down,
                        // 5 pointer down, 2 move, 1 up, 3 cancel and 6 pointer up.
                        int actionCode = event.getAction() & 0xff;
                        if (actionCode == 0)
                        {
                                upHandled = false;
                                // A new press cancels any pending 0x101, so the confirm delay
                                // restarts from the end of the new stroke.
                                messageHandler.removeMessages(0x101);
                                if (isAutoSlidingOn || slidePending)
                                {
                                        // Touching down while auto sliding stops the shift by
                                        // setting slidingDx to 0, then both slide timers are
                                        // cancelled.
                                        if (isAutoSlidingOn)
                                        {
                                                released = false;
                                                slidingDx = 0;
                                        }
                                        cancelSlideTask();
                                        cancelAutoSlide();
                                }
                                beginStroke(point);
                                inkRenderer.onTouchEvent(event);
                                layout.disableTopPanel();
                        } else
                        if (actionCode == 5)
                        {
                                // A second finger restarts the current stroke with only this
                                // point.
                                if (currentStroke != null)
                                {
                                        currentStroke.points.clear();
                                        currentStroke.points.add(point);
                                }
                        } else
                        if (actionCode == 2)
                        {
                                // Moves that come after the lift has been handled are dropped.
                                if (!upHandled)
                                {
                                        messageHandler.removeMessages(0x101);
                                        inkRenderer.onTouchEvent(event);
                                        handleMoveEvent(event, point);
                                }
                        } else
                        if (actionCode == 1 || actionCode == 3 || actionCode == 6)
                        {
                                // Up, cancel and pointer up share one path, guarded so it runs
                                // only once per gesture.
                                if (!upHandled)
                                {
                                        upHandled = true;
                                        released = true;
                                        inkRenderer.onTouchEvent(event);
                                        commitPoint(point);
                                        if (isAutoSlidingOn)
                                        {
                                                // The slide step grows with how far right the ink
                                                // reaches: maxX 540 on a 1080-wide view with
                                                // autoSlidingDx -15 and 3 strokes gives 0.5 × -18 =
                                                // -9, and a maxX of 0 or less counts as 1.
                                                float dx = (float)((((float)maxX <= 0.0F) ? 1.0F : (float)maxX) / (float)getWidth()) * (float)(autoSlidingDx - strokes.size());
                                                slidingDx = (int)dx;
                                                // Any result of 0 or above is forced to -1 so the
                                                // next shift always moves left.
                                                if (slidingDx >= 0)
                                                        slidingDx = -1;
                                                handler.postDelayed(autoSlideTask, confirmTime);
                                        }
                                }
                        }
                        strokePath.computeBounds(tempBounds, false);
                        SketchCanvas renderer = inkRenderer;
                        RectF dirty = null;
                        // Only the renderer's dirty area is redrawn, widened by one pixel on the
                        // right and bottom to cover truncation; with no current stroke a 1x1
                        // rectangle still triggers the invalidate override.
                        if (!(renderer.currentStroke == null)) {
                        	dirty = renderer.currentStroke.getDirtyRect();
                        }
                        Rect rect;
                        if (dirty == null) {
                        	rect = new Rect(0, 0, 1, 1);
                        } else {
                        	rect = new Rect((int) dirty.left,
                        					(int) dirty.top,
                        					(int) (dirty.right + 1.0F),
                        					(int) (1.0F + dirty.bottom));
                        }
                        invalidate(rect);
                }
		return true;
	}

	/**
	 * Resizing makes the whole view the recording area and moves leftMargin back to the right
	 * edge.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		panelRect.set(0, 0, w, h);
		leftMargin = (int) viewWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap and renderer are created lazily on the first draw once a size is known.
		if (panelBitmap == null)
			initRenderer();
		Paint linePaint = new Paint();
		linePaint.setColor(bgColor);
		linePaint.setStrokeWidth(2F);
		linePaint.setAntiAlias(true);
		// Guide lines sit 23% down from the layout top and 17% plus 2 pixels up from the bottom; a
		// height of 200 puts them 46 and 36 pixels in.
		int top = layout.getTop() + (int) (0.23F * (float) getHeight());
		canvas.drawLine(0F, top, layout.getRight(), top, linePaint);
		int bottom = (getBottom() - (int) (0.17F * (float) getHeight())) - 2;
		canvas.drawLine(0F, bottom, layout.getRight(), bottom, linePaint);
                int offsetX = panelOffsetX;
                if (panelBitmap != null)
                        canvas.drawBitmap(panelBitmap, offsetX, 0F, null);
	}
        public static void resetPanel(InputPanel panel)
        {
                panel.refreshBitmap();
        }
        /**
         * Clears the ink by rebuilding or erasing the renderer, or frees the bitmap if no size is
         * known yet.
         */
        private void refreshBitmap()
        {
                panelOffsetX = 0;
                if (viewWidth == -1F || viewHeight == -1F)
                {
                        if (panelBitmap != null && !panelBitmap.isRecycled())
                        {
                                panelBitmap.recycle();
                                panelBitmap = null;
                        }
                } else
                {
                        initRenderer();
                        invalidate();
                }
        }
        /**
         * Reuses the bitmap unless it is missing, recycled or a reset was requested; a new bitmap
         * always gets a new SketchCanvas.
         */
        private void initRenderer()
        {
		boolean sizeChanged;
		if (panelBitmap != null && !panelBitmap.isRecycled() && !bitmapResetNeeded) {
			sizeChanged = false;
		} else
		{
			panelBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
					Bitmap.Config.ARGB_8888);
			sizeChanged = true;
		}

                if (sizeChanged)
                {
                        inkRenderer = new SketchCanvas(penWidth / 2.0F, getPenColor(), panelBitmap);
                        inkRenderer.enabled = true;
                        SketchCanvas renderer = inkRenderer;
                        renderer.historyEnabled = false;
                        if (renderer.historyEnabled)
                        {
                                renderer.history = new Vector();
                                renderer.cacheBitmap = Bitmap.createBitmap(renderer.targetBitmap.getWidth(), renderer.targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                renderer.cacheCanvas = new Canvas(renderer.cacheBitmap);
                                renderer.history.clear();
                        }
                        renderer.historyIndex = -1;
                        renderer.flushedCount = 0;
                } else
                {
			SketchCanvas renderer = inkRenderer;
                        // When the bitmap is reused it is erased to transparent, and the current
                        // pen width and color are reapplied.
                        renderer.targetBitmap.eraseColor(0);
                        if (renderer.historyEnabled)
                        {
                                renderer.cacheBitmap.eraseColor(0);
                                renderer.history.clear();
                                renderer.historyIndex = -1;
                                renderer.flushedCount = 0;
                        }
                        inkRenderer.strokeWidth = penWidth / 2.0F;
                        inkRenderer.strokeColor = getPenColor();
                }
                bitmapResetNeeded = false;
                pendingOffset = 0;
        }
        /**
         * Makes the next initRenderer call build a new bitmap and renderer.
         */
        public final void requestBitmapReset()
        {
                bitmapResetNeeded = true;
        }

        /**
         * Ends a stroke: an end point inside the panel is recorded and drawn, while one outside
         * only extends the drawn path and schedules 0x101.
         */
        private void commitPoint(Point point) {
		List points = null;
		if (panelRect.contains(point.x, point.y))
		{
			addStrokePoint(point);
			extendPath(point);
		} else {
			messageHandler.sendEmptyMessageDelayed(0x101, confirmTime);
			extendPath(point);
		}
		// Consecutive duplicates are removed in place: (5,5),(5,5),(6,5) becomes (5,5),(6,5).
		if ( strokes.size() > 0 ) {
			int dx = 0;
			int px = 0, py = 0;

			points = ((InkStroke) strokes
					.get(strokes.size() - 1)).points;
			dx = points.size();
			// drop consecutive duplicate points
			int j = 0;
			while (j < dx) {
				if (j > 0 && px == ((Point)((InkStroke)strokes.get(strokes.size() - 1)).points.get(j)).x && py == ((Point)((InkStroke)strokes.get(strokes.size() - 1)).points.get(j)).y) {
					((InkStroke) strokes
							.get(strokes.size() - 1)).points.remove(j);
					--dx;
					continue;
				}
				px = ((Point)((InkStroke)strokes.get(strokes.size() - 1)).points.get(j)).x;
				py = ((Point)((InkStroke)strokes.get(strokes.size() - 1)).points.get(j)).y;
				j++;
			}

		    // A stroke left with a single point gets a twin 2 pixels to the right, so a tap still
		    // forms a segment.
		    if (((InkStroke) strokes.get(strokes.size() - 1)).points.size() == 1) {
			        Point point1 = (Point) ((InkStroke) strokes.get(strokes.size() - 1)).points
				        .get(0);
			        ((InkStroke) strokes.get(strokes.size() - 1)).points
				        .add(new Point(point1.x + 2, point1.y));
		    }
		}

		if (strokes.size() > 0) {
			int right = 0;
			int left = 0;
			points = ((InkStroke) strokes.get(strokes.size() - 1)).points;
			right = left = ((Point) points.get(0)).x;

			Point temp;

			for (Iterator iter = points.iterator(); iter.hasNext();) {
				Point element = (Point) iter.next();
				left = Math.min(left, element.x);
				right = Math.max(right, element.x);
			}

			// Without sliding, leftMargin is the minimum left edge of the strokes; under auto
			// sliding the shifts are added back, so strokeLeft 100 with slideOffset -30 gives
			// leftMargin 130.
			if (isFirstMargin && !isAutoSlidingOn && !slidePending
					&& leftMargin > 0) {
				leftMargin = Math.min(leftMargin, left);
			} else if (isFirstMargin && isAutoSlidingOn && strokeLeft > 0) {
				strokeLeft = Math.min(strokeLeft, left);
				leftMargin = strokeLeft - slideOffset;
			}

			if (strokes.size() > 0) {
				strokeDirty = true;
			}

			// A perfectly vertical stroke is widened by moving its last point 4 pixels right.
			if (left == right)			{
				right += 4;
				temp = (Point) ((InkStroke) strokes.get(strokes.size() - 1)).points
						.get(((InkStroke) strokes.get(strokes.size() - 1)).points
								.size() - 1);
				temp.x += 4;
			}

			if (((InkStroke) strokes.get(strokes.size() - 1)).points.size() == 1) {
				temp = (Point) ((InkStroke) strokes.get(strokes.size() - 1)).points
						.get(0);
				((InkStroke) strokes.get(strokes.size() - 1)).points
						.add(new Point(right, temp.y));
			}

			// a wide enough gap before a stroke sends the strokes ahead of it
			if (someIndex >= 0) {
					// The gap found by shiftStrokes is scaled by 305 divided by the view height
					// before the test; a height of 610 halves it.
					if (InkTextView.isWordGap(someX * (305.0F / getHeight()))) {
						sendStrokeBatch(someX, someIndex);
						// After the earlier strokes are sent, both margins get negative values so
						// the next margin tests are skipped until they are reset.
						leftMargin = -2;
						strokeLeft = -1;
					}
			}
                        if (strokeDirty)
                                sendStrokes();
                }
        }
        /**
         * If the point is within 4 pixels of the last one, the end is nudged by (+2, -2) so lineTo
         * still draws a visible segment.
         */
        private void extendPath(Point point)
        {
                float f = Math.abs((float)point.x - lastX);
                float g = Math.abs((float)point.y - lastY);
                if (f < 4F && g < 4F)
                {
                        lastX += 2F;
                        lastY -= 2F;
                }
                strokePath.lineTo(lastX, lastY);
                if (currentStroke != null)
                        currentStroke.path = new Path(strokePath);
        }
        /**
         * Sends every stored stroke with the full pen width, the saved color, the view height and
         * leftMargin; nothing is sent without a connection, but the slide timer is still
         * scheduled.
         */
        final void sendStrokes()
        {
                InkInputConnection conn = editView.inkInputConnection;
                
                ArrayList strokeList = strokes;
                ArrayList points = new ArrayList();
                Iterator iter = strokeList.iterator();
                while (iter.hasNext()) {
                        InkStroke inkStroke = (InkStroke)iter.next();
                        points.add(inkStroke.points);
                }
                float curWidth = penWidth;
                int curColor = getPenColor();
                int curHeight = getHeight();
                int curLeftMargin = leftMargin;
                if (conn != null)
                {
                		conn.commitStrokes(points, curWidth, curColor, curHeight, curLeftMargin);
                }
                if (!isAutoSlidingOn)
                        scheduleAutoSlide();
        }

        /**
         * Android groups move samples into the event's history, so each historical sample inside
         * the panel is recorded before the current one.
         */
        private void handleMoveEvent(MotionEvent event, Point point)
        {
                int k = event.getHistorySize();
                if (k >= 0)
                {
                        for (int i = 0; i < k; i++)
                        {
                                Point point1 = new Point((int)event.getHistoricalX(i), (int)event.getHistoricalY(i));
                                if (panelRect.contains(point1.x, point1.y))
                                        addStrokePoint(point1);
                        }

                        // Leaving the panel ends the stroke; in input mode 1 a new stroke starts
                        // at once, though its point is only kept after re-entering the panel.
                        if (!panelRect.contains(point.x, point.y))
                        {
                                commitPoint(point);
                                messageHandler.removeMessages(0x101);
                                if (layout.getInputMode() == 1)
                                        beginStroke(point);
                        } else
                        {
                                addStrokePoint(point);
                        }
                }
        }

        /**
         * i is the gap width and j the index of the first stroke to keep; copies from j on are
         * taken, the command is sent with count j and width i - 20, and the list is replaced by
         * those copies.
         */
        private void sendStrokeBatch(int i, int j)
        {
                int strokeCount = strokes.size();
                ArrayList addedStrokes = new ArrayList();
                // With fewer than two strokes nothing is sent and nothing changes.
                if (strokeCount <= 1) return;
                for (int k = j; k < strokeCount; k++)
                        addedStrokes.add(new InkStroke((InkStroke)strokes.get(k)));

                Bundle args = new Bundle();
                args.putInt((new StringBuilder("strokeCount")).append(".com.sec.android.inputmethod").toString(), j);
                args.putInt((new StringBuilder("whiteSpaceWidth")).append(".com.sec.android.inputmethod").toString(), i - 20);
                editView.sendInputCommand((new StringBuilder("complete")).append(".sendDrawingPoint").append(".com.cylazo.inktextedit.inputpananel").toString(), args);
                strokes.clear();
                someIndex = -1;
                someX = 0;
                for (int l = 0; l < addedStrokes.size(); l++)
                {
                        InkStroke inkStroke = new InkStroke((InkStroke)addedStrokes.get(l));
                        strokes.add(inkStroke);
                }

                // For 5 strokes and j = 3, strokes 3 and 4 remain and pendingOffset drops by 3.
                int i1 = strokeCount - strokes.size();
                pendingOffset -= i1;
        }

        /**
         * Starting the first stroke on an empty panel clears the bitmap; the new stroke takes the
         * pen thickness, truncated to short, and the pen color.
         */
        private void beginStroke(Point point)
        {
                if (strokes.size() <= 0)
                        refreshBitmap();
                currentStroke = new InkStroke();
                currentStroke.thickness = (short)(int)penWidth;
                currentStroke.color = penColor;
                strokeDirty = false;
                if (panelRect.contains(point.x, point.y))
                        addStrokePoint(point);
                // Outside auto-sliding mode, any pending slide is cancelled while the pen is down.
                if (!isAutoSlidingOn)
                        cancelAutoSlide();
        }

        /**
         * While the stroke holds fewer than two points, each point is added unfiltered and
         * restarts the path at it.
         */
        private void addStrokePoint(Point point)
        {
                if (currentStroke != null)
                {
                        int i = currentStroke.points.size();
                        if (i > 1)
                        {
                                List list = currentStroke.points;
                                i--;
                                Point point1 = (Point)list.get(i);
                                float f = Math.abs((float)point.x - (float)point1.x);
                                float f1 = Math.abs((float)point.y - (float)point1.y);
                                // Later points are kept only if they move at least 4 pixels on
                                // either axis: after (100,50), (102,53) is dropped and (104,50) is
                                // kept.
                                if (f >= 4F || f1 >= 4F)
                                {
                                        currentStroke.points.add(point);
                                        // Smooths the line by drawing a quadratic curve through
                                        // the midpoint, with the previous point as its control
                                        // point.
                                        strokePath.quadTo(lastX, lastY, ((float)point.x + lastX) / 2.0F, ((float)point.y + lastY) / 2.0F);
                                        lastX = point.x;
                                        lastY = point.y;
                                }
                        } else
                        {
                                currentStroke.points.add(point);
                                strokePath.reset();
                                strokePath.moveTo(point.x, point.y);
                                lastX = point.x;
                                lastY = point.y;
                        }
                        // The stroke joins the list the first time a point is recorded, and never
                        // more than once.
                        if (!strokes.contains(currentStroke))
                                strokes.add(currentStroke);
                }
                strokeDirty = true;
        }

        public final int getStrokeCount()
        {
                return strokes.size();
        }
		/**
		 * Empties the current stroke's points in place before dropping it, then clears the list
		 * and the bitmap and resets gap tracking and margins.
		 */
		public final void clearStrokes()
		{
		        slidePending = false;
		        someIndex = -1;
		        someX = 0;
		        maxX = 1;
		        leftMargin = (int)viewWidth;
		        if (currentStroke != null)
		        {
		                currentStroke.points.clear();
		                currentStroke = null;
		        }
		        strokes.clear();
		        refreshBitmap();
		}

        final void setPenColor(int color)
        {
                penColor = color;
                if (inkRenderer != null)
                        inkRenderer.strokeColor = penColor;
                // Saved with commit, which writes at once and blocks until done.
                android.content.SharedPreferences.Editor editor = context.getSharedPreferences((new StringBuilder(String.valueOf(context.getPackageName()))).append(prefsName).toString(), 0).edit();
                editor.putInt(penColorKey, penColor);
                editor.commit();
        }

        /**
         * Reads the preferences on every call and overwrites penColor, so a saved color outside
         * the palette comes back as black.
         */
        final int getPenColor()
        {
                SharedPreferences sharedPreference = context.getSharedPreferences((new StringBuilder(String.valueOf(context.getPackageName()))).append(prefsName).toString(), 0);
                penColor = validatePenColor(sharedPreference.getInt(penColorKey, 0xff000000));
				return penColor;
        }

        // falls back to black when the color is not in the palette
        private static int validatePenColor(int color)
        {
				int found = 0;
                for (int j = 0; j < ColorSelectView.PALETTE_COLORS.length; j++)
                        if (ColorSelectView.PALETTE_COLORS[j] == color)
                                found = 1;
                return found == 0 ? 0xff000000 : color;
        }

        /**
         * Divides by the layout scale so the stored width is in unscaled units: 10 at a scale of
         * 0.5 is stored as 20.
         */
        final void setPenWidthScaled(float penWidthTmp)
        {
                int newPenWidth = (int)(penWidthTmp / getScale());
                setPenWidth2(newPenWidth);
        }

        final float getPenWidth()
        {
                return penWidth;
        }

        /**
         * Ratio of the layout's panelHeight to its maxHeight, or 1 when no layout is set.
         */
        public final float getScale()
        {
                if (layout != null)
                        return (float)layout.panelHeight / (float)layout.maxHeight;
                else
                        return 1.0F;
        }

        /**
         * Always stores the raw value, but only recomputes penWidth once a layout exists: a value
         * of 12 at a scale of 0.5 gives 0.5 × 14 = 7.
         */
        final void setPenWidth2(int penWidthTmp)
        {
                SharedPreferences sharedPreference = context.getSharedPreferences((new StringBuilder(String.valueOf(context.getPackageName()))).append(prefsName).toString(), 0);
                SharedPreferences.Editor editor = sharedPreference.edit();
                editor.putInt(penWidthValueKey, penWidthTmp);
                editor.commit();
                if (layout != null)
                        penWidth = getScale() * (float)(penWidthTmp + 2);
                if (inkRenderer != null)
                {
                        Log.i("InputPanel", (new StringBuilder("setPenWidth() : ")).append(penWidth / 2.0F).toString());
                        inkRenderer.strokeWidth = penWidth / 2.0F;
                }
        }

        /**
         * Defaults to 12 when no width has been saved.
         */
        final int loadPenWidth()
        {
                SharedPreferences sharedPreference = context.getSharedPreferences((new StringBuilder(String.valueOf(context.getPackageName()))).append(prefsName).toString(), 0);
                int i = sharedPreference.getInt(penWidthValueKey, 12);
                return i;
        }

        /**
         * With ink on the panel, the last stroke is removed only while the count is within
         * InkInputConnection.strokeCount(), and a delete command is sent; with no ink a DEL key
         * press goes to the edit view.
         */
        public final void undoStroke()
        {
                int maxRight = Integer.MIN_VALUE;
                if (strokes.size() > 0)	{
                	if (strokes.size() <= InkInputConnection.strokeCount() )
                	{
                		messageHandler.removeMessages(0x101);
                		strokes.remove(strokes.size() - 1);
                    	editView.sendInputCommand("delete.sendDrawingPoint.com.sec.android.inputmethod", (Bundle) null);
                       	// Removing the last remaining stroke resets sliding, clears the panel and
                       	// restarts the confirm timer.
                       	if (strokes.size() <= 0) {
                        	resetSliding();
                        	clearStrokes();
                        	messageHandler.sendEmptyMessageDelayed(0x101, confirmTime);
                       	} else {
                        	someX = 0;
                        	someIndex = -1;
                        	if (strokes.size() > 0) {
                        		messageHandler.removeMessages(0x101);
                               	slidingDistance = 0.0F;
                        		int left = Integer.MAX_VALUE;
                                int l = strokes.size() - 1;
                                int k = 0;
                        		int right = Integer.MIN_VALUE;
                                // right ends as the largest x over all strokes, while left is
                                // rebuilt for each stroke and so ends as the last stroke's
                                // minimum.
                                while (k <= l) {
                                        List list = ((InkStroke)strokes.get(k)).points;
                                        left = Integer.MAX_VALUE;
                                        for (int j1 = 0; j1 < list.size(); j1++) {
                                            Point point = (Point)list.get(j1);
                                            right = Math.max(right, point.x);
                                            left = Math.min(left, point.x);
                                        }
                                        k++;
                                        maxRight = right > maxRight ? right : maxRight;
                                }
                                // When all remaining ink lies within 30 pixels of the left edge,
                                // slideWidth is set to the ink span plus half the pen width and a
                                // post-slide task is queued.
                                if (right < 30) {
                                        slideWidth = (float)Math.abs(maxRight - left) + penWidth / 2.0F;
                                        slideThreshold = 30;
                                        cancelPostSlide();
                                        postSlideTask();
                                        return;
                                }
                                // Otherwise sliding restarts, the bitmap is cleared and the
                                // confirm timer is restarted.
                                slideWidth = 0.0F;
                                cancelPostSlide();
                                if (!isAutoSlidingOn)
                                        scheduleAutoSlide();
                                refreshBitmap();
                                messageHandler.sendEmptyMessageDelayed(0x101, confirmTime);
                                return;
                            }
                       	}
				} 
                } else {
					editView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL));
                }
        }
        /**
         * Both invalidate overrides refresh the layout's buttons before asking for a redraw, so
         * every repaint request also updates them.
         */
        @Override
        public void invalidate()
        {
                if (layout != null)
                        layout.updateButtons();
                super.invalidate();
        }

        @Override
        public void invalidate(Rect rect)
        {
                if (layout != null)
                        layout.updateButtons();
                super.invalidate(rect);
        }
        
        public static void startAutoSliding(InputPanel inputpanel)
        {
                inputpanel.scheduleAutoSlide();
        }

        /**
         * Runs autoSlideTask on handler after slideDelay milliseconds.
         */
        private void scheduleAutoSlide()
        {
                handler.postDelayed(autoSlideTask, slideDelay);
        }
        /**
         * The task runs on a new daemon thread, which does not keep the process alive.
         */
        public static void startBackgroundTask(InputPanel inputpanel)
        {
                Thread thread = new Thread(null, inputpanel.backgroundTask, "Background");
                thread.setDaemon(true);
                thread.start();
        }
        public static Runnable getIdleTask(InputPanel inputpanel)
        {
                return inputpanel.idleTask;
        }
        /**
         * Marks a slide as pending and posts slideStartTask to run next on handler's thread.
         */
        public static void startSlideTask(InputPanel inputpanel)
        {
                inputpanel.slidePending = true;
                inputpanel.handler.post(inputpanel.slideStartTask);
        }
        public static void startReleaseThread(InputPanel inputpanel)
        {
                Thread thread = new Thread(null, inputpanel.releaseThreadTask, "Background");
                thread.setDaemon(true);
                thread.start();
        }
        public static Runnable getReleaseTask(InputPanel inputpanel)
        {
                return inputpanel.releaseCheckTask;
        }
        public static void cancelSlideTask(InputPanel inputpanel)
        {
                inputpanel.cancelSlideTask();
        }
        private void cancelSlideTask()
        {
                handler.removeCallbacks(slideStartTask);
        }

        /**
         * Zeroes the slide distance, cancels a pending slide, and in auto mode restarts the
         * auto-slide timer.
         */
        public final void resetSliding()
        {
        	slidingDistance = 0.0F;
			cancelSlideTask();
			if (isAutoSlidingOn)
			{
					cancelAutoSlide();
					scheduleAutoSlide();
			}
		}
        public static void cancelAutoSlide(InputPanel inputpanel)
        {
                inputpanel.cancelAutoSlide();
        }
        private void cancelAutoSlide()
        {
                handler.removeCallbacks(autoSlideTask);
        }
        /**
         * Moves every stroke's path and points by slidingDx, then recomputes maxX and strokeLeft;
         * each stroke must hold at least one point.
         */
        public static void shiftStrokes(InputPanel inputpanel)
        {
                float f = inputpanel.panelRect.left;
                inputpanel.maxX = 1;
                float f1 = 0.0F;
                for (int i = 0; i < inputpanel.strokes.size(); i++)
                {
                        if (((InkStroke)inputpanel.strokes.get(i)).path != null)
                                ((InkStroke)inputpanel.strokes.get(i)).path.offset(inputpanel.slidingDx, 0.0F);
                        List list = ((InkStroke)inputpanel.strokes.get(i)).points;
                        f1 = ((Point)list.get(0)).x;
                        float f2 = ((Point)list.get(0)).x;
                        for (int j = 0; j < list.size(); j++)
                        {
                                Point point = (Point)list.get(j);
                                point.x += inputpanel.slidingDx;
                                f1 = Math.min(f1, point.x);
                                f2 = Math.max(f2, point.x);
                        }

                        inputpanel.maxX = (short)(int)Math.max(inputpanel.maxX, f2);
                        // A stroke whose left edge has reached 0 or below sets strokeLeft to -1.
                        if (f1 > 0.0F)
                                inputpanel.strokeLeft = (int)Math.min(inputpanel.strokeLeft, f1);
                        else
                                inputpanel.strokeLeft = -1;
                        if (i == 0)
                                f = f1;
                        // remember the first stroke that starts after a wide enough gap
                        if (InkTextView.isWordGap((inputpanel.penWidth / 2.0F + f1 - (f - inputpanel.penWidth / 2.0F)) * (305.0F / inputpanel.getHeight())) && i > 0 && f1 < (float)inputpanel.panelRect.left && f1 > f)
                        {
                                inputpanel.someIndex = i;
                                inputpanel.someX = (int)(inputpanel.penWidth / 2.0F + f1 - (f - inputpanel.penWidth / 2.0F));
                        }
                        f = Math.max(f, f2);
                }

                // The shift is added to slideOffset only if the last stroke's left edge is still
                // above 0.
                if (f1 > 0.0F)
                        inputpanel.slideOffset += inputpanel.slidingDx;
        }
        /**
         * Stored negated, so a positive argument slides ink left.
         */
        final void setAutoSlidingDx(int i)
        {
                autoSlidingDx = -i;
                if (isAutoSlidingOn)
                        slidingDx = autoSlidingDx;
        }
        final void setSensingSlidingDelay(int i)
        {
                sensingSlidingDelay = i;
        }
        /**
         * Switches slidingDx and slideDelay between the auto and sensing settings; turning auto
         * sliding off also cancels every pending slide.
         */
        final void setAutoSliding(boolean flag)
        {
                isAutoSlidingOn = flag;
                if (isAutoSlidingOn)
                {
                        slidingDx = autoSlidingDx;
                        slideDelay = autoSlidingDelay;
                        scheduleAutoSlide();
                } else
                {
                        slidingDx = sensingSlidingDx;
                        slideDelay = sensingSlidingDelay;
                        resetSliding();
                        cancelAutoSlide();
                }
        }
        final void setInputPanelVisible(boolean flag)
        {
                inputPanelVisible = flag;
        }

        /**
         * Panel settings are written to SharedPreferences rather than the returned state; layout
         * must be set.
         */
        @Override
        protected Parcelable onSaveInstanceState()
        {
                android.content.SharedPreferences.Editor editor = context.getSharedPreferences((new StringBuilder(String.valueOf(context.getPackageName()))).append(prefsName).toString(), 0).edit();
                editor.putFloat(slidingDistanceKey, slidingDistance);
                editor.putFloat(penWidthKey, penWidth);
                editor.putInt(penColorKey, penColor);
                editor.putInt(autoSlidingDelayKey, autoSlidingDelay);
                editor.putInt(autoSlidingDxKey, autoSlidingDx);
                editor.putInt(sensingSlidingDelayKey, sensingSlidingDelay);
                editor.putInt(sensingSlidingDxKey, sensingSlidingDx);
                editor.putBoolean(isSlidingPanelKey, slidePending);
                editor.putBoolean(isAutoSlidingOnKey, isAutoSlidingOn);
                editor.putBoolean(isFirstMarginKey, isFirstMargin);
                editor.putInt(isShowInputPanelKey, layout.getInputMode());
                editor.putInt(confirmTimeKey, confirmTime);
                editor.putInt(isSoftInputModeKey, layout.strokeCount);
                editor.putBoolean(softInputWasShownKey, layout.shown);
                editor.commit();
                return super.onSaveInstanceState();
        }

        /**
         * Sliding flags are always forced off on restore, so setAutoSliding(false) applies the
         * sensing step and delay.
         */
        @Override
        protected void onRestoreInstanceState(Parcelable parcelable)
        {
                super.onRestoreInstanceState(parcelable);
                SharedPreferences sharedpreferences = context.getSharedPreferences((new StringBuilder(String.valueOf(context.getPackageName()))).append(prefsName).toString(), 0);
                slidingDistance = sharedpreferences.getFloat(slidingDistanceKey, 0.0F);
                penWidth = sharedpreferences.getFloat(penWidthKey, 12F);
                penColor = sharedpreferences.getInt(penColorKey, 0xff000000);
                autoSlidingDelay = sharedpreferences.getInt(autoSlidingDelayKey, 0);
                autoSlidingDx = sharedpreferences.getInt(autoSlidingDxKey, -15);
                sensingSlidingDelay = sharedpreferences.getInt(sensingSlidingDelayKey, 300);
                sensingSlidingDx = sharedpreferences.getInt(sensingSlidingDxKey, 300);
                slidePending = false;
                isAutoSlidingOn = false;
                isFirstMargin = false;
                confirmTime = sharedpreferences.getInt(confirmTimeKey, 600);
                layout.strokeCount = sharedpreferences.getInt(isSoftInputModeKey, 0);
                layout.shown = sharedpreferences.getBoolean(softInputWasShownKey, false);
                layout.skipHideDelay(true);
                layout.inputMode = sharedpreferences.getInt(isShowInputPanelKey, 0);
                setAutoSliding(isAutoSlidingOn);
        }
        /**
         * Updates the delay used for 0x101 and the auto-slide after a lift, and saves it.
         */
        final void setConfirmTime(int i)
        {
                confirmTime = i;
                SharedPreferences sharedpreferences = context.getSharedPreferences((new StringBuilder(String.valueOf(context.getPackageName()))).append(prefsName).toString(), 0);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                int j = confirmTime;
                editor.putInt(confirmTimeKey, j);
                editor.commit();
        }
        final boolean isFirstMargin()
        {
                return isFirstMargin;
        }

        final void setFirstMargin(boolean flag)
        {
                isFirstMargin = flag;
        }
        public static void postSlideTask(InputPanel inputpanel)
        {
                inputpanel.postSlideTask();
        }
        /**
         * slidePending is set only when slideThreshold is negative; undoStroke sets it to 30
         * first, so its post leaves the flag alone.
         */
        private void postSlideTask()
        {
                if (slideThreshold < 0)
                        slidePending = true;
                handler.post(postSlideTask);
        }
        public static void startSlideThread(InputPanel inputpanel)
        {
                Thread thread = new Thread(null, inputpanel.slideThreadTask, "Background");
                thread.setDaemon(true);
                thread.start();
        }
        public static Runnable getSlideTask(InputPanel inputpanel)
        {
                return inputpanel.slideCheckTask;
        }
        public static void cancelPostSlide(InputPanel inputpanel)
        {
                inputpanel.cancelPostSlide();
        }
        private void cancelPostSlide()
        {
                handler.removeCallbacks(postSlideTask);
        }
        public static Handler getMessageHandler(InputPanel inputpanel)
        {
                return inputpanel.messageHandler;}




        /**
         * Recycles panelBitmap; the next onDraw finds it null and builds a new bitmap and
         * renderer.
         */
        @Override
        public void destroyDrawingCache()
        {
                if (panelBitmap != null && !panelBitmap.isRecycled())
                {
                        panelBitmap.recycle();
                        panelBitmap = null;
                }
        }
        final void setListener(InputPanelListener inputpanellistener)
        {
                listener = inputpanellistener;
        }




}
