/*
 * Wraps a native drawing engine behind one shared instance. Native methods drive strokes, images,
 * history, zoom and pixel data, and Java listeners receive the events the engine raises. Each
 * setOn...Listener stores its listener and then passes the engine the name of the matching Java
 * callback method. Each callback method forwards to its stored listener and does nothing while
 * that listener is null. The shared library is loaded during class initialization; if loading
 * fails, the error is only logged, and the native methods then throw UnsatisfiedLinkError when
 * called.
 */
package com.cylazo.diodraw;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.util.LinkedList;

public class Dizzy {
    /**
     * Created eagerly when the class initializes; the private constructor leaves instance() as the
     * only way to reach it.
     */
    private static Dizzy sInstance = new Dizzy();
    /**
     * Base name given to System.loadLibrary, which maps it to the platform file name, on Android
     * lib plus the name plus .so.
     */
    private static String libraryName = "dizzyAndroid";
    private static String libraryPath = "/system/lib/lib" + libraryName + ".so";
    /**
     * All four listener fields stay null until their setter runs, and every callback checks for
     * null before forwarding.
     */
    private DizzyView.OnModeChangedListener mModeChangedListener;
    private DizzyView.OnHistoryChangeListener mHistoryChangedListener;
    private OnImageChangedListener mImageChangedListener;
    private OnInvalidateListener mInvalidateListener;

    static {
        // UnsatisfiedLinkError is caught here so class initialization still completes and
        // instance() stays usable even without the native library.
        try {
            Log.d("Dizzy", "Trying to load Dizzy shared library");
            System.loadLibrary(libraryName);
        } catch (UnsatisfiedLinkError e) {
            Log.e("Dizzy", "Error: Could not load internal Dizzy shared library");
        }
    }

    private Dizzy() {
    }

    public static Dizzy instance() {
        return sInstance;
    }

    /**
     * The listener is assigned before the callback name is registered, so the Java side is ready
     * before the engine learns which method to call.
     */
    public void setOnHistoryChangeListener(DizzyView.OnHistoryChangeListener listener) {
        mHistoryChangedListener = listener;
        setHistoryChangedCallback("historyChangedCallback");
    }

    public void setOnModeChangedListener(DizzyView.OnModeChangedListener listener) {
        mModeChangedListener = listener;
        setModeChangedCallback("modeChangedCallback");
    }

    public void setOnImageChangedListener(OnImageChangedListener listener) {
        mImageChangedListener = listener;
        setImageChangedCallback("imageChangedCallback");
    }

    // The callbacks below are invoked from native code by the names registered above.
    public void historyChangedCallback(boolean undoable, boolean redoable) {
        if (mHistoryChangedListener != null) {
            mHistoryChangedListener.onHistoryChanged(undoable, redoable);
        }
    }

    public void modeChangedCallback(int newMode) {
        if (mModeChangedListener != null) {
            mModeChangedListener.onModeChanged(newMode);
        }
    }

    /**
     * All arguments, including the handlePoint array itself, are handed to the listener unchanged.
     */
    public void imageChangedCallback(boolean isSelected, float left, float top, float right, float bottom, float[] handlePoint, float angle) {
        if (mImageChangedListener != null) {
            mImageChangedListener.onImageChanged(isSelected, left, top, right, bottom, handlePoint, angle);
        }
    }

    /**
     * Same pattern as the other setters: store the listener, then register invalidateCallback by
     * name, then log.
     */
    public void setOnInvalidateListener(OnInvalidateListener listener) {
        mInvalidateListener = listener;
        setInvalidateCallback("invalidateCallback");
        Log.i("Dizzy", "set invalidate11");
    }

    public void invalidateCallback(float left, float top, float right, float bottom) {
        if (mInvalidateListener != null) {
            // The int casts truncate toward zero, so 3.9 becomes 3 and 4.8 becomes 4.
            Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            // Only a rect whose width and height are both exactly zero asks for a full redraw. For
            // example, bounds (3.9, 4.2, 3.1, 4.8) become Rect(3, 4, 3, 4), which redraws the
            // whole view. Any other result, including negative sizes, goes to the region overload.
            if (rect.width() == 0 && rect.height() == 0) {
                mInvalidateListener.invalidateView();
            } else {
                mInvalidateListener.invalidateView(rect);
            }
        }
    }

    public native void startTouchDispatch();

    public native void stopTouchDispatch();

    public native void initializeEngine(int canvasWidth, int canvasHeight);

    public native void finalizeEngine();

    public native void cleanUpHistories();

    public native boolean isUndoable();

    public native boolean isRedoable();

    public native void setSerializeHashCode(int key);

    public native void setInputMethod(int input_method);

    public native void setData(byte[] data, int w, int h);

    public native byte[] getData();

    public native void setPenThickness(int thickness);

    public native void setPenColor(int color);

    public native void setPenType(int type);

    public native void setTouchEvent(int action, int pointerId, int pointerCount, int metaState, float[] x, float[] y, float[] pressure, int historySize, int defaultSize, boolean system_touch);

    public native byte[] getPreview(int canvas_width, int canvas_height, int left, int top, float[] points, float[] otherPoints, float[] pressure, int btSize, int layerId, int scale);

    public native boolean callNativeTouchEvent(int action, float x, float y, float pressure, long eventTime);

    public native void setPenWidth(float size);

    public native void setZoom(float zoom);

    public native void changeCanvasSize(int newWidth, int newHeight);

    public native void setMatrix(float[] mat);

    public native void undo();

    public native void redo();

    public native void nativeDraw(Bitmap bitmap);

    public native void removeCurrentStrokeSpriteForce();

    public native byte[] getFixedLayer(boolean fixed);

    public native void drawBitmapToLayer(byte[] pixels, int buffer_width, int buffer_height, boolean selected);

    public native void clearDrawing();

    public native void clearAll(boolean refreshHistory);

    /**
     * Like setImageChangedCallback, setInvalidateCallback and setHistoryChangedCallback, this
     * takes the name of a public method on this class, which the engine then calls.
     */
    public native void setModeChangedCallback(String callback);

    public native void changeModeTo(int mode);

    public native LinkedList getObjectInfos();

    public native LinkedList getSpritesCommand();

    public native void setImageChangedCallback(String callback);

    public native void selectImage(float x, float y);

    public native void setImageData(byte[] pixels, int img_width, int img_height, float left, float top, float right, float bottom, float rotate, boolean isVisible);

    public native void insertDeleteCommand(int spriteIndex, boolean isFixed);

    public native void insertCreateCommand(int spriteIndex, boolean isFixed);

    public native void insertResizeCommand(int spriteIndex, boolean isFixed, float[] fromXarray, float[] fromYarray, float[] toXarray, float[] toYarray);

    public native void insertMoveCommand(int index, boolean isFixed, float fromX, float fromY, float toX, float toY);

    public native void insertRotateCommand(int spriteIndex, boolean isFixed, float angle, float zoom);

    public native int getSerializeHashCode();

    public native void renderAllSprites();

    public native int getFileStorageCapacity();

    public native int getImageSpritesCapacity();

    public native int getAvailableSize(boolean fixed);

    public native void rotateSelectedImage(float angle);

    public native boolean deleteSelectedImage();

    public native int getMode();

    public native void setInvalidateCallback(String callback);

    public native void setHistoryChangedCallback(String callback);

    /**
     * Receives exactly the arguments passed to imageChangedCallback.
     */
    public interface OnImageChangedListener {
        void onImageChanged(boolean isSelected, float left, float top, float right, float bottom, float[] handlePoint, float angle);
    }

    /**
     * invalidateCallback chooses between these overloads: the no-argument form when the reported
     * rect is empty, the Rect form otherwise.
     */
    public interface OnInvalidateListener {
        void invalidateView();
        void invalidateView(Rect rect);
    }
}
