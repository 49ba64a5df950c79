// Stand-in for the native sketch engine (library dizzyAndroid) behind Dizzy's native methods;
// Robolectric binds it in their place (robolectric.properties). It keeps the strokes drawn in pen
// mode as StrokeInfo strokes and the images given to setImageData as ImageInfo sprites, in drawing
// order; removes the strokes an eraser touch crosses, selects, rotates and deletes images, keeps
// undo/redo as snapshots of that list, paints everything pixel by pixel and calls Dizzy's Java
// callbacks by the names their setters registered. Bitmaps travel as
// [width, height, byte count] (little-endian ints) followed by the pixels.
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cylazo.diodraw.ImageInfo;
import com.cylazo.diodraw.ObjectInfo;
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
    private static final int PEN_MODE = 1, ERASER_MODE = 2, SELECT_MODE = 3;

    @RealObject
    private Object dizzy;
    private int width = 1, height = 1, penType, penColor = Color.BLACK, mode = PEN_MODE, modeBeforeSelect = PEN_MODE, hashCode;
    private float penWidth = 1;
    private String invalidateCallback, historyCallback, modeCallback, imageCallback;
    private List<ObjectInfo> sprites = new ArrayList<ObjectInfo>();
    private final Deque<List<ObjectInfo>> undo = new ArrayDeque<List<ObjectInfo>>(), redo = new ArrayDeque<List<ObjectInfo>>();
    private ImageInfo selected;
    private final Bitmap[] layers = new Bitmap[2];
    private final List<float[]> touch = new ArrayList<float[]>();

    @Implementation
    protected void initializeEngine(int canvasWidth, int canvasHeight) {
        changeCanvasSize(canvasWidth, canvasHeight);
        finalizeEngine();
    }

    @Implementation
    protected void finalizeEngine() {
        sprites = new ArrayList<ObjectInfo>();
        selected = null;
        if (mode == SELECT_MODE) mode = modeBeforeSelect;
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
        if (newMode != SELECT_MODE && selected != null) {
            selected = null;
            call(imageCallback, false, 0f, 0f, 0f, 0f, new float[8], 0f);
        }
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

    @Implementation
    protected void setImageChangedCallback(String callback) {
        imageCallback = callback;
    }

    /**
     * Down starts a stroke, move extends it, up ends it, any other action drops it. A long press
     * (ACTION_OUTSIDE) or a down in select mode selects the image under the point instead, if any.
     */
    @Implementation
    protected boolean callNativeTouchEvent(int action, float x, float y, float pressure, long eventTime) {
        if (action == MotionEvent.ACTION_OUTSIDE || mode == SELECT_MODE && action == MotionEvent.ACTION_DOWN) {
            if (!selectAt(x, y)) return false;
            touch.clear();
        } else if (action == MotionEvent.ACTION_DOWN && (mode == PEN_MODE || mode == ERASER_MODE)) {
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
        List<ObjectInfo> next = new ArrayList<ObjectInfo>(sprites);
        if (mode == ERASER_MODE) {
            for (ObjectInfo s : sprites) {
                if (s instanceof StrokeInfo && crosses((StrokeInfo) s, xs, ys)) next.remove(s);
            }
            if (next.size() < sprites.size()) commit(next);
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
        List<ObjectInfo> next = new ArrayList<ObjectInfo>(sprites);
        next.add(new StrokeInfo(type, (alpha << 24) | (color & 0xFFFFFF), alpha, width, pressure, x, y, metaState, false, visible));
        commit(next);
    }

    /** Called by DizzyView as (pixels, width, height, left, top, width, height, angle, visible). */
    @Implementation
    protected void setImageData(byte[] pixels, int imageWidth, int imageHeight, float left, float top, float width, float height,
                                float rotate, boolean visible) {
        List<ObjectInfo> next = new ArrayList<ObjectInfo>(sprites);
        next.add(new ImageInfo(decode(pixels, imageWidth, imageHeight),
                new Rect((int) left, (int) top, (int) (left + width), (int) (top + height)), rotate, visible));
        commit(next);
    }

    @Implementation
    protected void selectImage(float x, float y) {
        selectAt(x, y);
    }

    /** Selects the topmost visible image under the point and tells where it lies, or leaves select mode. */
    private boolean selectAt(float x, float y) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (sprites.get(i) instanceof ImageInfo && hits((ImageInfo) sprites.get(i), x, y)) {
                if (mode != SELECT_MODE) modeBeforeSelect = mode;
                selected = (ImageInfo) sprites.get(i);
                changeModeTo(SELECT_MODE);
                reportSelection();
                return true;
            }
        }
        if (selected != null) changeModeTo(modeBeforeSelect);
        return false;
    }

    private static boolean hits(ImageInfo image, float x, float y) {
        float[] p = turn(image.rect, -image.angle, x, y);
        return image.isVisible && p[0] >= image.rect.left && p[0] < image.rect.right && p[1] >= image.rect.top && p[1] < image.rect.bottom;
    }

    /** Gives the selection's bounds, its corners (left-top, right-top, left-bottom, right-bottom) and angle. */
    private void reportSelection() {
        Rect r = selected.rect;
        float[] corners = new float[8];
        RectF bounds = new RectF();
        for (int i = 0; i < 4; i++) {
            float[] p = turn(r, selected.angle, i % 2 == 0 ? r.left : r.right, i < 2 ? r.top : r.bottom);
            corners[i * 2] = p[0];
            corners[i * 2 + 1] = p[1];
            if (i == 0) bounds.set(p[0], p[1], p[0], p[1]);
            bounds.union(p[0], p[1]);
        }
        call(imageCallback, true, bounds.left, bounds.top, bounds.right, bounds.bottom, corners, selected.angle);
    }

    /** The point turned by angle degrees (clockwise on screen) about the centre of rect. */
    private static float[] turn(Rect rect, float angle, float x, float y) {
        double a = Math.toRadians(angle), dx = x - rect.exactCenterX(), dy = y - rect.exactCenterY();
        return new float[]{(float) (rect.exactCenterX() + dx * Math.cos(a) - dy * Math.sin(a)),
                (float) (rect.exactCenterY() + dx * Math.sin(a) + dy * Math.cos(a))};
    }

    @Implementation
    protected void rotateSelectedImage(float angle) {
        if (selected == null) return;
        List<ObjectInfo> next = new ArrayList<ObjectInfo>(sprites);
        ImageInfo turned = new ImageInfo(selected.img, selected.rect, selected.angle + angle, selected.isVisible);
        next.set(next.indexOf(selected), turned);
        selected = turned;
        commit(next);
        reportSelection();
    }

    @Implementation
    protected boolean deleteSelectedImage() {
        if (selected == null) return false;
        List<ObjectInfo> next = new ArrayList<ObjectInfo>(sprites);
        next.remove(selected);
        commit(next);
        return true;
    }

    /** Kilobytes of image pixels held; the editor takes no new image from 7168 (7 MB) on. */
    @Implementation
    protected int getImageSpritesCapacity() {
        int bytes = 0;
        for (ObjectInfo sprite : sprites) {
            if (sprite instanceof ImageInfo) bytes += ((ImageInfo) sprite).img.getByteCount();
        }
        return bytes / 1024;
    }

    private void commit(List<ObjectInfo> next) {
        undo.push(sprites);
        redo.clear();
        changed(next);
    }

    /** An image that the change takes away is no longer selected. */
    private void changed(List<ObjectInfo> next) {
        sprites = next;
        if (selected != null && !next.contains(selected)) changeModeTo(modeBeforeSelect);
        call(historyCallback, isUndoable(), isRedoable());
        call(invalidateCallback, 0f, 0f, 0f, 0f);
    }

    @Implementation
    protected void undo() {
        if (isUndoable()) {
            redo.push(sprites);
            changed(undo.pop());
        }
    }

    @Implementation
    protected void redo() {
        if (isRedoable()) {
            undo.push(sprites);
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

    /** Clears the layers at once; the sprites go as one undoable step unless refreshHistory. */
    @Implementation
    protected void clearAll(boolean refreshHistory) {
        layers[0] = layers[1] = null;
        if (refreshHistory) {
            undo.clear();
            redo.clear();
            changed(new ArrayList<ObjectInfo>());
        } else {
            commit(new ArrayList<ObjectInfo>());
        }
    }

    @Implementation
    protected LinkedList getObjectInfos() {
        return new LinkedList<ObjectInfo>(sprites);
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
            if (layer != null) drawImage(bitmap, layer, new Rect(0, 0, width, height), 0);
        }
        for (ObjectInfo sprite : sprites) {
            if (sprite instanceof StrokeInfo && ((StrokeInfo) sprite).isVisible) {
                StrokeInfo s = (StrokeInfo) sprite;
                drawStroke(bitmap, s.x, s.y, s.width, s.color);
            } else if (sprite instanceof ImageInfo && ((ImageInfo) sprite).isVisible) {
                ImageInfo image = (ImageInfo) sprite;
                drawImage(bitmap, image.img, image.rect, image.angle);
            }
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

    /**
     * Scales an image into rect turned by angle degrees about its centre, leaving the target where
     * the image is transparent.
     */
    private static void drawImage(Bitmap bitmap, Bitmap image, Rect rect, float angle) {
        double a = Math.toRadians(-angle), cos = Math.cos(a), sin = Math.sin(a);
        float cx = rect.exactCenterX(), cy = rect.exactCenterY(), reach = (float) Math.hypot(rect.width(), rect.height()) / 2;
        for (int py = Math.max(0, (int) (cy - reach)); py < Math.min(bitmap.getHeight(), cy + reach); py++) {
            for (int px = Math.max(0, (int) (cx - reach)); px < Math.min(bitmap.getWidth(), cx + reach); px++) {
                double dx = px + 0.5 - cx, dy = py + 0.5 - cy;
                double u = cx + dx * cos - dy * sin - rect.left, v = cy + dx * sin + dy * cos - rect.top;
                if (u < 0 || v < 0 || u >= rect.width() || v >= rect.height()) continue;
                int c = image.getPixel((int) (u * image.getWidth() / rect.width()), (int) (v * image.getHeight() / rect.height()));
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
