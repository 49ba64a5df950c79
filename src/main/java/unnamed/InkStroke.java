/*
 * Ink stroke element that stores pen attributes, timing, a Path and a list of Points. It reports
 * kind 0, so buffers and counts can tell it apart from text characters. The copy constructor makes
 * a deep copy, so changes to the copy leave the source untouched.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InkStroke extends TextElement {
    public long createdAt;
    public List points;
    public int color;
    public long startTime;
    public float thickness;
    public short penType;
    public long endTime;
    public boolean eraser;
    public short toolType;
    public boolean smooth;
    public short alpha;
    public short layer;
    public boolean hidden;
    public boolean closed;
    public int[] sampleTimes;
    public short style;
    public Path path;
    public short strokeId;
    public short flags;

    /**
     * Stroke id and creation time start at -1, while path and sampleTimes stay null until they are
     * assigned.
     */
    public InkStroke() {
        this.points = new ArrayList();
        this.layer = (short) 0;
        this.penType = (short) 0;
        this.strokeId = (short) -1;
        this.createdAt = -1;
        this.smooth = false;
        this.hidden = false;
        this.flags = (short) 0;
        this.closed = false;
    }

    public InkStroke(InkStroke source) {
        this.points = new ArrayList();
        this.startTime = source.startTime;
        this.endTime = source.endTime;
        this.createdAt = source.createdAt;
        this.color = source.color;
        this.thickness = source.thickness;
        this.eraser = source.eraser;
        this.toolType = source.toolType;
        this.penType = source.penType;
        this.alpha = source.alpha;
        this.style = source.style;
        this.strokeId = source.strokeId;
        this.smooth = source.smooth;
        this.hidden = source.hidden;
        this.flags = source.flags;
        this.closed = source.closed;
        this.layer = source.layer;
        // The copy always gets its own Path. A null source path leaves that Path empty and writes
        // a log line, so a copy made here never has a null path.
        this.path = new Path();
        if (source.path != null) {
            this.path.set(source.path);
        } else {
            Log.d("Ink", "path is null");
        }
        // sampleTimes is cloned into a new array so the two strokes do not share it; a null array
        // stays null.
        if (source.sampleTimes != null) {
            int iLength = source.sampleTimes.length;
            this.sampleTimes = new int[iLength];
            System.arraycopy(source.sampleTimes, 0, this.sampleTimes, 0, iLength);
        }
        // Each point is copied into a new Point. The list must hold only Point objects, or the
        // cast fails.
        Iterator it = source.points.iterator();
        while (it.hasNext()) {
            this.points.add(new Point((Point) it.next()));
        }
    }

    @Override
    public final int getKind() {
        return 0;
    }

    /**
     * Returns a fixed placeholder char code. TextBuffer.toCharString includes it, but
     * TextBuffer.toString skips it because toString keeps only kind 1 elements.
     */
    @Override
    public final char getChar() {
        return (char) 65532;
    }

    @Override
    public final char getDisplayChar() {
        return (char) 65279;
    }

    @Override
    public final int getWidth() {
        return this.color;
    }
}
