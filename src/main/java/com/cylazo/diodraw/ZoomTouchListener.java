/*
 * Interprets raw touches for a ZoomPanController. One finger drags the content and can double-tap
 * through the GestureDetector. With two fingers, each move is classed as pinch or pan from how the
 * finger distance and midpoint change. Each path turns deltas into controller calls: scrollBy for
 * movement, zoomTo when this listener scales by itself, then notifyViewChanged. When scaling is
 * enabled, the controller's pinch detector sees each event first.
 */
package com.cylazo.diodraw;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ZoomTouchListener implements View.OnTouchListener {
    // -1 = undecided, 0 = panning, 1 = scaling
    private int gestureMode;
    /**
     * lastTouch is the previous one-finger position or two-finger midpoint, both taken from
     * coordinates truncated to whole pixels.
     */
    private PointF panDelta, lastTouch;
    /**
     * A scratch rectangle that updateScrollability fills on each call.
     */
    private RectF contentBounds;
    private PointF currentMidpoint, previousMidpoint;
    /**
     * The finger distance at the previous two-finger event, used as the base for both the scale
     * ratio and the span change.
     */
    private float lastSpan;
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetector gestureDetector;
    /**
     * Set when a second finger lands, and cleared on up, cancel and other actions.
     */
    private boolean moved;
    /**
     * Set during two-finger moves so the next one-finger move re-anchors lastTouch at the
     * remaining finger instead of jumping from the old midpoint.
     */
    boolean resetAnchor;

    final ZoomPanController outer;

    ZoomTouchListener(ZoomPanController owner) {
        outer = owner;
        gestureMode = -1;
        panDelta = new PointF();
        lastTouch = new PointF();
        contentBounds = new RectF();
        currentMidpoint = new PointF();
        previousMidpoint = new PointF();
        lastSpan = 0;
        gestureListener = new DoubleTapListener(this);
        gestureDetector = new GestureDetector(outer.context, gestureListener);
        moved = false;
        resetAnchor = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event1) {
        // Fed first, so the pinch detector sees every event, including the ones handled below.
        if (outer.scaleEnabled) {
            outer.scaleDetector.onTouchEvent(event1);
        }
        if (1 == event1.getPointerCount()) {
            // Only single-finger events reach the double-tap detector.
            gestureDetector.onTouchEvent(event1);
            switch (event1.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    panDelta.set(0, 0);
                    lastTouch.set(event1.getX(), event1.getY());
                    if (!outer.isTouchActive()) outer.setInputLocked(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resetAnchor) {
                        lastTouch.x = event1.getX(0);
                        lastTouch.y = event1.getY(0);
                        resetAnchor = false;
                    }

                    // Positions are truncated to whole pixels before the delta is taken, so
                    // movement below one pixel is dropped.
                    int touchX = (int) event1.getX(0), touchY = (int) event1.getY(0);
                    float dx = touchX - lastTouch.x, dy = touchY - lastTouch.y;

                    outer.setInputLocked(true);

                    lastTouch.set(touchX, touchY);

                    // Refreshed on every move, so the flags reflect the current zoom.
                    outer.updateScrollability(contentBounds);

                    if (outer.canScrollVertical()) {
                        panDelta.y += dy;
                    }
                    // Both branches scroll on both axes; the flag only decides whether the
                    // horizontal delta adds to the scroll offset or clears it.
                    if (outer.canScrollHorizontal()) {
                        panDelta.x += dx;
                        outer.addScrollOffset(dx);
                        outer.scrollBy(dx, dy);
                        outer.notifyViewChanged();
                    } else {
                        outer.setScrollOffset(0);
                        outer.scrollBy(dx, dy);
                        outer.notifyViewChanged();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // If a pinch ended with the scale below minScale, it zooms back to minScale
                    // around the top centre.
                    if (gestureMode == 0 && moved) {
                        outer.updateScrollability(contentBounds);
                    } else if (1 == gestureMode &&
                            outer.getScale() < outer.minScale) {
                        outer.setCenteredScale(outer.minScale);
                    }
                    moved = false;
                    gestureMode = -1;
                    break;
                default:
                    moved = false;
                    break;
            }
        } else if (2 == event1.getPointerCount()) {
            // The mask strips the pointer index bits that ACTION_POINTER_DOWN carries. The
            // midpoint, span and lastTouch recorded here are the baselines for the moves that
            // follow.
            if ((event1.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                moved = true;
                midpointOf(previousMidpoint, event1);
                lastSpan = spanBetween(event1);
                lastTouch.set(((int) event1.getX(0) + (int) event1.getX(1)) / 2.0f,
                        ((int) event1.getY(0) + (int) event1.getY(1)) / 2.0f);
                panDelta.set(0, 0);
                if (outer.getScrollOffset() != 0) outer.setScrollOffset(0);
            } else if (event1.getAction() == MotionEvent.ACTION_MOVE) {
                resetAnchor = true;
                float posSpan = spanBetween(event1);
                float spanChange = posSpan - lastSpan;
                midpointOf(currentMidpoint, event1);

                float xShift, yShift;
                xShift = Math.abs(previousMidpoint.x - currentMidpoint.x);
                yShift = Math.abs(previousMidpoint.y - currentMidpoint.y);
                previousMidpoint.set(currentMidpoint);

                float offShiftDiff = Math.abs(xShift - yShift);
                float spanDiff = Math.abs(spanChange);

                // Example: fingers spreading 30 px while the midpoint moves 2 px across and 3 px
                // down give a span change of 30 > 20 and a shift difference of 1 <= 20, so the
                // mode is scaling. A span change of 5 gives panning, and any other case keeps the
                // previous mode.
                if (Math.abs(spanChange) > 20f && offShiftDiff <= 20f) {
                    gestureMode = 1;
                } else if (spanDiff <= 20f) {
                    gestureMode = 0;
                }

                outer.setInputLocked(false);

                // The ratio of spans since the previous event: going from 200 px to 220 px grows
                // the scale by 1.1.
                float scaleDiff = posSpan / lastSpan;
                float newScale = outer.getScale() * scaleDiff;

                lastSpan = posSpan;

                // Zooms here only when the controller's pinch detector is off, so the same pinch
                // is not applied twice.
                if (gestureMode == 1 && !outer.scaleEnabled) {
                    outer.zoomTo(newScale, currentMidpoint.x, currentMidpoint.y);
                }

                // The pan delta follows the midpoint, so two fingers moving together drag the
                // content.
                float dx = ((int) event1.getX(0) + (int) event1.getX(1)) / 2.0f - lastTouch.x;
                float dy = ((int) event1.getY(0) + (int) event1.getY(1)) / 2.0f - lastTouch.y;
                outer.setInputLocked(true);

                lastTouch.set(((int) event1.getX(0) + (int) event1.getX(1)) / 2.0f,
                        ((int) event1.getY(0) + (int) event1.getY(1)) / 2.0f);

                outer.updateScrollability(contentBounds);

                if (outer.canScrollVertical()) {
                    panDelta.y += dy;
                }
                if (outer.canScrollHorizontal()) {
                    panDelta.x += dx;
                    outer.addScrollOffset(dx);
                    outer.scrollBy(dx, dy);
                    outer.notifyViewChanged();
                } else {
                    outer.setScrollOffset(0);
                    outer.scrollBy(dx, dy);
                    outer.notifyViewChanged();
                }

            } else if (event1.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel mirrors ACTION_UP, except that the snap back to minScale is skipped while
                // the pinch detector is on.
                if (gestureMode == 0 && moved) {
                    outer.updateScrollability(contentBounds);
                } else if (1 == gestureMode &&
                        !outer.scaleEnabled &&
                        outer.getScale() < outer.minScale) {
                    outer.setCenteredScale(outer.minScale);
                }
                moved = false;
                gestureMode = -1;
            } else {
                moved = false;
            }
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The straight-line distance between the first two pointers.
     */
    private float spanBetween(MotionEvent motionEvent) {
        float xDiff, yDiff;
        xDiff = motionEvent.getX(0) - motionEvent.getX(1);
        yDiff = motionEvent.getY(0) - motionEvent.getY(1);
        return FloatMath.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Writes the midpoint of the first two pointers into result, reusing the caller's PointF.
     */
    private void midpointOf(PointF result, MotionEvent motionEvent) {
        result.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2, (motionEvent.getY(0) + motionEvent.getY(1)) / 2);
    }

}
