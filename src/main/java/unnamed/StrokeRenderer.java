package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Renders strokes as blobs to a bitmap whenever a point is added
 */

public final class StrokeRenderer {

    // Segment count factors for the interpolation, indexed by the doubled stroke width.
    protected static final float[] WIDTH_TABLE = {1.0f, 1.0f, 0.5f, 0.5f, 0.7f, 0.45f, 0.4f, 0.4f, 0.4f, 0.38f, 0.38f, 0.37f,
            0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.34f, 0.34f, 0.34f, 0.34f, 0.34f, 0.29f, 0.29f, 0.29f, 0.27f, 0.27f,
            0.27f, 0.27f, 0.27f, 0.27f, 0.27f, 0.26f, 0.26f, 0.25f, 0.25f, 0.25f, 0.24f, 0.24f, 0.24f, 0.24f, 0.24f,
            0.24f, 0.23f, 0.23f, 0.23f, 0.23f, 0.23f, 0.22f, 0.22f, 0.21f, 0.21f, 0.21f, 0.21f, 0.21f, 0.2f, 0.2f, 0.2f,
            0.2f, 0.19f, 0.19f, 0.18f, 0.17f, 0.17f, 0.17f, 0.17f, 0.17f, 0.17f, 0.17f, 0.17f, 0.17f, 0.17f, 0.17f,
            0.16f, 0.16f, 0.16f, 0.16f, 0.16f, 0.16f, 0.15f, 0.15f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.13f, 0.13f,
            0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f};
    float strokeWidth; // In pixels
    int color; // Stroke color
    Paint paint; // Drawing paint
    Bitmap bitmap; // Target bitmap
    Canvas canvas; // Canvas the points are drawn to
    protected boolean dirty = false; // Whether points were drawn and need to be invalidated
    public volatile boolean busy = false;
    // Vector of points that have been input
    Vector inputPoints;
    // Vector of interpolated points that are drawn
    Vector strokePoints;
    // Accumulated length of the input path
    float pathLength;
    StrokePoint lastPoint; // Last input point
    // Dirty portion of the bitmap that needs redrawing
    private RectF dirtyRect;
    // Range of points in strokePoints that need drawing or redrawing
    int drawStart, drawEnd, committedCount;
    int toolType;
    protected float minWidth = 1; // Minimum stroke width, making sure we have something to draw
    private boolean lengthBased; // Determines whether width varies by drawing distance
    // Length of last input segment, and position of the last output point
    float lastSpeed, lastY, lastX;

    /**
     * A null cbm makes the renderer draw straight onto b through its own Canvas; otherwise b is
     * only stored and drawing goes to cbm.
     */
    StrokeRenderer(float strokeWidth, int color, Bitmap b, Canvas cbm, boolean liveBrush) {
        this.strokeWidth = strokeWidth;
        this.color = color;
        this.bitmap = b;

        // Draw antialiased with rounded corners
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(this.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        // Each blob gets a 1px blur edge, which is why the dirty rect is grown by 1px on every
        // side.
        paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        dirtyRect = new RectF();
        drawStart = 0;
        drawEnd = 0;
        committedCount = 0;

        inputPoints = new Vector();
        strokePoints = new Vector();

        // Lower bound for every computed width, e.g. strokeWidth 10 gives 1; it also floors the
        // spacing between output points.
        minWidth = strokeWidth / 10;

        pathLength = 0;

        busy = false;

        lengthBased = liveBrush;

        // Last input point used by the spline
        lastPoint = null;

        if (cbm == null) {
            this.canvas = new Canvas(b);
        } else {
            this.canvas = cbm;
        }
    }

    public final void setToolType(int toolType) {
        this.toolType = toolType;
    }

    public final Paint getPaint() {
        return paint;
    }

    /**
     * Vector of input points
     */
    public final Vector getInputPoints() {
        return inputPoints;
    }

    /**
     * Vector of points to draw for the stroke
     */
    public final Vector getStrokePoints() {
        return strokePoints;
    }

    public final RectF getDirtyRect() {
        return dirtyRect;
    }

    /**
     * Feeds one input point into the spline and returns true only when at least one new point was
     * added to strokePoints. MOVE and UP are ignored until a DOWN has set lastPoint.
     */
    private boolean handlePointer(int action, float x, float y, float p, long time, boolean stylus) {
        float distance, width;
        boolean curvesAdded = false;
        if (action == MotionEvent.ACTION_DOWN) {
            // Length-based brushes and tool type 1 start at pressure 0.1, so the first blob is
            // small and the width ramps up later.
            inputPoints.add(new StrokePoint(x,y, p = (lengthBased || toolType == 1) ? 0.1f
                    : p, Math.max(minWidth, strokeWidth*p), time, true));
            // lastSpeed 0 means the next move is neither subdivided nor dropped by the speed
            // checks.
            lastPoint = (StrokePoint)inputPoints.lastElement(); lastSpeed = 0;
        }

        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Interpolates a spline through the captured points; every new
            // input point adds the segment between the second and third of the
            // last four points.

            distance = 0f;
            if (action != MotionEvent.ACTION_UP && lastPoint != null) {
                // If this segment is much longer than the last one, interpolated
                // points are added first to smooth out the line.
                distance = (float)Math.sqrt((x - lastPoint.x)*(x - lastPoint.x) + (y - lastPoint.y)*(y - lastPoint.y));
                // Example: lastSpeed 10, distance 50: parts 25 and 12.5 are queued, because 12.5
                // is the first part not above 16.
                if(lastSpeed != 0 && distance > lastSpeed*1.6f) {
                    ArrayList nums = new ArrayList(); // List of distance along path

                    // Halve the distance until the shortest part meets the threshold
                    float dstPart = distance / 2;
                    nums.add(dstPart);

                    while(dstPart > lastSpeed*1.6f) {
                        dstPart /= 2;
                        nums.add(dstPart);
                    }

                    // The length is read once because remove() shrinks the list; popping from the
                    // end feeds the shortest part first, so points arrive in order of distance.
                    final StrokePoint startPoint = lastPoint;
                    for (int i = 0, length = nums.size(); i < length; ++i) {
                        dstPart = (Float)nums.remove(nums.size() - 1); // Get distance of next part from list
                        handlePointer(action,
                                startPoint.x + (x - startPoint.x)*dstPart/distance,
                                startPoint.y + (y - startPoint.y)*dstPart/distance,
                                p,
                                startPoint.time + (long)(dstPart*(time - startPoint.time)/distance),
                                stylus);
                    }

                } else if(distance*1.6 < lastSpeed) {
                    // Segments much shorter than the last one are not processed
                    return false;
                }
            }

            // Without a preceding DOWN there is no segment to continue.
            if (lastPoint == null)
                return false;


            final float dx1 = Math.abs(x - lastPoint.x); final float dy1 = Math.abs(y - lastPoint.y);

            // Moves under 1px on both axes are dropped, and so is an UP that close to the last
            // point.
            if (dx1 >= 1 || dy1 >= 1) {
                // ACTION_UP has the value 1. Tool type 1 draws moves at full pressure and uses the
                // reported pressure only on UP.
                float pnov = ((toolType == 1) && action!=1) ? 1 : p;
                if (inputPoints.size() == 1) {
                    // Mirror the first point to get a leading control point
                    StrokePoint firstpt = (StrokePoint)inputPoints.firstElement();
                    float ndx = firstpt.x - x;
                    float ndy = firstpt.y - y;
                    // Example: first point (10,10) and current (14,13) give a leading point (6,7).
                    // Inserting at index 0 turns the real first point into the second control
                    // point, so the first segment starts at it.
                    inputPoints.add(0, new StrokePoint(firstpt.x + ndx, firstpt.y + ndy,
                                       firstpt.pressure, firstpt.width,
                                       firstpt.time - 1, true));
                }

                if (lengthBased && toolType == 1) {
                    final float maxLength = 100.0f;
                    // pathLength stops growing once it reaches 100px, so the width ramps from
                    // minWidth up to strokeWidth*pnov over that distance. Example: strokeWidth 10
                    // and a path of 40px give width 4.
                    if (1.0f > pathLength/maxLength) {
                        pathLength += (float)Math.sqrt(Math.pow(x - lastPoint.x, 2) + Math.pow(y - lastPoint.y, 2));
                    }
                    width = Math.min(strokeWidth*pnov,
                                     Math.max(minWidth, strokeWidth*pathLength/maxLength));
                } else {
                    width = Math.max(minWidth, strokeWidth*pnov);
                }

                // Only the first few points get here: the mirrored point, the DOWN point, and up
                // to two moves.
                if (inputPoints.size() < 4) {
                    StrokePoint prevpt = (StrokePoint)inputPoints.lastElement();

                    // Boost first real point pressure to account for
                    // very low pressure initial contact. We want the
                    // pressure to ramp up to the actual value quickly.
                    float npnov = Math.max(pnov, Math.min(1.0f, 1.5f*prevpt.pressure));
                    if (!lengthBased && toolType == 1) {
                        // Each early point is at most 2.5 times as wide as the one before it, so
                        // the start swells over a few points, not at once.
                        width = Math.min(strokeWidth * npnov, prevpt.width * 2.5f);
                    }

                    inputPoints.add(new StrokePoint(
                            x, y, npnov, width, time, false));
                } else {
                    inputPoints.add(new StrokePoint(
                            x, y, pnov, width, time, false));
                }

                // We need 4 points to produce an interpolated point


                final int sz = inputPoints.size();
                // The new segment runs between pb and pc; pa and pd only shape its curve.
                if (sz >= 4) {
                    final StrokePoint pa = (StrokePoint)inputPoints.get(sz - 4);
                    final StrokePoint pb = (StrokePoint)inputPoints.get(sz - 3);
                    final StrokePoint pc = (StrokePoint)inputPoints.get(sz - 2);
                    final StrokePoint pd = (StrokePoint)inputPoints.get(sz - 1); // Current point

                    // pc, the point before the UP point, is the one resized. A stroke under 20px
                    // becomes a blob of twice strokeWidth; a longer one tapers to half of pb's
                    // width.
                    if (lengthBased && action == MotionEvent.ACTION_UP && toolType==1) {
                        // Adjust the width of the point before the last one when the stroke ends
                        if (20 > pathLength) {
                            pc.width = strokeWidth*2.0f;
                        } else {
                            pc.width = Math.max(minWidth, pb.width/2.0f);
                        }
                    }
                    curvesAdded = addCurveSegment(pa.x, pa.y, pa.width, pa.pressure,
                            pb.x, pb.y, pb.width, pb.pressure,
                            pc.x, pc.y, pc.width, pc.pressure,
                            pd.x, pd.y, pd.width, pd.pressure, stylus);

                    // lastPoint and lastSpeed only advance once a segment has been computed. Until
                    // then, distances are still measured from the DOWN point.
                    lastPoint = (StrokePoint)inputPoints.lastElement();
                    lastSpeed = distance;
                    return curvesAdded;
                }
            }
        }

        return false;
    }

    protected final void onMotionEvent (MotionEvent e) {
        // Only exact DOWN, MOVE and UP values are handled, and only the first pointer's
        // coordinates and tool type are used.
        if (handlePointer(e.getAction(), e.getX(), e.getY(), e.getPressure(), e.getEventTime(),
                          e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)){
            // Repaint everything, but at least 1 point
            updateDirtyRect(Math.max(committedCount - 1, 0));
            // Example: with 5 committed points, leftmost 4 makes drawStart 5, so only new points
            // are drawn. With 1 committed point, point 0 is drawn again.
            committedCount = strokePoints.size();
            drawPoints(canvas);
        }
    }

    protected final void finishStroke() {
       // The order matters. The first call sends an extrapolated UP point through handlePointer.
       // The second extrapolates again from the last two input points, which now include that UP
       // point, and then interpolates the final segment.
       addSmoothedPoint(false);
       addSmoothedPoint(true);

       // A tap that never moved 1px has no curve, so the input point itself becomes a dot twice
       // strokeWidth in size; this changes that input point's width.
       if (1 == inputPoints.size() && this.strokePoints.size() == 0) {
           StrokePoint sp = (StrokePoint)inputPoints.get(0);
           sp.width = 2*strokeWidth;
           strokePoints.add(sp);
        }

       // Repaint everything, but at least 1 point
       updateDirtyRect(Math.max(committedCount - 1, 0));
       committedCount = strokePoints.size();
       drawPoints(canvas);
    }

    // Redraw all invalidated points
    private void drawPoints(Canvas c) {
        StrokePoint p;

        // Redraw all changed points
        for (int i = drawStart; i < drawEnd; i++) {
            // Stops if strokePoints is shorter than drawEnd.
            if (strokePoints.size() <= i)
                break;
            p = (StrokePoint)strokePoints.get(i);
            // width is used as the radius, matching the 2*width box in boundsOf.
            c.drawCircle(p.x, p.y, p.width, paint);
        }

        // And make sure they get pushed to the canvas
        dirty = true;
    }

    // Takes the index of the leftmost point that needs redrawing and
    // returns the dirty rect in the final image.
    private RectF updateDirtyRect(int leftmost) {
        // -1 keeps the previous drawStart. A leftmost of 0 starts at 0; any other value starts
        // just after it.
        if (leftmost != -1)
            drawStart = (leftmost == 0) ? 0 : leftmost + 1;
        drawEnd = strokePoints.size(); // Draw all points from marked up to the current one

        // Calculate dirty rect from the furthest point to the latest
        RectF r;
        // When there are no new points, the previous dirtyRect is returned unchanged.
        if (drawStart < strokePoints.size()) {
            dirtyRect = boundsOf((StrokePoint)strokePoints.get(drawStart));

            for (int i = drawStart + 1; i < drawEnd; ++i) {
                r = boundsOf((StrokePoint)strokePoints.get(i));
                dirtyRect.union(r);
            }
            dirtyRect.inset(-1, -1);
            r = dirtyRect;
        } else {
            r = dirtyRect;
        }
        return r;
    }

    private static RectF boundsOf(StrokePoint point) {
        float width = point.width;
        // The box is truncated to whole pixels. Example: width 2.7 gives a 5x5 box offset to
        // (x-2.7, y-2.7).
        int size = (int)(2 * width);
        RectF bounds = new RectF(0, 0, size, size);
        bounds.offset(point.x - width, point.y - width);
        return bounds;
    }

    // Uniform cubic B-spline basis evaluated at t for the control values q0..q3.
    private static float cubicBezier(float t, float q0, float q1, float q2, float q3) {
        float t2 = t * t;
        float t3 = t2 * t;
        // The weights sum to 6. At t=0 the result is (q0+4q1+q2)/6 and at t=1 it is (q1+4q2+q3)/6,
        // so the curve passes near b and c but not through them.
        return ((t2 * 3 - 3 * t3 + 3 * t + 1) * q2
                + ((-t3 + 3 * t2 - 3 * t + 1) * q0 + (3 * t3 - 6 * t2 + 4) * q1) + t3 * q3) / 6;

    }

    // Adds the interpolated points of the curve segment from "b" to "c" to
    // strokePoints, skipping points too close to the last output point.
    // Returns whether any point was added.
    private boolean addCurveSegment(
        float ax, float ay, float aWidth, float aPressure,
        float bx, float by, float bWidth, float bPressure,
        float cx, float cy, float cWidth, float cPressure,
        float dx, float dy, float dWidth, float dPressure,
        boolean useMoreSegments) {
        boolean added = false;

        float adx = Math.abs(cx - bx);
        float ady = Math.abs(cy - by);
        // 2*cWidth is clamped to 1..WIDTH_TABLE.length so the index stays in range. Example:
        // cWidth 3.2 gives 6, factor 0.45, doubled to 0.9; a 20px segment then gets 18 segments,
        // or 36 when it is the first one.
        int lineWidth = Math.min(Math.max(1, (int) Math.floor(2 * cWidth)), WIDTH_TABLE.length);
        float factor = WIDTH_TABLE[lineWidth - 1];

        // Use twice the segments for strokes of 15px or less
        if (lineWidth <= 15)
            factor *= 2;

        // Double the segment count for the first curve segment
        int length = ((4 == inputPoints.size()) ? 2 : 1);

        // At least 4 segments, even for very short segments.
        int nsegments = (int)Math.max(4, factor * (Math.sqrt(adx * adx + ady * ady) * length));

        // Variable segment parameter
        float t;

        float tx, ty, tw, tp;

        // The first output point is spaced from b.
        if (strokePoints.isEmpty()) {
            lastX = bx;
            lastY = by;
        }

        // Make the threshold looser for stylus output
        float threshold = (useMoreSegments ? 0.25f : 0.125f);

        // Example: widths 2 and 2 without a stylus give 0.5, unless minWidth is larger.
        float queueMinThresh = Math.max(minWidth, threshold * (aWidth + bWidth));
        // Start at segment 1, skipping 0, so that the beginning is not included twice
        for(int segment = 1;
                segment <= nsegments;
                segment++) {
            // t runs from 1/n to 1; t=0 would repeat the previous segment's end.
            t = (float)segment/nsegments;
            tx = cubicBezier(t, ax, bx, cx, dx);
            ty = cubicBezier(t, ay, by, cy, dy);
            tw = cubicBezier(t, aWidth, bWidth, cWidth, dWidth);
            tp = cubicBezier(t, aPressure, bPressure, cPressure, dPressure);

            // Skip points too close to the last output, trimming redundant points.
            float lastDist =
                (float)Math.sqrt(Math.pow(tx - lastX, 2) + Math.pow(ty - lastY, 2));

            if (lastDist < queueMinThresh)
                continue;

            // Output points carry time 0.
            StrokePoint point = new StrokePoint(tx, ty, tp, tw, 0, true);
            strokePoints.add(point);

            // Make a note of it for later
            lastX = tx; lastY = ty;

            added = true;
        }
        return added;
    }


    // Extrapolates an end point along the direction of the last input segment.
    // Without "finish" it is fed as an ACTION_UP point; with "finish" the final
    // curve segment is interpolated and added.
    private void addSmoothedPoint(boolean finish) {
        final int sz = inputPoints.size();
        if (sz >= 2) {  // Need at least 2 points to do something plausible...
            final StrokePoint p1 = (StrokePoint)inputPoints.get(sz - 2);
            final StrokePoint p2 = (StrokePoint)inputPoints.get(sz - 1);

            // Make a point in the direction along the path
            // to give a reasonable approximation of a needed endpoint.
            // p2 - p1 is the direction vector of the stroke at p2
            final float dx = p2.x - p1.x;
            final float dy = p2.y - p1.y;
            final float adx = Math.abs(dx);
            final float ady = Math.abs(dy);

            // Extrapolation distance: twice the last width
            final float width = Math.max(minWidth, p2.width/0.5f);

            float px3 = 0, py3 = 0;

            // The line through p1 and p2 is dy*x - dx*y + den = 0; both branches below solve it
            // for the other coordinate.
            final float den = p2.x*p1.y - p1.x*p2.y;  // Constant term of the line through p1 and p2

            // Stepping along the larger delta keeps the divisor the larger of dx and dy.
            if (adx > ady) {
                px3 = p2.x + (dx < 0 ? -width : width);
                py3 = (dy*px3 + den)/dx;
            } else {
                py3 = p2.y + (dy < 0 ? -width : width);
                px3 = (dx*py3 - den)/dy;
            }

            // This repeats handlePointer's append-and-interpolate step without the speed rules.
            // The end point gets pressure 0.1 and a tenth of strokeWidth, so the stroke tapers.
            if (finish) {
                long time = p2.time + 1;
                if (lastPoint != null) {
                    final float dxLast = Math.abs(px3 - lastPoint.x); final float dyLast = Math.abs(py3 - lastPoint.y);

                    if (dxLast >= 1 || dyLast >= 1) {
                        if (inputPoints.size() == 1) {
                            StrokePoint firstpt = (StrokePoint)inputPoints.firstElement();
                            float ndx = firstpt.x - px3;
                            float ndy = firstpt.y - py3;
                            inputPoints.add(0, new StrokePoint(firstpt.x + ndx, firstpt.y + ndy,
                                                               firstpt.pressure, firstpt.width,
                                                               firstpt.time - 1, true));
                        }

                        final float width1 = Math.max(minWidth, strokeWidth * 0.1f);

                        if (inputPoints.size() < 4) {
                            // Boosted pressure is kept within 0.1..1.
                            final float p32 = Math.max(1.0f/10.0f, Math.min(1.0f, ((StrokePoint)inputPoints.lastElement()).pressure*1.5f));

                            inputPoints.add(new StrokePoint(
                                px3, py3, p32, width1, time,
                                false));
                        } else {
                            inputPoints.add(new StrokePoint(
                                px3, py3, 1.0f/10.0f, width1, time, false));
                        }
                        // we need 4 points to produce interpolated point
                        final int sz2 = inputPoints.size();
                        if (sz2 >= 4) {
                            final StrokePoint pa = (StrokePoint)inputPoints.get(sz2 - 4);
                            final StrokePoint pb = (StrokePoint)inputPoints.get(sz2 - 3);
                            final StrokePoint pc = (StrokePoint)inputPoints.get(sz2 - 2);
                            final StrokePoint pd = (StrokePoint)inputPoints.get(sz2 - 1);
                            float ax = pa.x;
                            float ay = pa.y;
                            float aWidth = pa.width;
                            float aPressure = pa.pressure;
                            float bx = pb.x;
                            float by = pb.y;
                            float bWidth = pb.width;
                            float bPressure = pb.pressure;
                            float cx = pc.x;
                            float cy = pc.y;
                            float cWidth = pc.width;
                            float cPressure = pc.pressure;
                            float dx1 = pd.x;
                            float dy1 = pd.y;
                            float dWidth = pd.width;
                            float dPressure = pd.pressure;

                            // More segments when the width grows quickly
                            int nsegments = (int)Math.max(4, (3 < (cWidth - bWidth) ? 12 : 8)
                                    * Math.sqrt(Math.pow(cx - bx, 2) + Math.pow(cy - by, 2)));

                            // Variable segment parameter
                            float t;

                            float tx;
                            float ty;
                            float tw;
                            float tp;

                            if (strokePoints.isEmpty()) {
                                lastX = bx;
                                lastY = by;
                            }

                            float queueMinThresh = Math.max(minWidth, (aWidth + bWidth) * 0.125f);
                            // Start at segment 1, skipping 0, so that the beginning is not included twice
                            for(int segment = 1;
                                segment <= nsegments;
                                segment++) {
                                t = (float)segment/nsegments;
                                tx = cubicBezier(t, ax, bx, cx, dx1);
                                ty = cubicBezier(t, ay, by, cy, dy1);
                                tw = cubicBezier(t, aWidth, bWidth, cWidth, dWidth);
                                tp = cubicBezier(t, aPressure, bPressure, cPressure, dPressure);

                                // Skip points too close to the last output, trimming redundant points.
                                float lastDist =
                                    (float)Math.sqrt(Math.pow(tx - lastX, 2) + Math.pow(ty - lastY, 2));

                                if (lastDist < queueMinThresh)
                                    continue;

                                StrokePoint point = new StrokePoint(tx, ty, tp, tw, 0, true);
                                strokePoints.add(point);

                                // Make a note of it for later
                                lastX = tx; lastY = ty;
                            }


                            lastPoint = (StrokePoint)inputPoints.lastElement();
                            // Resetting lastSpeed keeps any later move from being dropped or
                            // subdivided against the final segment.
                            lastSpeed = 0;
                        }
                    }
                }
            } else {
                // As an UP, the point skips subdivision, and its pressure 0.1 is kept as given.
                handlePointer(MotionEvent.ACTION_UP, px3, py3, 1.0f/10.0f, p2.time + 1, false);
            }
        }
    }

}
