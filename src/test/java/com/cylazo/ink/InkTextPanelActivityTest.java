/*
 * Robolectric tests of the ink demo screens. stroke feeds a view synthetic touches. The first test
 * taps the editor, lets the delayed panel message run, and draws the panel once; it then writes a
 * stroke and presses space to commit it. The second test saves ink on the project screen and
 * builds its search screen from the intent it starts. The last test only sets up each screen.
 */
package com.cylazo.ink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.InkSearchUtils2;
import unnamed.TextBuffer;

@RunWith(RobolectricTestRunner.class)
public class InkTextPanelActivityTest {
    /**
     * Takes x,y pairs: the first becomes ACTION_DOWN, the last ACTION_UP and any between
     * ACTION_MOVE, at times 0, 20, 40 ms. For example, (10,10,10,10) is a down and an up at one
     * point, a tap, while a single pair would send only a down.
     */
    private static void stroke(View view, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(0, 10 * i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** A tap on the editor opens the pen panel (message 257); a stroke there and the space key commit ink. */
    @Test
    public void penStrokesOnThePanelBecomeInkInTheEditor() {
        InkTextPanelActivity activity = Robolectric.setupActivity(InkTextPanelActivity.class);
        stroke(activity.inkTextEdit, 10, 10, 10, 10);
        // Advancing the clock 300 ms runs the delayed message that shows the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View panel = activity.findViewById(R.id.panel_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inktext_top_container).getVisibility());
        // Robolectric lays the panel out but draws no frame; its first draw makes the stroke renderer.
        panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
        stroke(panel, 40, 60, 70, 70, 100, 80);
        activity.findViewById(R.id.space).performClick(); // completeStrokes, then a space key
        assertEquals("\ufffc ", new TextBuffer(activity.inkTextEdit.getEditState().items).getText());
    }

    /** The project screen's Save indexes its ink; the search screen that its Search key opens answers. */
    @Test
    public void projectScreenSavesIndexedInkAndSearchesIt() {
        // External storage is reported as mounted before the project screen is set up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InkTextProjectActivity activity = Robolectric.setupActivity(InkTextProjectActivity.class);
        ArrayList<Object> strokes = new ArrayList<>();
        strokes.add(Arrays.asList(new Point(20, 40), new Point(20, 260)));
        // One straight vertical stroke is committed into the project editor; the search screen
        // gets the same stroke below.
        activity.inkEdit.inkInputConnection.commitStrokes(strokes, 30f, 0xFF0000FF, 305, 0);
        InkTextProjectActivity.getButton3(activity).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Save1
        // Save shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(InkSearchUtils2.storage); // the ink went to the index of slot 0

        InkTextProjectActivity.getButton5(activity).performClick();
        // The Search key starts an activity for result, and its intent builds a fully set-up
        // SearchInputActivity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchInputActivity search = Robolectric.buildActivity(SearchInputActivity.class, intent).setup().get();
        search.inkEdit.inkInputConnection.commitStrokes(strokes, 30f, 0xFF0000FF, 305, 0);
        search.findViewById(R.id.popup_Space_Btn).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast()); // no hit: it opens the index under /mnt/sdcard
    }

    @Test
    public void inkDemoScreensOpen() {
        Robolectric.setupActivity(InkTextProjectActivity.class);
        // Each demo screen only has to finish setup without throwing.
        Robolectric.setupActivity(SearchInputActivity.class);
        Robolectric.setupActivity(SearchPanelInputActivity.class);
    }
}
