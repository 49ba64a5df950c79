/*
 * Draws and edits a picture whose strokes, images and undo history are handled through calls on
 * Dizzy.instance(), and overlays scroll bars, a selection popup and edge handles on the drawing. A
 * touch goes first to the scroll bar logic, then to the viewport for multi-finger gestures outside
 * select mode, and finally to the engine after being mapped into canvas space through
 * inverseMatrix. The engine calls back through listeners: redraw requests are mapped through
 * canvasMatrix, and selection changes re-place or hide the overlays on the UI thread. canvasMatrix
 * and inverseMatrix are kept as inverses under a lock on canvasMatrix and are also read by
 * LongPressHandler. The first changed layout resizes the frame bitmap, engine canvas and viewport
 * to the laid-out bounds and then fires the initialize-finish listener.
 */
package com.cylazo.diodraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class DizzyView extends View {
    /**
     * Mode values passed to changeModeTo and compared with getMode(). In SELECT_MODE, a touch-down
     * starts a selection drag instead of scheduling a long press, and a second finger does not
     * start a zoom.
     */
    public static final int PEN_MODE   = 1;
    public static final int ERASER_MODE  = 2;
    public static final int SELECT_MODE = 3;

    public static final int METASTATE_HAND = 0;
    public static final int METASTATE_PEN = 1;
    public static final int METASTATE_ERASER = 2;
    public static final int METASTATE_MAX = 3;

    /**
     * Read once for the class. ACTION_DOWN schedules the long-press message at the event's down
     * time plus both timeouts.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    private Context context;
    private Paint paint;
    /**
     * Bitmap handed to the engine's nativeDraw and then drawn in onDraw. setViewSize replaces it
     * and dispose recycles it; onDraw and setViewSize both lock on it.
     */
    private Bitmap frameBitmap;

    /**
     * Current pen type, color, pen width and eraser width. The pen setters update this object and
     * the engine together so the two stay in step.
     */
    private PenSettingInfo penSettings;
    /**
     * When false, the drawing path of onTouchEvent consumes touches without forwarding them.
     * Scroll bar drags and the viewport's multi-finger handling are checked before this flag and
     * still work.
     */
    private boolean drawingEnabled = true;
    /**
     * Guards only createCanvasView; initialize() starts the engine without checking or setting
     * this flag.
     */
    private boolean engineInitialized = false;
    /**
     * Set by the first changed onLayout, so the resize to real bounds and the finish callback
     * happen once.
     */
    private boolean layoutInitialized = false;
    /**
     * Logical canvas size. It starts at 1100x1600, becomes the laid-out size on the first changed
     * layout, and is the reference for the right and bottom margins of the handles.
     */
    int viewWidth;
    int viewHeight;

    private MemoDataUtils memoData;

    /** Popup menu for handling context selected objects */
    private View popupLayout;
    private LinearLayout popupContainer;
    ImageButton deleteButton;
    ImageButton rotateLeftButton;
    ImageButton rotateRightButton;
    /**
     * Size of the popup background bitmap, read in createPopupMenu. positionPopup uses it to
     * center and clamp the menu; it stays 0 when the parent is not a RelativeLayout.
     */
    private int popupWidth;
    private int popupHeight;

    /** Drawable loader */
    private DrawableLoader drawableLoader;

    /**
     * updateHandles puts handleTopLeft on the midpoint of the LEFT edge, handleTopRight on TOP,
     * handleBottomLeft on RIGHT and handleBottomRight on BOTTOM, all rotated to the selection
     * angle.
     */
    private ImageButton handleTopLeft;
    private ImageButton handleTopRight;
    private ImageButton handleBottomLeft;
    private ImageButton handleBottomRight;
    /**
     * Created in createHandles with the diagonal bitmaps; hideHandles makes them invisible along
     * with the edge handles.
     */
    private ImageButton rotateHandle1;
    private ImageButton rotateHandle2;
    private ImageButton rotateHandle3;
    private ImageButton rotateHandle4;

    /**
     * handleWidthBitmap redrawn rotated +45 degrees about its center, built in createHandles.
     */
    private Bitmap diagonalHandleWidth;

    /**
     * Also drawn from handleWidthBitmap, rotated -45 degrees about its center.
     */
    private Bitmap diagonalHandleHeight;

    /** Horizontal width handle bitmap */
    private Bitmap handleWidthBitmap;

    /** Vertical height handle bitmap */
    private Bitmap handleHeightBitmap;

    /**
     * MotionEvent tool-type values, tested bitwise against getToolType(0) in onTouchEvent.
     */
    private int eraserToolMask;
    private int stylusToolMask;

    /**
     * Pen width saved when a stylus eraser end switches the view to ERASER_MODE; it is restored on
     * that gesture's ACTION_UP.
     */
    private float savedPenWidth;

    private LongPressHandler longPressHandler;
    /**
     * Set by a second finger or by a move of more than 15 pixels from the down point;
     * LongPressHandler skips the long press while it is set, and also writes it.
     */
    boolean multiTouch = false;
    /**
     * True while a select-mode finger is down. buttonTouchListener swallows popup touch-downs
     * while it holds, and LongPressHandler sets it from the engine's long-press result.
     */
    boolean selectDragging = false;
    /**
     * Marks that this gesture turned on the eraser, so that the switch happens once and is undone
     * on ACTION_UP.
     */
    private boolean eraserActive = false;

    /**
     * Raw view coordinates of the last non-select ACTION_DOWN, used by the 15-pixel movement test.
     */
    private int downX;
    private int downY;

    /**
     * When true, onDraw returns before drawing anything.
     */
    private boolean licenseExpired = false;

    private OnInitializeFinishListener initializeFinishListener;

    /**
     * Set by a touch-down on a scroll thumb, track or corner and cleared on ACTION_UP. While one
     * of them is set, handleScrollTouch consumes the gesture's move and up events.
     */
    private boolean draggingBottomEdge = false;
    private boolean draggingRightEdge = false;
    private boolean draggingHScroll = false;
    private boolean draggingVScroll = false;
    private boolean draggingCorner = false;
    /**
     * Finger position and viewport translation taken when a thumb is grabbed. Each move is applied
     * relative to these, so the thumb follows the finger and no error builds up from move to move.
     */
    private float touchStartX = 0;
    private float touchStartY = 0;
    private float startOffsetX = 0;
    private float startOffsetY = 0;
    /**
     * Extra reach added to the thumb drag zones, and the thickness of the edge strips tested on
     * touch-down.
     */
    private int scrollBarThickness = 0;

	/**
	 * Nine-patch scroll thumbs loaded in initialize. activeHScroll and activeVScroll point at the
	 * pressed or the normal variant and are what drawScrollBars paints.
	 */
	private Drawable vScrollPressed;
	private Drawable hScrollPressed;
	private Drawable vScrollNormal;
	private Drawable hScrollNormal;
	private Drawable activeHScroll;
	private Drawable activeVScroll;
    /**
     * True from a down until an up or cancel seen by handleScrollTouch while the content is zoomed
     * in; a move that arrives without it set is handled as a fresh down.
     */
    private boolean scrollTouchActive = false;

    /**
     * Content-to-view transform from the viewport. inverseMatrix maps view touches back into
     * canvas space, and both are always written together under canvasMatrix's lock.
     */
    Matrix canvasMatrix;
    Matrix inverseMatrix;
    private ZoomPanController viewport;
    /**
     * Content bounds used by the scroll bar math. It is empty until setViewSize runs, so
     * handleScrollTouch sees no zoom before the first layout.
     */
    private Rect viewRect = new Rect();
    /**
     * Thickness of each scroll bar in pixels, and also the room one bar leaves for the other when
     * both are visible.
     */
    private int scrollBarMargin = 36;
    private boolean showScrollBars = true;
    /**
     * Alpha of each thumb while its axis overflows the view; drawScrollBars uses 0 instead when
     * the content fits.
     */
    private int vScrollAlpha = 255;
    private int hScrollAlpha = 255;
    /**
     * Thumb rects computed by the most recent drawScrollBars. handleScrollTouch ignores touches
     * until the first draw has set them.
     */
    private RectF hScrollRect = null;
    private RectF vScrollRect = null;

    /**
     * Constructor.
     *
     * @param       context context of the view
     */
    public DizzyView(Context context) {
        // Each constructor calls initialize after the View super constructor, so the engine, frame
        // bitmap and viewport exist before any layout or touch.
        super(context);
        initialize(context);
    }

    public DizzyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DizzyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Initializes members.
     * This method is called from every constructor of {@link DizzyView}.
     *
     * @param       context context of the view
     */
    private void initialize(Context context) {
        // A failed license check only blocks onDraw; the rest of the setup still runs.
        if (!isLicensed()) {
            Log.e("DioDraw", "License expired");
            licenseExpired = true;
        }
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Provisional size used until the first changed layout, when onLayout replaces it with the
        // real bounds through setViewSize.
        viewWidth = 1100;
        viewHeight = 1600;

        Log.e("Dizzy", "width = " + viewWidth + " height = " + viewHeight);

        // At 1100x1600 in ARGB_8888 this bitmap takes 1100*1600*4 = 7,040,000 bytes until
        // setViewSize replaces it.
        frameBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        // initialize native engine
        Dizzy.instance().initializeEngine(viewWidth, viewHeight);
        // setPenType runs before setPenWidth because setPenWidth stores into the pen width or the
        // eraser width depending on the current type.
        penSettings = new PenSettingInfo(context);
        setPenType(penSettings.getPenType());
        setPenColor(penSettings.getPenAlphaColor());
        setPenWidth(penSettings.getPenWidth());
        // listeners
        setImageChangedListener(imageChangedListener);

		// The viewport starts with the provisional content rect and an empty second rect.
		// setViewSize later gives it the real content rect and onLayout the view bounds.
		viewport = new ZoomPanController(getContext(), new Rect(0, 0, viewWidth, viewHeight), new Rect());
		if (viewport != null) {
			viewport.setCallback(viewportListener);
		}
		canvasMatrix = new Matrix();
		inverseMatrix = new Matrix();

		// scrollbar
		if (hScrollNormal == null)	hScrollNormal = loadNinePatch(context, "/scroll_h.9.png", 0);
		// Each thumb drawable is loaded unrotated from the class resources. If one fails,
		// drawScrollBars later reloads the normal variant while drawing.
		if (hScrollPressed == null) hScrollPressed = loadNinePatch(context, "/scroll_press_h.9.png", 0);
		if (vScrollNormal == null)	vScrollNormal = loadNinePatch(context, "/scroll_v.9.png", 0);
		if (vScrollPressed == null) vScrollPressed = loadNinePatch(context, "/scroll_press_v.9.png", 0);
		activeHScroll = hScrollNormal;
		activeVScroll = vScrollNormal;

        // Helper used by serialize and deserialize to write and read the memo context.
        memoData = new MemoDataUtils(this);

        longPressHandler = new LongPressHandler(this);

        // Init tooltype
        eraserToolMask = MotionEvent.TOOL_TYPE_ERASER;

        // Init tooltype
        stylusToolMask = MotionEvent.TOOL_TYPE_STYLUS;
    }

    /**
     * Resizes viewRect, the frame bitmap, the engine canvas and the viewport content together, so
     * all four keep the same size. It runs under the frameBitmap lock that onDraw also takes, so a
     * draw that is under way finishes before the bitmap is swapped.
     */
    public void setViewSize(int width, int height) {
    	synchronized (frameBitmap) {
			viewRect.set(0, 0, width, height);
			viewWidth = width;
	        viewHeight = height;
			frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Dizzy.instance().changeCanvasSize(width, height);
			viewport.setContentRect(new Rect(0, 0, width, height));
		}
	}

    /**
     * Handles a touch in this order: scroll bars, cancel, multi-finger zoom, long-press
     * bookkeeping, the stylus eraser switch, and then the engine in canvas coordinates. It returns
     * the viewport's result for zoom gestures and true in every other case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Scroll bar drags come first, and an event they consume never reaches the engine.
    	boolean handled = this.handleScrollTouch(ev);
		if (handled) return true;

        int eventAction = ev.getAction();
        int mode = getMode();

        float x = ev.getX();
        float y = ev.getY();
        float pressure =  ev.getPressure();
        long eventTime = ev.getEventTime();

        // pass cancel events straight to the engine
        if (eventAction == MotionEvent.ACTION_CANCEL && drawingEnabled) {
            // A cancel is sent with raw view coordinates, without mapping through inverseMatrix.
            Dizzy.instance().callNativeTouchEvent(eventAction, x, y, pressure, eventTime);
            return true;
        }

		// dispatch zoom
		if (ev.getPointerCount() > 1) {
			multiTouch = true;

			// Outside select mode, a second finger going down (ACTION_POINTER_DOWN, value 5) first
			// sends ACTION_CANCEL (value 3) to the engine. The whole gesture then goes to the
			// viewport for pinch and pan.
			if (mode != SELECT_MODE && viewport != null) {
				if ((eventAction & MotionEvent.ACTION_MASK) == 5 && drawingEnabled) {
					Dizzy.instance().callNativeTouchEvent(3, x, y, pressure, eventTime);
				}
				return viewport.dispatchTouch(this, ev);
			}

			// In select mode, a second finger instead turns this event into a cancel for the
			// engine and ends the selection drag.
			if ((eventAction & MotionEvent.ACTION_MASK) == 5) {
				selectDragging = false;
				eventAction = 3;
			}
		}

        if (!drawingEnabled) {
            return true;
        }

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN: {
                // A select-mode down only starts the selection drag and schedules no long press;
                // the event still reaches the engine further down.
                if (mode == SELECT_MODE) {
                	selectDragging = true;
                	break;
                } else {
                	// Each new non-select gesture starts with multiTouch cleared, so a long press
                	// is possible again.
                	multiTouch = false;
                }

                // long press logic
                longPressHandler.removeMessages(2);
                // Only one long-press message is pending at a time: any earlier one is removed,
                // and the new one carries the raw down point, which LongPressHandler maps into
                // canvas space.
                Message msg = Message.obtain(longPressHandler, 2);
                Bundle bundle = new Bundle();
                bundle.putFloat("x", ev.getX());
                bundle.putFloat("y", ev.getY());
                msg.setData(bundle);

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                }

                // The message fires at down time + tapTimeout + longPressTimeout. For example,
                // with 100 ms and 500 ms it fires 600 ms after the finger went down, unless
                // ACTION_UP removes it or a move sets multiTouch first.
                longPressHandler.sendMessageAtTime(msg, ev.getDownTime() + tapTimeout + longPressTimeout);
                break;
            }

            case MotionEvent.ACTION_UP:
                if (selectDragging) {
                    // reset change
                    selectDragging = false;
                }
                // Lifting the finger before the deadline cancels the pending long press.
                longPressHandler.removeMessages(2);
                break;

            case MotionEvent.ACTION_MOVE:
                // A move of more than 15 pixels on either axis marks the gesture as not a long
                // press. For example, a down at (100,100) and a move to (116,100) gives 16 > 15.
                if (mode != SELECT_MODE) {
                    if (Math.abs((int) ev.getX() - downX) > 15 || Math.abs((int) ev.getY() - downY) > 15) {
                        multiTouch = true;
                    }
                }
                break;

            default:
                break;
        }

        // eraser mode
        if (mode == PEN_MODE) {
            // A stylus eraser end in pen mode switches to ERASER_MODE with width 40, once per
            // gesture.
            if (((ev.getToolType(0) & eraserToolMask) != 0)) {
                if (!eraserActive) {
                    changeModeTo(ERASER_MODE);
                	// The pen width must be read before setPenWidth(40) overwrites the stored
                	// value.
                	savedPenWidth = getPenSettingInfo().getPenWidth();
                    setPenWidth(40);
                    eraserActive = true;
                }
            }
        }

        //set InputMethod
        if((ev.getToolType(0) & stylusToolMask) == stylusToolMask){
            // This is checked on every forwarded event, so the engine's input method follows the
            // tool type of pointer 0 as it changes.
            Dizzy.instance().setInputMethod(1);// stylus touch ON
        }else{
            Dizzy.instance().setInputMethod(0);// stylus touch OFF
        }

        // Maps view coordinates into canvas coordinates. For example, at scale 2 with translation
        // (-100,-50), the view point (300,250) becomes canvas (200,150).
        float[] point = {ev.getX(), ev.getY()};
        inverseMatrix.mapPoints(point);

        Dizzy.instance().callNativeTouchEvent(eventAction, point[0], point[1], pressure, eventTime);

        // The eraser switch is undone only after the up event has reached the engine in eraser
        // mode.
        if (eventAction == MotionEvent.ACTION_UP && eraserActive) {
            eraserActive = false;
        	setPenWidth(savedPenWidth);
            changeModeTo(PEN_MODE);
        }

        return true;
    }

    /**
     * Handles touches on the scroll thumbs, tracks and corner while the scaled content is larger
     * than the view. A true result tells onTouchEvent that the event was consumed.
     */
    private boolean handleScrollTouch(MotionEvent event) {
		int what = event.getAction();
		// Zoomed in means the scaled content is larger than the view on either axis, for example
		// 1100 wide at scale 1.5 gives 1650 > a 1100-pixel view. Otherwise nothing here runs, not
		// even flag resets.
		boolean zoomedIn = (viewRect.height() * viewport.getScale() > this.getHeight() || viewRect.width() * viewport.getScale() > this.getWidth());
		if (!zoomedIn) return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) { scrollTouchActive = true; }
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			scrollTouchActive = false;
			// Lifting the finger lets the parent intercept touches again; interception is blocked
			// when a drag begins.
			if (this.getParent() != null) { this.getParent().requestDisallowInterceptTouchEvent(false); }
			if (draggingHScroll || draggingVScroll || draggingRightEdge || draggingBottomEdge || draggingCorner) {
				this.invalidate();
			}
		}
		// A move with no down recorded here is handled as a down, so a finger can pick up a thumb
		// mid-gesture.
		if (!scrollTouchActive && what == MotionEvent.ACTION_MOVE) {
			what = MotionEvent.ACTION_DOWN;
			scrollTouchActive = true;
		}

		// The thumb rects come from drawScrollBars, so no scroll touch is handled before the first
		// draw.
		if (viewport == null || hScrollRect == null || vScrollRect == null) { return false; }

		RectF hScrollDragZone = new RectF(hScrollRect);
		RectF vScrollDragZone = new RectF(vScrollRect);

        // The drag zones stretch each thumb by scrollBarThickness toward the content: upward for
        // the horizontal thumb and leftward for the vertical one.
        hScrollDragZone.union(hScrollRect.right, hScrollRect.top - scrollBarThickness);
        vScrollDragZone.union(vScrollRect.left - scrollBarThickness, vScrollRect.bottom);

		// on touch horizontal scroll
		if (what == MotionEvent.ACTION_DOWN && hScrollDragZone.contains(event.getX(), event.getY())
				&& !(viewRect.width() * viewport.getScale() <= this.getWidth())) {
			// A horizontal thumb is grabbed only when the content is wider than the view. The
			// start finger position and translation are recorded, the pressed drawable is shown,
			// and only the zone is redrawn.
			if (this.getParent() != null) { this.getParent().requestDisallowInterceptTouchEvent(true); }
			draggingHScroll = true;
			touchStartX = event.getX();
			touchStartY = event.getY();
			startOffsetX = viewport.getTranslateX();
			startOffsetY = viewport.getTranslateY();

			activeHScroll = hScrollPressed;
			activeVScroll = vScrollNormal;
			invalidate(new Rect((int) hScrollDragZone.left, (int) hScrollDragZone.top, (int) hScrollDragZone.right, (int) hScrollDragZone.bottom));
			return true;
		} else if (what == MotionEvent.ACTION_DOWN && vScrollDragZone.contains(event.getX(), event.getY())
				&& !(viewRect.height() * viewport.getScale() <= this.getHeight())) {
			// The same as the horizontal case, for the vertical thumb when the content is taller
			// than the view.
			if (this.getParent() != null) { this.getParent().requestDisallowInterceptTouchEvent(true); }
			draggingVScroll = true;
			touchStartX = event.getX();
			touchStartY = event.getY();
			startOffsetX = viewport.getTranslateX();
			startOffsetY = viewport.getTranslateY();

			activeHScroll = hScrollNormal;
			activeVScroll = vScrollPressed;
			invalidate(new Rect((int) vScrollDragZone.left, (int) vScrollDragZone.top, (int) vScrollDragZone.right, (int) vScrollDragZone.bottom));
			return true;
		} else if (what == MotionEvent.ACTION_UP || what == MotionEvent.ACTION_CANCEL) {
			// The thumb flags are cleared here, so the matching up event is not consumed further
			// down and falls through to onTouchEvent.
			draggingHScroll = false;
			draggingVScroll = false;
			activeHScroll = hScrollNormal;
			activeVScroll = vScrollNormal;
		}

	    // on touch scroll bar edges
	    if (what == MotionEvent.ACTION_DOWN) {
	        RectF bottomScrollBar = new RectF(0, this.getHeight() - scrollBarThickness, this.getWidth() - scrollBarThickness, this.getHeight());
	        RectF rightScrollBar = new RectF(this.getWidth() - scrollBarThickness, 0, this.getWidth(), this.getHeight() - scrollBarThickness);
	        RectF hvScrollCornerBar = new RectF(this.getWidth() - scrollBarThickness, this.getHeight() - scrollBarThickness, this.getWidth(), this.getHeight());
	        if (hvScrollCornerBar.contains(event.getX(), event.getY())) {
		    	if (this.getParent() != null) { this.getParent().requestDisallowInterceptTouchEvent(true); }
	            draggingCorner = true;
	        	startOffsetX = viewport.getTranslateX();
	        	startOffsetY = viewport.getTranslateY();
	        	// Step = scaled content size * zone size / view size. For example, 1100 wide at
	        	// scale 2 gives 2200, and with a 550-pixel zone on an 1100 view the step is
	        	// 2200*550/1100 = 1100. The negated offsets are passed to clampTranslation.
	        	startOffsetX -= (viewRect.width() * viewport.getScale()) / (getWidth() / hScrollDragZone.width());
	        	startOffsetY -= (viewRect.height() * viewport.getScale()) / (getHeight() / vScrollDragZone.height());
	        	viewport.clampTranslation(-startOffsetX, -startOffsetY);
	            hScrollAlpha = 255;
	            vScrollAlpha = 255;
	            return true;
	        } else if (bottomScrollBar.contains(event.getX(), event.getY())) {
	            if (!hScrollDragZone.contains(event.getX(), event.getY())) {
	            	if (this.getParent() != null) { this.getParent().requestDisallowInterceptTouchEvent(true); }
	            	draggingBottomEdge = true;
		        	startOffsetX = viewport.getTranslateX();
		        	startOffsetY = viewport.getTranslateY();
		        	// A tap right of the thumb subtracts the step and a tap left of it adds the
		        	// step, so the side of the tap picks the direction.
		        	if (event.getX() > hScrollDragZone.right) {
		        		startOffsetX -= (viewRect.width() * viewport.getScale()) / (getWidth() / hScrollDragZone.width());
		        	} else {
		        		startOffsetX += (viewRect.width() * viewport.getScale()) / (getWidth() / hScrollDragZone.width());
		        	}
		        	viewport.clampTranslation(-startOffsetX, -startOffsetY);
		            hScrollAlpha = 255;
	                return true;
	            }
	        } else if (rightScrollBar.contains(event.getX(), event.getY())) {
	            if (!vScrollDragZone.contains(event.getX(), event.getY())) {
	            	if (this.getParent() != null) { this.getParent().requestDisallowInterceptTouchEvent(true); }
	            	draggingRightEdge = true;
		        	startOffsetX = viewport.getTranslateX();
		        	startOffsetY = viewport.getTranslateY();
		        	// A tap below the top of the thumb subtracts the step, and a tap above it adds
		        	// the step.
		        	if (event.getY() > vScrollDragZone.top) {
		        		startOffsetY -= (viewRect.height() * viewport.getScale()) / (getHeight() / vScrollDragZone.height());
		        	} else {
		        		startOffsetY += (viewRect.height() * viewport.getScale()) / (getHeight() / vScrollDragZone.height());
		        	}
		        	viewport.clampTranslation(-startOffsetX, -startOffsetY);
		            vScrollAlpha = 255;
	                return true;
	            }
	        }
	    }

		// on dragging horizontal scroll
		if (draggingHScroll) {
			if (what == MotionEvent.ACTION_MOVE) {
				// Finger travel is scaled by scrollable length over the thumb's free track. For
				// example, scaled width 2200 on an 1100 view gives 1100 scrollable; with a 550
				// thumb and a 36 margin the track is 514, so a 10-pixel drag scrolls 1100*10/514 ≈
				// 21.4 pixels.
				float absScrollMax = viewRect.width() * viewport.getScale() - getWidth();
		        float hDiff = (this.getWidth() - hScrollRect.width() - scrollBarMargin);
		        float dX = absScrollMax * (event.getX() - touchStartX) / hDiff;
				viewport.clampTranslation(-startOffsetX + dX, -startOffsetY);
				hScrollAlpha = 255;
				// In select mode the popup and handles are re-placed so that they follow the
				// scrolled content.
				if (this.getMode() == SELECT_MODE) {
					updateSelection(selectionRect, selectionPoints, selectionRotation);
				}
				invalidate();
				return true;
			} else if (what == MotionEvent.ACTION_UP) {
				draggingHScroll = false;
				return true;
			}
		} else if (draggingVScroll) {
			if (what == MotionEvent.ACTION_MOVE) {
				float absScrollMax = viewRect.height() * viewport.getScale() - getHeight();
				float vDiff = (this.getHeight() - vScrollRect.height() - scrollBarMargin);
				float dY = absScrollMax * (event.getY() - touchStartY) / vDiff;
				viewport.clampTranslation(-startOffsetX, -startOffsetY + dY);
				vScrollAlpha = 255;
				if (this.getMode() == SELECT_MODE) {
					updateSelection(selectionRect, selectionPoints, selectionRotation);
				}
				invalidate();
				return true;
			} else if (what == MotionEvent.ACTION_UP) {
				draggingVScroll = false;
				return true;
			}
		} else if (draggingCorner) {
			// Corner and edge taps jump only on the down event; their moves and up are consumed so
			// they never reach the engine.
			if (what == MotionEvent.ACTION_MOVE) {
				return true;
			} else if (what == MotionEvent.ACTION_UP) {
				draggingCorner = false;
				return true;
			}
		} else if (draggingBottomEdge) {
			if (what == MotionEvent.ACTION_MOVE) {
				return true;
			} else if (what == MotionEvent.ACTION_UP) {
				draggingBottomEdge = false;
				return true;
			}
		} else if (draggingRightEdge) {
			if (what == MotionEvent.ACTION_MOVE) {
				return true;
			} else if (what == MotionEvent.ACTION_UP) {
				draggingRightEdge = false;
				return true;
			}
		}
		return false;
	}

    /**
     * Hands frameBitmap to the engine's nativeDraw, draws it under canvasMatrix, and then paints
     * the scroll bars in view space. The two locks match those taken by setViewSize and by the
     * matrix writers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	 synchronized (frameBitmap) {
             if (frameBitmap == null || licenseExpired) {
         		return;
             }
     		System.currentTimeMillis();
     		Dizzy.instance().nativeDraw(frameBitmap);
     		// The save and restore pair limits the matrix to the frame bitmap, so the scroll bars
     		// are drawn unscaled.
     		canvas.save();
     		synchronized (canvasMatrix) {
     			if (canvasMatrix != null && !canvasMatrix.isIdentity()) {
     				canvas.concat(canvasMatrix);
     			}
     		}
     		canvas.drawBitmap(frameBitmap, 0, 0, paint);

     		System.currentTimeMillis();
     		canvas.restore();
     		drawScrollBars(canvas);

    	}
    }

    /**
     * Sizes and places both thumbs, stores hScrollRect and vScrollRect for the touch hit tests,
     * and draws each thumb that meets the clip. A thumb is fully transparent when its axis fits in
     * the view.
     */
    private void drawScrollBars(Canvas canvas) {
    	if (!showScrollBars) return;
    	canvas.save();
    	Paint vs = new Paint(), hs = new Paint();
		vs.setColor(Color.DKGRAY);
		hs.setColor(Color.DKGRAY);

		if ((int) (viewRect.height() * viewport.getScale()) <= this.getHeight()) {
			vs.setAlpha(0);
		} else {
			vs.setAlpha(vScrollAlpha);
		}
		if ((int) (viewRect.width() * viewport.getScale()) <= this.getWidth()) {
			hs.setAlpha(0);
		} else {
			hs.setAlpha(hScrollAlpha);
		}

		float scale = 1.0f;
		if (viewport != null) {
			scale = viewport.getScale();
		}
		// Each bar leaves room for the other only when the other one is visible.
		int hMargin = scrollBarMargin;
		int vMargin = scrollBarMargin;
		if (hs.getAlpha() == 0) { hMargin = 0; }
		if (vs.getAlpha() == 0) { vMargin = 0; }

        int hScrollBarWidth = 0;

        if (scale != 0 && activeHScroll != null) {
    		// The thumb length is the visible share of the track and is never below the drawable's
    		// intrinsic width. For example, a view 1100 wide, a visible vertical bar of 36 and a
    		// scaled width of 2200 give (1100-36)*1100/2200 = 532.
    		int hDisplaySize = Math.max(
    				(int) ((this.getWidth() - vMargin) * this.getWidth() / (viewRect.width() * scale)),
    				activeHScroll.getIntrinsicWidth());
    		hScrollBarWidth = hDisplaySize;
        }

        // The thumb lies in the bottom strip, scrollBarMargin high, and starts at x 0 before it is
        // offset.
        hScrollRect = new RectF(0, this.getHeight() - scrollBarMargin, hScrollBarWidth, this.getHeight());
        int hScrollX = 0;

        if (viewport != null) {
            // Offset = free track * scrolled fraction. For example, translation -550 out of 1100
            // scrollable, with a 532 thumb and a 36 margin, gives (1100-532-36)*550/1100 = 266.
            hScrollX = (int) ((this.getWidth() - hScrollBarWidth - vMargin) * (-viewport.getTranslateX()) / (viewport.getScale() * viewRect.width() - this.getWidth()));
        }

        hScrollRect.offset(hScrollX, 0);
        // An odd width is cut by one pixel so the thumb width is even; the vertical thumb's height
        // gets the same treatment.
        if (hScrollRect.width() % 2 != 0) {
            hScrollRect.right = hScrollRect.right - 1;
        }
        if (activeHScroll != null) {
        	activeHScroll.setAlpha(hs.getAlpha());
        	activeHScroll.setBounds((int) hScrollRect.left, (int) hScrollRect.top, (int) hScrollRect.right, (int) hScrollRect.bottom);
            // Drawing is skipped when the thumb lies outside the clip, for example when only
            // another region was invalidated.
            if (Rect.intersects(activeHScroll.getBounds(), canvas.getClipBounds())) {
            	activeHScroll.draw(canvas);
            }
        } else if (context != null) {
        	// When the thumb drawable is missing, the normal one is loaded again here on every
        	// draw until it succeeds.
        	activeHScroll = loadNinePatch(context, "/scroll_h.9.png", 0);
            if (activeHScroll != null) {
                activeHScroll.setAlpha(hs.getAlpha());
                activeHScroll.setBounds((int) hScrollRect.left, (int) hScrollRect.top, (int) hScrollRect.right, (int) hScrollRect.bottom);
                if (Rect.intersects(activeHScroll.getBounds(), canvas.getClipBounds())) {
                    activeHScroll.draw(canvas);
                }
            }
        }

		int vScrollBarHeight = 0;
		if (scale != 0 && activeVScroll != null) {
			// The vertical thumb follows the same rule as the horizontal one, using heights and
			// the horizontal bar's margin.
			vScrollBarHeight = Math.max(
					(int) ((this.getHeight() - hMargin) * this.getHeight() / (scale * viewRect.height())),
					activeVScroll.getIntrinsicHeight());
		}
		vScrollRect = new RectF(this.getWidth() - scrollBarMargin, 0, this.getWidth(), vScrollBarHeight);
		int vScrollY = 0;
		if (viewport != null) {
			vScrollY = (int) ((this.getHeight() - vScrollBarHeight - hMargin) * (-viewport.getTranslateY())
					/ (viewport.getScale() * viewRect.height() - this.getHeight()));
    	}
		vScrollRect.offset(0, vScrollY);
		if (vScrollRect.height() % 2 != 0) { vScrollRect.bottom = vScrollRect.bottom - 1; }
		if (activeVScroll != null) {
			activeVScroll.setAlpha(vs.getAlpha());
			activeVScroll.setBounds((int) vScrollRect.left, (int) vScrollRect.top, (int) vScrollRect.right, (int) vScrollRect.bottom);
			if (Rect.intersects(activeVScroll.getBounds(), canvas.getClipBounds())) {
				activeVScroll.draw(canvas);
			}
	    } else if (context != null) {
	    	activeVScroll = loadNinePatch(context, "/scroll_v.9.png", 0);
	        if (activeVScroll != null) {
	        	activeVScroll.setAlpha(vs.getAlpha());
	        	activeVScroll.setBounds((int) vScrollRect.left, (int) vScrollRect.top, (int) vScrollRect.right, (int) vScrollRect.bottom);
	            if (Rect.intersects(activeVScroll.getBounds(), canvas.getClipBounds())) {
	            	activeVScroll.draw(canvas);
	            }
	        }
	    }

		canvas.restore();
	}

	/**
	 * Loads a PNG from the class-path resources under DrawableLoader.resourcePrefix. It returns a
	 * NinePatchDrawable when the image carries a nine-patch chunk and a BitmapDrawable otherwise,
	 * or null when the resource is missing, cannot be read or cannot be decoded.
	 */
	private Drawable loadNinePatch(Context context, String resourceName, float rotation) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int density = 160;
		if (displayMetrics.densityDpi != 160) {
			density = (int) (320.0f / displayMetrics.densityDpi * 160.0f);
		}

		Rect bounds = new Rect();
		InputStream istream = null;
		String resourceUri = DrawableLoader.resourcePrefix + resourceName;
		URL url = this.getClass().getResource(resourceUri);
		// A missing resource leaves istream null, and the method ends by returning null.
		if (url != null) {
			try {
				istream = url.openStream();
			} catch (IOException e) {
				return null;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = density;

		if (istream != null) {
			Bitmap bitmap = BitmapFactory.decodeStream(istream);
			try {
				istream.close();
				// The stream is closed before the decode result is checked.
				if (bitmap == null) {
	                return null;
	            }
			} catch (IOException e) {
				return null;
			}

			byte[] chunk = bitmap.getNinePatchChunk();
            // getNinePatchChunk returns null for a plain image, and isNinePatchChunk then gives
            // false, which picks a BitmapDrawable.
            boolean result = NinePatch.isNinePatchChunk(chunk);

            if (rotation != 0) {
                Bitmap prev = bitmap;
                Matrix m = new Matrix();
                m.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m , false);
                // Rotation produces a new bitmap; the source is recycled only when createBitmap
                // returned a different object.
                if (prev != bitmap) {
                    prev.recycle();
                }
            }

			return (result) ? new NinePatchDrawable(context.getResources(), bitmap, chunk, bounds, null) : new BitmapDrawable(context.getResources(), bitmap);
		}
		return null;
	}

    /**
     * On a changed layout, passes the padding-adjusted bounds to the viewport, runs the one-time
     * sizing and listener hookup on the first pass, and re-places the selection overlays in select
     * mode.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            Log.e("Dizzy", "left = " + left + " top = "
					+ top + " right = " + right + " bottom = " + bottom);

            if (viewport != null) {
                viewport.layoutChanged(changed, left - this.getPaddingLeft(), top - this.getPaddingTop(),
                        right - this.getPaddingRight(), bottom - this.getPaddingBottom());
            }

            // The first changed layout replaces the provisional 1100x1600 size; a 720x1200 layout,
            // for example, gives a 720x1200 frame bitmap, engine canvas and viewport content. The
            // finish listener fires after this resize, so callers see the real size.
            if (!layoutInitialized) {
                Dizzy.instance().setOnInvalidateListener(invalidateListener);
                viewWidth = right - left;
                viewHeight = bottom - top;
                setViewSize(viewWidth, viewHeight);
                layoutInitialized = true;
                if (initializeFinishListener != null)
                    initializeFinishListener.onFinish();
            }

            // update rect if change mode
            if (getMode() == SELECT_MODE) {
                // onLayout runs on the main thread, so the update runs inline without waiting.
                runOnUiThreadAndWait(new Runnable() {

                    @Override
                    public void run() {
                        updateSelection(selectionRect, selectionPoints, selectionRotation);
                    }
                });
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        // The engine's touch dispatch runs only while the view is attached; it is stopped before
        // the view detaches.
        super.onAttachedToWindow();
        Dizzy.instance().startTouchDispatch();
    }

    @Override
    protected void onDetachedFromWindow() {
        Dizzy.instance().stopTouchDispatch();
        super.onDetachedFromWindow();
    }

    /**
     * Stores the type and tells the engine, then sends the matching width: pen type 1 gets the
     * eraser width and no color, and every other type gets the pen color and width.
     */
    public void setPenType(int penType) {
        penSettings.setPenType(penType);
        Dizzy.instance().setPenType(penType);
        if (penType != 1) {
            Dizzy.instance().setPenColor(penSettings.getPenAlphaColor());
            Dizzy.instance().setPenWidth(penSettings.getPenWidth());
        } else {
            Dizzy.instance().setPenWidth(penSettings.getEraserWidth());
        }
    }

    /**
     * Set the color of pen
     *
     * @param       color color of pen
    */
    public void setPenColor(int color) {
        penSettings.setPenColor(color);
        Dizzy.instance().setPenColor(color);
    }

    /**
     * Set the width of pen, or of the eraser when the eraser pen type is active
     *
     * @param        width width of pen
    */
    public void setPenWidth(float width) {
		// Which stored width changes depends on the current type, so the type must be set before
		// the width. The settings keep the width truncated to int, while the engine gets the
		// float.
		if (penSettings.getPenType() != 1) {
			penSettings.setPenWidth((int) width);

		} else {
			penSettings.setEraserWidth((int) width);
		}
        Dizzy.instance().setPenWidth(width);
    }

    /**
     * The listener is handed straight to the engine and is not kept by the view; the same holds
     * for the mode listener below.
     */
    public void setOnHistoryChangeListener(OnHistoryChangeListener l) {
        Dizzy.instance().setOnHistoryChangeListener(l);
    }

    public void setOnModeChangedListener(OnModeChangedListener l) {
        Dizzy.instance().setOnModeChangedListener(l);
    }

    /**
     * Event listener for {@link Dizzy.OnImageChangedListener}
     */
    private Dizzy.OnImageChangedListener imageChangedListener = new Dizzy.OnImageChangedListener() {

        // Called by the engine, from any thread, when the selection changes. The overlay update
        // goes through runOnUiThreadAndWait, which blocks a caller that is off the main thread
        // until it is done.
        @Override
        public void onImageChanged(final boolean selected, float x, float y, float width,
                                   float height, float[] points, float rotate) {
            if (selected) {
                // show
                selectionRect.set(x, y, width, height);
                // The bounds, angle and corner array are kept, so that onLayout and scroll drags
                // can re-place the overlays later.
                selectionRotation = rotate;
                selectionPoints = points;
                runOnUiThreadAndWait(new Runnable() {
                    @Override
                    public void run() {
                        updateSelection(selectionRect, selectionPoints, selectionRotation);
                    }
                });
            } else {
                // hide
                runOnUiThreadAndWait(new Runnable() {
                    @Override
                    public void run() {
                        hideOverlays();
                    }
                });
            }
        }
    };

    /**
     * Receives zoom and pan changes. The matrix and its inverse are set under the same lock that
     * onDraw, updateSelection and setMatrix take, and then the whole view is redrawn.
     */
    private ZoomCallback viewportListener = new ZoomCallback() {

		@Override
		public void onMatrixChanged(Matrix matrix) {
			synchronized (canvasMatrix) {
				canvasMatrix.set(matrix);
				canvasMatrix.invert(inverseMatrix);
			}
			onViewChanged();
		}

		@Override
		public void onViewChanged() {
			invalidate();
		}
    };

    private Dizzy.OnInvalidateListener invalidateListener = new Dizzy.OnInvalidateListener() {
        @Override
        public void invalidateView(Rect r) {
            // Engine redraw rects are in canvas space. They are mapped through canvasMatrix and
            // rounded to the nearest ints, overwriting r; for example, (10,10,20,20) at scale 2
            // with translation (-5,0) becomes (15,20,35,40).
            RectF dirty = new RectF(r);
            canvasMatrix.mapRect(dirty);
            dirty.round(r);
            invalidate(r);
        }

        @Override
        public void invalidateView() {
            invalidate();
        }
    };

    private void setImageChangedListener(Dizzy.OnImageChangedListener listener) {
        Dizzy.instance().setOnImageChangedListener(listener);
    }

    /**
     * Get the contents of Picture data as a Bitmap
     * @return Return the contents of Picture data as a Bitmap
     */
    public Bitmap getBitmap() {
        Log.d("dizzy", "getBitmap");

        // The engine data is three little-endian ints (width, height, byte count) followed by the
        // pixel bytes from offset 12.
        byte[] data = Dizzy.instance().getData();
        int width = readInt(data, 0);
        int height = readInt(data, 4);
        int datalen = readInt(data, 8);

        // Bytes per pixel picks the config. For example, 720x1200 with 3,456,000 bytes gives 4 and
        // ARGB_8888, and any other ratio gives RGB_565; a width or height of 0 throws
        // ArithmeticException here.
        int config = datalen / (width * height);

        Bitmap bitmap = Bitmap.createBitmap(width, height,
        		config == 4 ?	Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        // The pixels are copied past the 12-byte header, so the buffer starts at the first pixel.
        byte[] copy = new byte[datalen];
        for (int i = 0; i < datalen; i++) {
            copy[i] = data[i + 12];
        }

        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(copy, 0, copy.length));
        return bitmap;
    }

    /** Reads a little-endian int from the given offset. */
    static int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xff so it is not sign-extended. For example, the bytes 0x10,
        // 0x27, 0, 0 give 10000.
        int ret = 0;
        for(int i = 0 ; i < 4 ; i++) {
            ret += ((data[offset + i] & 0xff) << (i * 8));
        }
        return ret;
    }

    /**
     * Set the Bitmap data that is displayed on the Picture
     *
     * @param bitmap that is displayed on the Picture
     */
    public void setBitmap(Bitmap bitmap) {
        Log.d("dizzy", "setBitmap");

        // A null bitmap is ignored. Bytes per pixel is 4 for ARGB_8888 and 2 for every other
        // config, and the buffer holds exactly width*height*stride bytes.
        if (bitmap != null) {
            int size = bitmap.getWidth() * bitmap.getHeight();
            int stride = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? 4 : 2;
            ByteBuffer byteBuf = ByteBuffer.allocate(size * stride);
            bitmap.copyPixelsToBuffer(byteBuf);
            Dizzy.instance().setData(byteBuf.array(), bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void changeModeTo(int m) {
        Dizzy.instance().changeModeTo(m);
    }

    /**
     * Get the stack state of Undo
     *
     * @return The stack state of Undo
    */
    public boolean isUndoable() {
        return Dizzy.instance().isUndoable();
    }

    /**
     * Get the stack state of Redo
     *
     * @return The stack state of Redo
    */
    public boolean isRedoable() {
        return Dizzy.instance().isRedoable();
    }

    /**
     * Undo the last action
    */
    public void undo() {
        Dizzy.instance().undo();
    }

    /**
     * Redo the last undone action
    */
    public void redo() {
        Dizzy.instance().redo();
    }

    /**
     * Get the pen information
     *
     * @return The pen information
    */
    public PenSettingInfo getPenSettingInfo() {
        // The view's own penSettings object is returned. Changing it changes the stored settings
        // but sends nothing to the engine.
        PenSettingInfo info = new PenSettingInfo();
		info = penSettings;
        return info;
    }

    /**
     * Set the pen information
     *
     * @param info Object holding the pen information to apply
    */
    public void setPenSettingInfo(PenSettingInfo info) {
        // Null is ignored. Each field is copied into penSettings, and setPenType then pushes the
        // type, combined color and width to the engine.
        if (info != null) {
        	penSettings.setPenType(info.getPenType());
            penSettings.setPenColor(info.getPenColor());
            penSettings.setPenWidth(info.getPenWidth());
            penSettings.setPenAlpha(info.getPenAlpha());
            setPenType(info.getPenType());
        }
    }

    public void clearAll() {
        Dizzy.instance().clearAll(false);
    }

    /**
     * Get the screen mode
     *
     * @return Currently called screen mode
    */
    public int getMode() {
        return Dizzy.instance().getMode();
    }

    public void setDrawable(boolean drawable) {
        drawingEnabled = drawable;
    }

    public boolean getDrawable() {
        return drawingEnabled;
    }

    /**
     * Creates a {@link MotionEvent} from the given values and passes it to onTouchEvent.
     * The pressure argument is not used.
    */
    public void drawStrokePoint(int eventAction, float x, float y, float pressure,
    		int meta_state, long downTime, long eventTime) {
        // The synthetic event goes through the whole onTouchEvent path, scroll bar hit tests
        // included, and is recycled afterwards.
        MotionEvent ev = MotionEvent.obtain(downTime, eventTime, eventAction, x, y, meta_state);
        onTouchEvent(ev);
        ev.recycle();
    }

    public void createCanvasView(int width, int height) {
        // Starts the engine at the given size on the first call only; later calls do nothing.
        if (!engineInitialized) {
            engineInitialized = true;
            Dizzy.instance().initializeEngine(width, height);
        }
    }

    /**
     * Copies the image's pixels as in setBitmap and passes them to the engine with the target
     * bounds, rotation and visibility; a null image is ignored.
     */
    private void setImageObjectData(Bitmap image,
            Rect boundary, float rotate, boolean visible) {
        Log.d("dizzy", "setImageData");

        if (image != null) {
            int size = image.getWidth() * image.getHeight();
            int stride = (image.getConfig() == Bitmap.Config.ARGB_8888) ? 4 : 2;
            ByteBuffer byteBuf = ByteBuffer.allocate(size * stride);
            image.copyPixelsToBuffer(byteBuf);
            Dizzy.instance().setImageData(byteBuf.array(), image.getWidth(),
                    image.getHeight(), boundary.left, boundary.top,
                    boundary.width(), boundary.height(), rotate, visible);
        }
    }

    public void zoomTo(float scale) {
        // The scale request is handed to the viewport, which reports the new matrix back through
        // viewportListener.
        if (viewport != null) viewport.setCenteredScale(scale);
    }

    private void rotateSelection(float angle) {
        Log.d("dizzy", "rotateSelectedImage");
        // Called from the popup with -90 or 90 degrees.
        Dizzy.instance().rotateSelectedImage(angle);
    }

    final boolean deleteSelection() {
        Log.d("dizzy", "deleteSelectedImage");
        return Dizzy.instance().deleteSelectedImage();
    }

    /**
     * Asks the engine for a cW x cH image of the given points drawn with the pen's type, color,
     * alpha and width. Every point gets pressure 255, and the result uses the same 12-byte header
     * format as getBitmap.
     */
    public Bitmap getPreview(PenSettingInfo pen, PointF[] points, int cW, int cH) {
        Log.d("dizzy", "getPreview");
        int type = pen.getPenType();
        int color = pen.getPenColor();
        int alpha = pen.getPenAlpha();
        int width = pen.getPenWidth();

        float x[] = new float[points.length];
        float y[] = new float[points.length];
        float pressures[] = new float[points.length];
        for (int j = 0; j < points.length; j++) {
            x[j] = points[j].x;
            y[j] = points[j].y;
            pressures[j] = 255;
        }

        byte[] data = Dizzy.instance().getPreview(type, color, alpha, width, pressures, x, y,
                points.length, cW, cH);

        int w = readInt(data, 0);
        int h = readInt(data, 4);
        int count = readInt(data, 8);
        int stride = count / (w * h);

        Bitmap bitmap = Bitmap.createBitmap(w, h,
	            (stride == 4) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        byte[] copy = new byte[count];
        for (int i = 0; i < count; i++) {
            copy[i] = data[i + 12];
        }

        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(copy, 0, copy.length));
        return bitmap;
    }

    /**
     * Create the popup menu with the rotate and delete buttons for a selected image
     */
    private void createPopupMenu() {
        // The menu is built only once. It is added to the parent only when the parent is a
        // RelativeLayout, and only then are popupWidth and popupHeight read.
        if (popupLayout != null) {
            return;
        }

        // get context
        Context context = getContext();

        // create drawable loader
        if (drawableLoader == null)
            drawableLoader = new DrawableLoader(context);

        // create layout
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams btnParam1 = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams btnParam2 = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams btnParam3 = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, 0, 0, 0);

        // menu view
        popupContainer = new LinearLayout(context);
        popupContainer.setLayoutParams(layoutParams);
        popupContainer.setOrientation(LinearLayout.HORIZONTAL);
        //set menu background
        popupContainer.setBackgroundDrawable(drawableLoader.loadDrawable("/photo_edit_popup_bg.png"));
        // The container consumes every touch on itself, so touches on its background do not reach
        // the views below.
        popupContainer.setOnTouchListener(popupTouchBlocker);
        deleteButton = new ImageButton(context);
        rotateLeftButton = new ImageButton(context);
        rotateRightButton = new ImageButton(context);

        //image button1 > delete icon
        deleteButton.setBackgroundColor(0);//set transparent color
        deleteButton.setImageDrawable(drawableLoader.createStateDrawable("/btn_delete_nor.png", "/btn_delete_sel.png", "/btn_delete_sel.png"));

        //image button2 > rotate left icon
        rotateLeftButton.setBackgroundColor(0);//set transparent color
        rotateLeftButton.setImageDrawable(drawableLoader.createStateDrawable("/btn_rotate01_nor.png", "/btn_rotate01_sel.png", "/btn_rotate01_sel.png"));

        //image button3 > rotate right icon
        rotateRightButton.setBackgroundColor(0);//set transparent color
        rotateRightButton.setImageDrawable(drawableLoader.createStateDrawable("/btn_rotate02_nor.png", "/btn_rotate02_sel.png", "/btn_rotate02_sel.png"));

        // The buttons are added in the order rotate left, rotate right, delete, each with a
        // 17-pixel top margin and a fixed left gap.
        btnParam2.topMargin = 17;
        btnParam2.bottomMargin = 0;
        btnParam2.rightMargin = 0;
        btnParam2.leftMargin = 12;
        rotateLeftButton.setFocusable(true);
        rotateLeftButton.setLayoutParams(btnParam2);
        rotateLeftButton.setPadding(0, 0, 0, 0);
        rotateLeftButton.setOnClickListener(buttonClickListener);
        rotateLeftButton.setOnTouchListener(buttonTouchListener);
        popupContainer.addView(rotateLeftButton);

        btnParam3.topMargin = 17;
        btnParam3.bottomMargin = 0;
        btnParam3.rightMargin = 0;
        btnParam3.leftMargin = 18;
        rotateRightButton.setLayoutParams(btnParam3);
        rotateRightButton.setFocusable(true);
        rotateRightButton.setPadding(0, 0, 0, 0);
        rotateRightButton.setOnClickListener(buttonClickListener);
        rotateRightButton.setOnTouchListener(buttonTouchListener);
        popupContainer.addView(rotateRightButton);

        btnParam1.topMargin = 17;
        btnParam1.bottomMargin = 0;
        btnParam1.rightMargin = 0;
        btnParam1.leftMargin = 18;
        deleteButton.setFocusable(true);
        deleteButton.setLayoutParams(btnParam1);
        deleteButton.setPadding(0, 0, 0, 0);
        deleteButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnTouchListener(buttonTouchListener);
        popupContainer.addView(deleteButton);

        // add popup container to layout
        layout.addView(popupContainer);
        popupLayout = layout;

        // get parent layout
        ViewParent parent = this.getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) parent;
            if (relativeLayout != null) {
                relativeLayout.addView(popupLayout);
            }
            popupLayout.setVisibility(View.GONE);

            // get popup image size
            Bitmap bitmap = drawableLoader.loadBitmap("/photo_edit_popup_bg.png");
            popupWidth = bitmap.getWidth();
            popupHeight = bitmap.getHeight();
        }
    }

    /**
     * Set the position of the popup menu according to the position whose object is located
     *
     * @param rectf Bounds of the selected object
     */
    private void positionPopup(RectF rectf) {
        // get position
        float left = rectf.left, top = rectf.top;
        float right = rectf.right, bottom = rectf.bottom;

        // check if need to reposition
        if (left == 0 && top == 0 && right == 0 && bottom == 0)
            return;

        // The menu is created on the first positioning.
        if (popupLayout == null)
			createPopupMenu();

        if (drawableLoader == null)
        	return;

        // init frame and anchor rect
        float tmp = left + (right - left) / 2;
        final Rect frameRect = new Rect(0, 0, getWidth(), getHeight());
        RectF anchorRect = new RectF(tmp, top, tmp + 1, bottom);

        // reposition
        final int margin = (int) (44);
        // The menu goes 44 above the selection, or 44 below it if that leaves the top. If it then
        // passes the bottom, it goes 44 above the view's bottom or the selection's bottom. For
        // example, view 1200, popup 100, selection 100..1150: -44 < 0 gives 1194, then 1294 > 1200
        // gives 1150-100-44 = 1006.
        float newTop = anchorRect.top - popupHeight - margin;
        if (newTop < frameRect.top) {
            newTop = anchorRect.bottom + margin;
        }
        if (newTop + popupHeight > frameRect.bottom) {
            if (anchorRect.bottom > frameRect.bottom) {
                newTop = frameRect.bottom - popupHeight - 44;
            } else {
                newTop = anchorRect.bottom - popupHeight - 44;
            }
        }
        // The menu is centered on the anchor and clamped inside the view; for example, center 30
        // with a 200-wide popup gives -70, which is clamped to 0.
        int newLeft = (int) anchorRect.left - popupWidth / 2;
        if (newLeft < frameRect.left)
            newLeft = frameRect.left;
        else if (newLeft + popupWidth > frameRect.right)
            newLeft = frameRect.right - popupWidth;

        // get parent layout
        ViewParent parent = this.getParent();
        if (parent instanceof RelativeLayout) {
            // update menu pos
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
            params.leftMargin = newLeft;
            params.topMargin = (int) newTop;
            popupLayout.setLayoutParams(params);

            // show menu
            if (popupLayout.getVisibility() != View.VISIBLE)
                popupLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hidePopup() {
        // Only the first pressed button found, in rotate-left, rotate-right, delete order, has its
        // pressed state cleared.
        if (popupLayout.getVisibility() == View.VISIBLE) {
            popupLayout.setVisibility(View.INVISIBLE);
            if (rotateLeftButton.isPressed()) {
                rotateLeftButton.setPressed(false);
            } else if (rotateRightButton.isPressed()) {
                rotateRightButton.setPressed(false);
            } else if (deleteButton.isPressed()) {
                deleteButton.setPressed(false);
            }
        }
    }

    /**
     * All event block of popup menu
     */
    private OnTouchListener popupTouchBlocker = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Consumes a touch-down on the popup buttons while a selection drag is active.
     */
    private OnTouchListener buttonTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for that down consumes it, so a button cannot start a click during a
            // selection drag.
            return event.getAction() == MotionEvent.ACTION_DOWN && selectDragging;
        }
    };

    /**
     * Deletes or rotates the selected image depending on the clicked popup button.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is matched by identity: rotate right gives +90, rotate left gives
            // -90, and delete removes the selection.
            if (v == deleteButton) {
                deleteSelection();
            } else if (v == rotateRightButton) {
                rotateSelection(90);
            } else if (v == rotateLeftButton) {
                rotateSelection(-90);
            }
        }
    };

    /** Selection bounds reported by the engine */
    RectF selectionRect = new RectF();

    /** 回転角度の保持 */
    float selectionRotation = 0;

    /** Corner points of the selection reported by the engine */
    float selectionPoints[];

    private PointF midpoint(PointF first, PointF second) {
        // Returns the midpoint of the two points as a new PointF.
        return new PointF((first.x + second.x) / 2, (first.y + second.y) / 2);
    }

    /**
     * Computes the square bounds of the handle at the given position from the selection's corner points.
     *
     * @param  pos handle position
     * @param  w half the handle size
     * @param  rect selection bounds, returned for positions without a handle
     * @param  posq corner points: left-top, right-top, left-bottom, right-bottom
     */
    private RectF computeHandleRect(HandlePosition pos, int w, RectF rect, float[] posq) {
		// The result starts as a copy of rect, so INNER returns the selection bounds unchanged.
		RectF ret = new RectF(rect);
		switch (pos) {
		case LEFT: {
			PointF leftTop = new PointF(posq[0], posq[1]);
			PointF leftBottom = new PointF(posq[4], posq[5]);
			// For example, left-top (10,20) and left-bottom (10,80) with w 12 give the center
			// (10,50) and the rect (-2,38,22,62).
			PointF center = midpoint(leftTop, leftBottom);
			ret = new RectF(center.x - w, center.y - w, center.x + w, center.y + w);
			break;
		}
		case TOP: {
			PointF top = new PointF(posq[0], posq[1]);
			PointF bottom = new PointF(posq[2], posq[3]);
			PointF center = midpoint(top, bottom);
			ret = new RectF(center.x - w, center.y - w, center.x + w, center.y + w);
			break;
		}
		case RIGHT: {
			PointF rightTop = new PointF(posq[2], posq[3]);
			PointF rightBottom = new PointF(posq[6], posq[7]);
			PointF center = midpoint(rightTop, rightBottom);
			ret = new RectF(center.x - w, center.y - w, center.x + w, center.y + w);
			break;
		}
		case BOTTOM: {
			PointF left = new PointF(posq[4], posq[5]);
			PointF right = new PointF(posq[6], posq[7]);
			PointF center = midpoint(left, right);
			ret = new RectF(center.x - w, center.y - w, center.x + w, center.y + w);
			break;
		}
		case LEFT_TOP: ret = new RectF(posq[0] - w, posq[1] - w, posq[0] + w, posq[1] + w); break;
		case RIGHT_TOP: ret = new RectF(posq[2] - w, posq[3] - w, posq[2] + w, posq[3] + w); break;
		case LEFT_BOTTOM: ret = new RectF(posq[4] - w, posq[5] - w, posq[4] + w, posq[5] + w); break;
		case RIGHT_BOTTOM: ret = new RectF(posq[6] - w, posq[7] - w, posq[6] + w, posq[7] + w); break;
		}
		return ret;
	}

    /**
     * The handles are built on first use. Nothing is placed unless drawableLoader exists, the
     * parent is a RelativeLayout and all four edge handles exist.
     */
    private void updateHandles(RectF rectf, float[] points, float angle) {
    	if (handleWidthBitmap == null || handleHeightBitmap == null
    			|| diagonalHandleWidth == null || diagonalHandleHeight == null)
    		createHandles();

        if (drawableLoader == null)
            return;

        // get parent layout
        ViewParent parent = this.getParent();
        if (!(parent instanceof RelativeLayout)) return;

        HandlePosition[] pos = HandlePosition.values();
        if (handleTopLeft == null || handleTopRight == null
                || handleBottomLeft == null || handleBottomRight == null)
			return;
        RelativeLayout.LayoutParams params;
        // Half the width of handleWidthBitmap is used as the half-size for all four handles.
        int w = handleWidthBitmap.getWidth() / 2;

        // edge handles LEFT, TOP, RIGHT, BOTTOM
        for (int i = 1; i < 5; ++i) {
        	// Indexes 1 to 4 are LEFT, TOP, RIGHT and BOTTOM in HandlePosition's declaration
        	// order.
        	RectF rect = computeHandleRect(pos[i], w, rectf, points);
			if (i == HandlePosition.LEFT.ordinal()) {
				params = (RelativeLayout.LayoutParams) handleTopLeft.getLayoutParams();
				params.leftMargin = (int) rect.left;
				params.topMargin = (int) rect.top;
				// The right and bottom margins are measured from viewWidth and viewHeight; for
				// example, viewWidth 720 and rect.right 322 give 398.
				params.rightMargin = (int) (viewWidth - rect.right);
				params.bottomMargin = (int) (viewHeight - rect.bottom);
				handleTopLeft.setRotation(angle);
				handleTopLeft.setVisibility(View.VISIBLE);
        	} else if (i == HandlePosition.TOP.ordinal()) {
        		params = (RelativeLayout.LayoutParams) handleTopRight.getLayoutParams();
        		params.leftMargin = (int) rect.left;
        		params.topMargin = (int) rect.top;
				params.rightMargin = (int) (viewWidth - rect.right);
				params.bottomMargin = (int) (viewHeight - rect.bottom);
				handleTopRight.setRotation(angle);
				handleTopRight.setVisibility(View.VISIBLE);
        	} else if (i == HandlePosition.RIGHT.ordinal()) {
        		params = (RelativeLayout.LayoutParams) handleBottomLeft.getLayoutParams();
        		params.leftMargin = (int) rect.left;
        		params.topMargin = (int) rect.top;
				params.rightMargin = (int) (viewWidth - rect.right);
				params.bottomMargin = (int) (viewHeight - rect.bottom);
				handleBottomLeft.setRotation(angle);
				handleBottomLeft.setVisibility(View.VISIBLE);
			} else {
				params = (RelativeLayout.LayoutParams) handleBottomRight.getLayoutParams();
				params.leftMargin = (int) rect.left;
				params.topMargin = (int) rect.top;
				params.rightMargin = (int) (viewWidth - rect.right);
				params.bottomMargin = (int) (viewHeight - rect.bottom);
				handleBottomRight.setRotation(angle);
				handleBottomRight.setVisibility(View.VISIBLE);
			}
        }
    }

    /**
     * Loads the handle bitmaps when missing and derives the diagonal ones, then creates the handle
     * buttons and adds the four edge handles to a RelativeLayout parent.
     */
    private void createHandles() {
        if (drawableLoader == null) {
            drawableLoader = new DrawableLoader(getContext());
        }
        if (handleWidthBitmap == null) {
            handleWidthBitmap = drawableLoader.loadBitmap("/photo_edit_handle_width.png");
        }
        if (handleHeightBitmap == null) {
            handleHeightBitmap = drawableLoader.loadBitmap("/photo_edit_handle_height.png");
		}
        if (diagonalHandleWidth == null) {
        	// The rotation is about the source's center, on a canvas the same size as the source.
        	diagonalHandleWidth = Bitmap.createBitmap(handleWidthBitmap.getWidth(),
        			handleWidthBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(diagonalHandleWidth);
        	Matrix matrix = new Matrix();
        	matrix.postRotate(45, handleWidthBitmap.getWidth() / 2, handleWidthBitmap.getHeight() / 2);
        	canvas.drawBitmap(handleWidthBitmap, matrix, null);
        }
        if (diagonalHandleHeight == null) {
        	diagonalHandleHeight = Bitmap.createBitmap(handleWidthBitmap.getWidth(),
        			handleWidthBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(diagonalHandleHeight);
        	Matrix matrix = new Matrix();
        	matrix.postRotate(-45, handleWidthBitmap.getWidth() / 2, handleWidthBitmap.getHeight() / 2);
        	canvas.drawBitmap(handleWidthBitmap, matrix, null);
        }

        handleTopLeft = new ImageButton(getContext());
        handleTopRight = new ImageButton(getContext());
        handleBottomLeft = new ImageButton(getContext());
        handleBottomRight = new ImageButton(getContext());

        rotateHandle1 = createHandleButton();
        rotateHandle2 = createHandleButton();
        rotateHandle3 = createHandleButton();
        rotateHandle4 = createHandleButton();

        rotateHandle1.setImageBitmap(diagonalHandleWidth);
        rotateHandle2.setImageBitmap(diagonalHandleHeight);
        rotateHandle3.setImageBitmap(diagonalHandleHeight);
        rotateHandle4.setImageBitmap(diagonalHandleWidth);

        RelativeLayout.LayoutParams btnParam1 = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        handleTopLeft.setLayoutParams(btnParam1);
        handleTopLeft.setBackgroundColor(0);//set transparent color
        handleTopLeft.setImageBitmap(handleWidthBitmap);
        // Each handle is display-only: not activated, clickable, focusable or enabled, with no
        // padding.
        handleTopLeft.setActivated(false);
        handleTopLeft.setClickable(false);
        handleTopLeft.setFocusable(false);
        handleTopLeft.setEnabled(false);
        handleTopLeft.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams btnParam2 = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        handleTopRight.setLayoutParams(btnParam2);
        handleTopRight.setBackgroundColor(0);//set transparent color
        handleTopRight.setImageBitmap(handleHeightBitmap);
        handleTopRight.setActivated(false);
        handleTopRight.setClickable(false);
        handleTopRight.setFocusable(false);
        handleTopRight.setEnabled(false);
        handleTopRight.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams btnParam3 = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        handleBottomLeft.setLayoutParams(btnParam3);
        handleBottomLeft.setBackgroundColor(0);//set transparent color
        handleBottomLeft.setImageBitmap(handleWidthBitmap);
        handleBottomLeft.setActivated(false);
        handleBottomLeft.setClickable(false);
        handleBottomLeft.setFocusable(false);
        handleBottomLeft.setEnabled(false);
        handleBottomLeft.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams btnParam4 = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        handleBottomRight.setLayoutParams(btnParam4);
        handleBottomRight.setBackgroundColor(0);//set transparent color
        handleBottomRight.setImageBitmap(handleHeightBitmap);
        handleBottomRight.setActivated(false);
        handleBottomRight.setClickable(false);
        handleBottomRight.setFocusable(false);
        handleBottomRight.setEnabled(false);
        handleBottomRight.setPadding(0, 0, 0, 0);

        // get parent layout
        ViewParent parent = this.getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) parent;
            if (relativeLayout != null) {
                relativeLayout.addView(handleTopLeft);
                relativeLayout.addView(handleTopRight);
                relativeLayout.addView(handleBottomLeft);
                relativeLayout.addView(handleBottomRight);
            }
        }
    }

    private ImageButton createHandleButton() {
    	// Builds a transparent, display-only button with wrap-content RelativeLayout params,
    	// configured like the edge handles.
    	ImageButton button = new ImageButton(getContext());

    	RelativeLayout.LayoutParams btnParam1 = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

    	button.setLayoutParams(btnParam1);
    	button.setBackgroundColor(0);
    	button.setActivated(false);
    	button.setClickable(false);
    	button.setFocusable(false);
    	button.setEnabled(false);
    	button.setPadding(0, 0, 0, 0);
    	return button;
    }

    private void hideHandles() {
        // Only handles that are visible are changed, to INVISIBLE, which keeps their layout space;
        // updateHandles makes the edge handles VISIBLE again.
        if (handleTopLeft.getVisibility() == View.VISIBLE) {
            handleTopLeft.setVisibility(View.INVISIBLE);
        }
        if (handleTopRight.getVisibility() == View.VISIBLE) {
            handleTopRight.setVisibility(View.INVISIBLE);
        }
        if (handleBottomLeft.getVisibility() == View.VISIBLE) {
            handleBottomLeft.setVisibility(View.INVISIBLE);
        }
        if (handleBottomRight.getVisibility() == View.VISIBLE) {
            handleBottomRight.setVisibility(View.INVISIBLE);
        }

        if (rotateHandle1.getVisibility() == View.VISIBLE) {
            rotateHandle1.setVisibility(View.INVISIBLE);
        }
        if (rotateHandle2.getVisibility() == View.VISIBLE) {
            rotateHandle2.setVisibility(View.INVISIBLE);
        }
        if (rotateHandle3.getVisibility() == View.VISIBLE) {
            rotateHandle3.setVisibility(View.INVISIBLE);
        }
        if (rotateHandle4.getVisibility() == View.VISIBLE) {
            rotateHandle4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the canvas-space bounds and corner points into view space under the matrix lock, then
     * places the popup and handles. Copies are mapped, so the stored selection stays in canvas
     * space; points must not be null.
     */
    final void updateSelection(RectF rect, float[] points, float angle) {
        // Apply matrix to positions
        RectF r = new RectF(rect);
        float[] p = points.clone();

        synchronized (canvasMatrix) {
        	canvasMatrix.mapRect(r);
        	canvasMatrix.mapPoints(p);
		}

        // update positions
        positionPopup(r);
        updateHandles(r, p, angle);
    }

    final void hideOverlays() {
        hidePopup();
        hideHandles();
    }

    private void runOnUiThreadAndWait(final Runnable runnable) {
        // On the main thread the runnable runs inline. Otherwise it is posted and the caller
        // blocks on a semaphore until it has run; if the caller is interrupted, it stops waiting
        // while the posted runnable may still run.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            runnable.run();
        } else {
            final Semaphore semaphore = new Semaphore(0);
            post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    semaphore.release();
                }
            });
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** Point position of placing the handle */
    static enum HandlePosition {
        /**
         * INNER comes first so that LEFT to BOTTOM have ordinals 1 to 4, which the loop in
         * updateHandles depends on.
         */
        INNER,
        LEFT, TOP, RIGHT, BOTTOM,
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM,
    }

    public void setOnInitializeFinishListener(OnInitializeFinishListener l) {
        initializeFinishListener = l;
    }

    public void setMatrix(Matrix m) {
    	synchronized (canvasMatrix) {
			// The inverse is rebuilt under the same lock, so touches and long presses never see a
			// mismatched pair.
			canvasMatrix.set(m);
			canvasMatrix.invert(inverseMatrix);
		}
	}

    /**
     * A recycled bitmap is refused with false. With selectAfterDraw, the engine selects at the
     * rect's center; for example, (100,100,300,200) selects at (200,150).
     */
    public boolean drawImageObject(Bitmap bmp, Rect rect, boolean selectAfterDraw) {
        if (!bmp.isRecycled()) {
            setImageObjectData(bmp, rect, 0, true);
            if (selectAfterDraw) {
                Dizzy.instance().selectImage(rect.centerX(), rect.centerY());
            }
            return true;
        }
        return false;
    }

    void restoreObject(ObjectInfo obj) {
        // Replays a stored stroke or image into the engine according to its runtime type; any
        // other ObjectInfo subtype is ignored. The stroke's point count is taken from x.length.
        if (obj instanceof StrokeInfo) {
            StrokeInfo stroke = (StrokeInfo) obj;
            Dizzy.instance().setTouchEvent(stroke.type, stroke.color, stroke.alpha, (int) stroke.width, stroke.pressure,
                            stroke.x, stroke.y, stroke.meta_state, stroke.x.length, stroke.isVisible);
        } else if (obj instanceof ImageInfo) {
            ImageInfo image = (ImageInfo) obj;
            setImageObjectData(image.img, image.rect, image.angle, image.isVisible);
        }
    }

    public void cleanUpHistories() {
        Dizzy.instance().cleanUpHistories();
    }

    public int getImageSpritesCapacity() {
        return Dizzy.instance().getImageSpritesCapacity();
    }

    public int getFileStorageCapacity() {
        return Dizzy.instance().getFileStorageCapacity();
    }

    public void serialize(String baseDirectory, String memoName, boolean isBluetooth) {
        // With no memo name, the file prefix is this view's hashCode as a string.
        String prefixPath = memoName == null ? String.valueOf(hashCode()) : memoName;
        memoData.serializeContext(baseDirectory, prefixPath, isBluetooth);
    }

    public void deserialize(String baseDirectory, String memoName, boolean isBluetooth, int hashcode) {
        // Loading is skipped when the given hashcode equals the engine's stored one; otherwise the
        // path follows the same naming rule as serialize.
        if (hashcode == Dizzy.instance().getSerializeHashCode()) {
            Log.e("Dizzy", "Hashcode is same");
        } else {
            String path = memoName == null ? String.valueOf(hashCode()) : memoName;
            memoData.deserializeContext(baseDirectory, path, isBluetooth);
        }
    }

    void drawBitmapOnLayer(boolean page, Bitmap src) {
        if (src != null) {
            // Pixels are copied out as in setBitmap, and page is passed through to the engine to
            // choose the target.
            int size = src.getWidth() * src.getHeight();
            int stride = (src.getConfig() == Bitmap.Config.ARGB_8888) ? 4 : 2;
            ByteBuffer byteBuf = ByteBuffer.allocate(size * stride);
            src.copyPixelsToBuffer(byteBuf);
            Dizzy.instance().drawBitmapToLayer(byteBuf.array(), src.getWidth(), src.getHeight(), page);
        }
    }

    Bitmap getFixedLayer2(boolean page) {
        // Reads the engine's fixed layer in the same 12-byte header format as getBitmap, with the
        // same zero-size rule.
        byte[] data = Dizzy.instance().getFixedLayer(page);
        int width = readInt(data, 0);
        int height = readInt(data, 4);
        int count = readInt(data, 8);
        int stride = count / (width * height);
        Bitmap src = Bitmap.createBitmap(width, height, (stride == 4) ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        byte[] copy = new byte[count];
        for (int i = 0; i < count; i++) {
            copy[i] = data[i + 12];
        }
        src.copyPixelsFromBuffer(ByteBuffer.wrap(copy, 0, copy.length));
        return src;
    }

    public void setInternalListener() {
        // Re-applies the current size and registers both engine listeners again, so the engine
        // reached through Dizzy.instance() reports to this view.
        setViewSize(viewWidth, viewHeight);
        Dizzy.instance().setOnInvalidateListener(invalidateListener);
        Dizzy.instance().setOnImageChangedListener(imageChangedListener);
    }

    public void setSerializeHashCode(int hashcode) {
        Dizzy.instance().setSerializeHashCode(hashcode);
    }

    public int getSerializeHashCode() {
        return Dizzy.instance().getSerializeHashCode();
    }

    public void dispose() {
        // The engine is finalized before the frame bitmap is recycled and cleared.
        Dizzy.instance().finalizeEngine();
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    /**
     * Verify the usage license
     *
     * @return {@code true} -> License validation;
     *         {@code false} -> License expired
     */
    private boolean isLicensed() {
        return true;
    }

    /**
     * The listener interface for notifying to caller that the undo and redo state has changed.
     */
    public interface OnHistoryChangeListener {

        /**
         * It is executed if the undo and redo state has changed.
         *
         * @param undo The current undo state
         * @param redo The current redo state
         */
        void onHistoryChanged(final boolean undo, final boolean redo);
    }

    /**
     * The listener interface for notifying to caller that the view finished
     * its first layout.
     */
    public interface OnInitializeFinishListener {

        /**
         * It is called when initialization has finished.
         */
        void onFinish();
    }

    /**
     * The listener interface for notifying to caller that screen mode has changed.
     */
    public interface OnModeChangedListener {

        /**
         * It is called when screen mode has changed.
         *
         * @param mode The changed screen mode
         */
        void onModeChanged(final int mode);
    }
}
