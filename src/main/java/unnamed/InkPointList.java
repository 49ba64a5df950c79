package unnamed;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * <p>
 * <code>InkPointList</code> is a flat list of {@link android.graphics.Point android.graphics.Point}s of digital ink.
 * Besides the ink points it holds special marks with negative coordinates: a break <code>(-1, -1)</code>, the end of
 * a stroke <code>(-1, 0)</code> and a space <code>(-1, -2)</code>.</p>
 */
public final class InkPointList extends ArrayList
{
    /**
     * Marks are told apart from ink points only by their negative coordinates.
     */
    private static final long serialVersionUID = 1L;

    // Special points with negative coordinate values.
    /** The break mark. */
    private static Point BREAK_MARK = new Point(-1, -1);
    /** This point defines the end of a stroke. */
    private static Point STROKE_END_MARK = new Point(-1, 0);
    /** This marks space. */
    private static Point SPACE_MARK = new Point(-1, -2);

    /**
     * <p>
     * Adds the break mark <code>{(-1, -1)}</code> at the end of this list.</p>
     * 
     * @return Always returns <code>true</code>.
     */
    public boolean addBreak()
    {
        // The same shared Point instance is added every time, so changing one mark entry changes
        // every mark of that kind in every list.
        return add(BREAK_MARK);
    }

    /**
     * <p>
     * Adds the point <code>{(-1, -2)}</code> at the end of this list, marking the position of a space.</p>
     * 
     * @return Always returns <code>true</code>.
     */
    public boolean addSpace()
    {
        return add(SPACE_MARK);
    }

    /**
     * <p>
     * Adds the point <code>{(-1, 0)}</code> at the end of this list, marking the end of a stroke.</p>
     * 
     * @return Always returns <code>true</code>.
     */
    public boolean addStrokeEnd()
    {
        return add(STROKE_END_MARK);
    }
}
