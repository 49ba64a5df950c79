/*
 * Holds the tab stop positions taken from TabStopSpan objects in sorted order. Answers where the
 * next tab after a horizontal position falls, and falls back to default stops every 20 units.
 */
package unnamed;

import android.text.style.TabStopSpan;

import java.util.Arrays;

public final class TabStops {

    /**
     * Only the first count entries are meaningful; the array can be longer and may hold values
     * left from earlier calls.
     */
    private int[] tabStops;
    private int count;
    
    private int defaultWidth;
    
    TabStops(Object[] obj)
    {
        setSpans(obj);
    }
    
    public final void setSpans(Object[] obj) {
        defaultWidth = 20;
        int index = 0;

        // Initialize stops from list of spans
        if (obj != null) {
            // Reuses the existing array as the buffer, starting with 10 slots and doubling its
            // size whenever it fills.
            int[] stops = tabStops;
            int[] newstops;
            for (Object span : obj) {
                if (span instanceof TabStopSpan) {
                    if (stops == null) {
                        stops = new int[10];
                    } else if (index == stops.length) {
                        newstops = new int[index * 2];
                        for (int i = 0; i < index; i++) {
                            newstops[i] = stops[i];
                        }
                        stops = newstops;
                    }
                    stops[index++] =
                        ((TabStopSpan) span).getTabStop();
                }
            }

            if (index > 1) {
                Arrays.sort(stops, 0, index);
            }

            if (stops != tabStops) {
                tabStops = stops;
            }
        }

        // With null input the old array stays in place but count becomes 0, so only default stops
        // apply.
        count = index;
    }

    /**
     * Returns the smallest increment position that is larger than
     * <tt>h</tt>, taking into account the TabStops and the
     * default tab stops at each <tt>defaultWidth</tt> pixels.
     */
    public final float nextTabStop(float h) {
        int ntab = count;
        if (ntab > 0) {
            int i;
            for (i = 0; i < ntab; i++) {
                if (tabStops[i] > h) {
                    return tabStops[i];
                }
            }
        }
        return nextDefaultStop(h, defaultWidth);
    }

    /**
     * Returns the position for the next tab
     */
    public static float nextDefaultStop(float h, int incr) {
        // Adds one step and truncates to a multiple of incr. For example, h=25 and incr=20 give
        // 45/20=2.25, which truncates to 2, so the result is 40.
        return ((int) ((h + incr) / incr)) * incr;
    }
}
