package unnamed;

import android.graphics.Paint;

import java.util.Vector;

/**
 * A finished stroke kept in SketchCanvas's history, drawn as its points with its paint; live
 * turns false once it is baked into the cache bitmap.
 */
public final class Stroke {
    public boolean live = true;
    public Paint paint;
    public Vector points;

    public Stroke(float width, int color, Paint paint, Vector inputPoints, Vector strokePoints) {
        this.paint = paint;
        this.points = strokePoints;
    }
}
