/*
 * Checks navigation on the Help screen. Tapping a topic hides the scrolling topic list and shows
 * that topic's page. A horizontal fling on a page swaps it for the next page, wrapping past the
 * last one. The title-bar back area brings the list back and hides whichever page is showing, so
 * one page at most is visible and never together with the list.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void topicOpensFlingTurnsPageAndBackReturnsToList() {
        Help help = Robolectric.setupActivity(Help.class);
        View list = help.findViewById(R.id.help_scrollview);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Topic 5 is the last page, so the fling that follows exercises the wrap back to page 1.
        help.findViewById(R.id.help_list5).performClick();
        View page5 = help.findViewById(R.id.help_desc_layout_05);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, page5.getVisibility());

        // A leftward fling on the page shows the next one, wrapping from 5 to 1.
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and keep y at 100 while x falls from 300 to 160
        // to 20 over 40 ms, a 280-pixel move to the left.
        page5.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        page5.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 100, 0));
        page5.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 100, 0));
        assertEquals(View.GONE, page5.getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.help_desc_layout_01).getVisibility());

        // Back from a page returns to the list instead of closing the screen, and it hides the
        // page that is current now, page 1 after the wrap.
        help.findViewById(R.id.ab_title_back_layout).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.help_desc_layout_01).getVisibility());
    }
}
