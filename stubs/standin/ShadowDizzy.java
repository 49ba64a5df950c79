// Stand-in for the native sketch engine (library dizzyAndroid) behind Dizzy's native methods;
// Robolectric binds it in their place (robolectric.properties). It keeps the strokes drawn in pen
// mode as StrokeInfo strokes (images are not kept), removes the strokes an eraser touch crosses,
// keeps undo/redo as snapshots of that list, paints everything pixel by pixel and calls Dizzy's
// Java callbacks by the names their setters registered. Bitmaps travel as
// [width, height, byte count] (little-endian ints) followed by the pixels.
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.cylazo.diodraw.StrokeInfo;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cylazo.diodraw.Dizzy")
public class ShadowDizzy {
    private static final int PEN_MODE = 1, ERASER_MODE = 2;

    @RealObject
    private Object dizzy;
    private int width = 1, height = 1, penType, penColor = Color.BLACK, mode = PEN_MODE, hashCode;
    private float penWidth = 1;
    private String invalidateCallback, historyCallback, modeCallback;
    private List<StrokeInfo> strokes = new ArrayList<StrokeInfo>();
    private final Deque<List<StrokeInfo>> undo = new ArrayDeque<List<StrokeInfo>>(), redo = new ArrayDeque<List<StrokeInfo>>();
    private final Bitmap[] layers = new Bitmap[2];
    private final List<float[]> touch = new ArrayList<float[]>();

    @Implementation
    protected void initializeEngine(int canvasWidth, int canvasHeight) {
        changeCanvasSize(canvasWidth, canvasHeight);
        finalizeEngine();
    }

    @Implementation
    protected void finalizeEngine() {
        strokes = new ArrayList<StrokeInfo>();
        undo.clear();
        redo.clear();
        layers[0] = layers[1] = null;
    }

    @Implementation
    protected void changeCanvasSize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
    }

    @Implementation
    protected void setPenType(int type) {
        penType = type;
    }

    @Implementation
    protected void setPenColor(int color) {
        penColor = color;
    }

    @Implementation
    protected void setPenWidth(float size) {
        penWidth = size;
    }

    @Implementation
    protected void changeModeTo(int newMode) {
        mode = newMode;
        call(modeCallback, newMode);
    }

    @Implementation
    protected int getMode() {
        return mode;
    }

    @Implementation
    protected void setInvalidateCallback(String callback) {
        invalidateCallback = callback;
    }

    @Implementation
    protected void setHistoryChangedCallback(String callback) {
        historyCallback = callback;
    }

    @Implementation
    protected void setModeChangedCallback(String callback) {
        modeCallback = callback;
    }

    /** Down starts a stroke, move extends it, up ends it, any other action drops it. */
    @Implementation
    protected boolean callNativeTouchEvent(int action, float x, float y, float pressure, long eventTime) {
        if (action == MotionEvent.ACTION_DOWN && (mode == PEN_MODE || mode == ERASER_MODE)) {
            touch.clear();
            touch.add(new float[]{x, y, pressure});
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && !touch.isEmpty()) {
            touch.add(new float[]{x, y, pressure});
        } else {
            touch.clear();
        }
        call(invalidateCallback, x - penWidth, y - penWidth, x + penWidth, y + penWidth);
        if (action == MotionEvent.ACTION_UP && !touch.isEmpty()) endTouch();
        return true;
    }

    private void endTouch() {
        float[] xs = new float[touch.size()], ys = new float[xs.length], ps = new float[xs.length];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = touch.get(i)[0];
            ys[i] = touch.get(i)[1];
            ps[i] = touch.get(i)[2];
        }
        touch.clear();
        List<StrokeInfo> next = new ArrayList<StrokeInfo>(strokes);
        if (mode == ERASER_MODE) {
            for (StrokeInfo s : strokes) {
                if (crosses(s, xs, ys)) next.remove(s);
            }
            if (next.size() < strokes.size()) commit(next);
        } else {
            next.add(new StrokeInfo(penType, penColor, penColor >>> 24, penWidth, ps, xs, ys, 0, false, true));
            commit(next);
        }
    }

    private boolean crosses(StrokeInfo s, float[] xs, float[] ys) {
        float reach = (s.width + penWidth) / 2;
        float[] line = dense(s.x, s.y), eraser = dense(xs, ys);
        for (int i = 0; i < line.length; i += 2) {
            for (int j = 0; j < eraser.length; j += 2) {
                if (Math.hypot(line[i] - eraser[j], line[i + 1] - eraser[j + 1]) <= reach) return true;
            }
        }
        return false;
    }

    /** Adds a whole stroke, as saved by getObjectInfos: colour and alpha come separately. */
    @Implementation
    protected void setTouchEvent(int type, int color, int alpha, int width, float[] pressure, float[] x, float[] y,
                                 int metaState, int count, boolean visible) {
        List<StrokeInfo> next = new ArrayList<StrokeInfo>(strokes);
        next.add(new StrokeInfo(type, (alpha << 24) | (color & 0xFFFFFF), alpha, width, pressure, x, y, metaState, false, visible));
        commit(next);
    }

    private void commit(List<StrokeInfo> next) {
        undo.push(strokes);
        redo.clear();
        changed(next);
    }

    private void changed(List<StrokeInfo> next) {
        strokes = next;
        call(historyCallback, isUndoable(), isRedoable());
        call(invalidateCallback, 0f, 0f, 0f, 0f);
    }

    @Implementation
    protected void undo() {
        if (isUndoable()) {
            redo.push(strokes);
            changed(undo.pop());
        }
    }

    @Implementation
    protected void redo() {
        if (isRedoable()) {
            undo.push(strokes);
            changed(redo.pop());
        }
    }

    @Implementation
    protected boolean isUndoable() {
        return !undo.isEmpty();
    }

    @Implementation
    protected boolean isRedoable() {
        return !redo.isEmpty();
    }

    @Implementation
    protected void cleanUpHistories() {
        undo.clear();
        redo.clear();
        call(historyCallback, false, false);
    }

    /** Clears the layers at once; the strokes go as one undoable step unless refreshHistory. */
    @Implementation
    protected void clearAll(boolean refreshHistory) {
        layers[0] = layers[1] = null;
        if (refreshHistory) {
            undo.clear();
            redo.clear();
            changed(new ArrayList<StrokeInfo>());
        } else {
            commit(new ArrayList<StrokeInfo>());
        }
    }

    @Implementation
    protected LinkedList getObjectInfos() {
        return new LinkedList<StrokeInfo>(strokes);
    }

    @Implementation
    protected void setSerializeHashCode(int key) {
        hashCode = key;
    }

    @Implementation
    protected int getSerializeHashCode() {
        return hashCode;
    }

    @Implementation
    protected void nativeDraw(Bitmap bitmap) {
        bitmap.eraseColor(Color.WHITE);
        for (Bitmap layer : layers) {
            if (layer != null) drawImage(bitmap, layer, new Rect(0, 0, width, height));
        }
        for (StrokeInfo s : strokes) {
            if (s.isVisible) drawStroke(bitmap, s.x, s.y, s.width, s.color);
        }
    }

    @Implementation
    protected byte[] getData() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nativeDraw(bitmap);
        return encode(bitmap);
    }

    @Implementation
    protected void setData(byte[] data, int w, int h) {
        layers[0] = decode(data, w, h);
        call(invalidateCallback, 0f, 0f, 0f, 0f);
    }

    @Implementation
    protected byte[] getFixedLayer(boolean fixed) {
        Bitmap layer = layers[fixed ? 1 : 0];
        return encode(layer != null ? layer : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Implementation
    protected void drawBitmapToLayer(byte[] pixels, int bufferWidth, int bufferHeight, boolean fixed) {
        layers[fixed ? 1 : 0] = decode(pixels, bufferWidth, bufferHeight);
        call(invalidateCallback, 0f, 0f, 0f, 0f);
    }

    /** Called by DizzyView as (pen type, colour, alpha, width, pressures, xs, ys, count, width, height). */
    @Implementation
    protected byte[] getPreview(int type, int color, int alpha, int width, float[] pressures, float[] x, float[] y,
                                int count, int canvasWidth, int canvasHeight) {
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        drawStroke(bitmap, x, y, width, (alpha << 24) | (color & 0xFFFFFF));
        return encode(bitmap);
    }

    private static void drawStroke(Bitmap bitmap, float[] xs, float[] ys, float width, int color) {
        float r = Math.max(0.5f, width / 2);
        float[] line = dense(xs, ys);
        for (int i = 0; i < line.length; i += 2) {
            for (int py = (int) (line[i + 1] - r); py <= line[i + 1] + r; py++) {
                for (int px = (int) (line[i] - r); px <= line[i] + r; px++) {
                    if (px >= 0 && py >= 0 && px < bitmap.getWidth() && py < bitmap.getHeight()
                            && Math.hypot(px - line[i], py - line[i + 1]) <= r) bitmap.setPixel(px, py, color);
                }
            }
        }
    }

    /** The polyline's points at most one pixel apart, as x,y pairs. */
    private static float[] dense(float[] xs, float[] ys) {
        List<Float> out = new ArrayList<Float>();
        for (int i = 0; i < xs.length; i++) {
            float fromX = xs[Math.max(0, i - 1)], fromY = ys[Math.max(0, i - 1)];
            int steps = (int) Math.ceil(Math.hypot(xs[i] - fromX, ys[i] - fromY)) + 1;
            for (int k = 1; k <= steps; k++) {
                out.add(fromX + (xs[i] - fromX) * k / steps);
                out.add(fromY + (ys[i] - fromY) * k / steps);
            }
        }
        float[] points = new float[out.size()];
        for (int i = 0; i < points.length; i++) points[i] = out.get(i);
        return points;
    }

    /** Scales a layer into rect, leaving the target where the layer is transparent. */
    private static void drawImage(Bitmap bitmap, Bitmap image, Rect rect) {
        for (int py = Math.max(0, rect.top); py < Math.min(bitmap.getHeight(), rect.bottom); py++) {
            for (int px = Math.max(0, rect.left); px < Math.min(bitmap.getWidth(), rect.right); px++) {
                int c = image.getPixel((px - rect.left) * image.getWidth() / rect.width(),
                        (py - rect.top) * image.getHeight() / rect.height());
                if (Color.alpha(c) != 0) bitmap.setPixel(px, py, c);
            }
        }
    }

    private static byte[] encode(Bitmap bitmap) {
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        return ByteBuffer.allocate(12 + pixels.capacity()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(bitmap.getWidth()).putInt(bitmap.getHeight()).putInt(pixels.capacity())
                .put(pixels.array()).array();
    }

    private static Bitmap decode(byte[] pixels, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, pixels.length / (w * h) == 4 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }

    private void call(String name, Object... args) {
        if (name == null) return;
        for (Method m : dizzy.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.invoke(dizzy, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
