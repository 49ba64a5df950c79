/*
 * Robolectric tests of DizzyView that draw with synthetic touch events and then inspect what the
 * view recorded. drawLine feeds the view a three-event gesture, and each test reads the resulting
 * StrokeInfo objects from the shared Dizzy.instance() list. That list is a singleton, not part of
 * the view, so the tests read its last entries rather than assuming it started empty. One test
 * saves the sketch into a temporary folder, clears it and loads it back. Another checks which pen
 * setting applies the pen alpha. The last checks that an eraser-tip gesture leaves the pen width
 * unchanged.
 */
package com.cylazo.diodraw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.cylazo.dionote.sketch.StrokePreview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import unnamed.PenPreferences;

@RunWith(RobolectricTestRunner.class)
public class DizzyViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test method, so each test gets its own view, while
     * Dizzy.instance() is shared between them.
     */
    private final DizzyView view = new DizzyView(RuntimeEnvironment.getApplication());

    /**
     * Defaults to a finger so the gesture is taken as ordinary drawing.
     */
    private void drawLine() {
        drawLine(MotionEvent.TOOL_TYPE_FINGER);
    }

    /**
     * Sends DOWN, MOVE and UP in that order, one event per step, with event time equal to the step
     * index in milliseconds and pressure 1; toolType is the only part a caller varies.
     */
    private void drawLine(int toolType) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = toolType;
        for (int i = 0; i < 3; i++) {
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            // The points fall at x = 100, 150 and 200 on y = 100, which are the x values the load
            // check expects back in stroke.x.
            coords.x = 100 + 50 * i;
            coords.y = 100;
            coords.pressure = 1;
            // Arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
            // deviceId 0, edgeFlags 0, source 0 and flags 0, with a single pointer.
            MotionEvent ev = MotionEvent.obtain(0, i, actions[i], 1, new MotionEvent.PointerProperties[]{pointer},
                    new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
            view.onTouchEvent(ev);
            // The event is recycled only after onTouchEvent returns, so the view must not keep it.
            ev.recycle();
        }
    }

    @Test
    public void sketchSavedWithMemoDataUtilsLoadsBack() {
        drawLine();
        String dir = folder.getRoot().getPath();
        // Saving must create both memo1/fixedStroke.png and memo1/sprites.raw under the folder.
        view.serialize(dir, "memo1", true);
        assertTrue(new File(dir, "memo1/fixedStroke.png").exists());
        assertTrue(new File(dir, "memo1/sprites.raw").exists());

        view.clearAll();
        // clearAll must empty the shared object list, so the single object seen after loading can
        // only come from the saved files.
        assertTrue(Dizzy.instance().getObjectInfos().isEmpty());
        // The last argument is one more than the view's current getSerializeHashCode() value.
        view.deserialize(dir, "memo1", true, view.getSerializeHashCode() + 1);

        List<?> objects = Dizzy.instance().getObjectInfos();
        assertEquals(1, objects.size());
        StrokeInfo stroke = (StrokeInfo) objects.get(0);
        assertArrayEquals(new float[]{100, 150, 200}, stroke.x, 0);
        assertEquals(view.getPenSettingInfo().getPenWidth(), stroke.width, 0);
        // (150, 100) is the middle point of the drawn line, so a black pixel there shows the
        // loaded stroke was painted into the bitmap.
        assertEquals(Color.BLACK, view.getBitmap().getPixel(150, 100));
        assertFalse("loading is not an undoable step", view.isUndoable());
    }

    @Test
    public void onlyTheMarkerDrawsWithThePenAlpha() {
        PenPreferences prefs = new PenPreferences(view.getContext());
        // Pen alpha 100 with a blue marker colour and a red solid colour gives two distinguishable
        // results: argb(100, 0, 0, 255) or opaque red.
        prefs.setPenAlpha(100);
        prefs.setMarkerPenColor(Color.BLUE);
        prefs.setSolidPenColor(Color.RED);
        StrokePreview preview = new StrokePreview(view.getContext());
        preview.setCanvas(view);
        preview.setPenSettingInfo(prefs, 2);
        // After setPenSettingInfo(prefs, 2), getPenAlphaColor combines alpha 100 with the marker's
        // blue.
        assertEquals(Color.argb(100, 0, 0, 255), prefs.getPenAlphaColor());
        drawLine();
        preview.setPenSettingInfo(prefs, 0);
        drawLine();
        List<?> strokes = Dizzy.instance().getObjectInfos();
        // The second-to-last stroke was drawn under setting 2 and carries the alpha; the last,
        // drawn under setting 0, is plain red.
        assertEquals(Color.argb(100, 0, 0, 255), ((StrokeInfo) strokes.get(strokes.size() - 2)).color);
        assertEquals(Color.RED, ((StrokeInfo) strokes.get(strokes.size() - 1)).color);
    }

    @Test
    public void theStylusEraserTipLeavesThePenWidthAsItWas() {
        // The eraser gesture must not change the pen width, and the next finger stroke must still
        // be drawn at the width read here.
        int penWidth = view.getPenSettingInfo().getPenWidth();
        drawLine(MotionEvent.TOOL_TYPE_ERASER);
        assertEquals(penWidth, view.getPenSettingInfo().getPenWidth());
        drawLine();
        List<?> strokes = Dizzy.instance().getObjectInfos();
        assertEquals(penWidth, ((StrokeInfo) strokes.get(strokes.size() - 1)).width, 0);
    }
}
