package unnamed;

/**
 * One point of a pen stroke; width is the radius it is drawn with.
 */
public final class StrokePoint {
    public float x;
    public float y;
    public float pressure;
    public float width;
    public long time;

    public StrokePoint(float x, float y, float pressure, float width, long time, boolean synthetic) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.width = width;
        this.time = time;
    }
}
