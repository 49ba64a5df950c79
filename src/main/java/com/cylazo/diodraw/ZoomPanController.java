/*
 * Holds the zoom and pan state for content drawn in a view and keeps the content in bounds. The
 * effective transform is a base matrix, reset on layout, followed by a user matrix. Pinches,
 * double-tap animations, drags and direct calls scale and translate the user matrix. After a
 * change the content is pulled back inside the view and the combined matrix is passed to the
 * registered ZoomCallback. Touches arrive through dispatchTouch and the ZoomTouchListener, and the
 * embedded ScaleGestureDetector calls back into onScale. layoutChanged refreshes the view
 * rectangle and the maximum scale on each layout.
 */
package com.cylazo.diodraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

class ZoomPanController
implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The detector is built with this object as its listener, so pinch callbacks come back to
     * onScale.
     */
    public ZoomPanController(Context context, Rect contentRect, Rect viewRect) {
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.context = context;
        this.contentRect = contentRect;
        this.viewRect = viewRect;
    }

    /**
     * userMatrix carries all user zoom and pan; initialMatrix is the base transform applied before
     * it.
     */
    protected Matrix userMatrix = new Matrix();
    protected Matrix initialMatrix = new Matrix();
    /**
     * The shared result of getDisplayMatrix, overwritten on every call, so a reference kept by a
     * caller changes with later calls.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * A scratch array reused and overwritten by every getMatrixValue call.
     */
    private final float[] matrixValues = new float[9];

    /**
     * Stays -1 until layoutChanged first records the view size.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;

    float minScale = 1.0f;
    /**
     * Replaced on each layout by the result of getFitScale.
     */
    private float maxScale = 50f;
    private float maxFitRatio = 50f;

    private ZoomCallback callback;
    ScaleGestureDetector scaleDetector;
    Context context;
    private Rect contentRect = null, viewRect = null;

    boolean scaleEnabled = true;

    public void setInputLocked(boolean touchActive) {
        this.inputLocked = touchActive;
    }

    /**
     * Bound to the looper of the constructing thread; ZoomAnimator posts its frames here.
     */
    Handler handler = new Handler();
    /**
     * The running total of horizontal drag kept by ZoomTouchListener. It is reset to 0 when
     * horizontal scrolling is blocked or a second finger lands.
     */
    private float scrollOffset = 0;

    public void addScrollOffset(float offsetDiff) {
        this.scrollOffset += offsetDiff;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    private boolean inputLocked = false;
    /**
     * True while a zoom animation runs; ZoomTouchListener reads it on ACTION_DOWN.
     */
    private boolean touchActive = false;
    /**
     * Stays false in this class, so every layout resets viewRect to the view's own size.
     */
    private boolean rectFixed = false;
    private boolean clampEnabled = true;

    public void setTouchActive(boolean active) {
        this.touchActive = active;
    }

    public boolean isTouchActive() {
        return touchActive;
    }

    /**
     * Stores the size first because the later steps read it. It then resizes viewRect, resets the
     * base matrix and notifies. Next it derives the new maximum scale from the new size, and
     * finally pulls the content back into bounds.
     */
    public void layoutChanged(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (pendingLayout != null) {
            Runnable p = pendingLayout;
            pendingLayout = null;
            p.run();
        }
        if (!rectFixed) {
            viewRect.set(0, 0, viewWidth, viewHeight);
        }
        computeFitMatrix(initialMatrix);
        notifyMatrixChanged(getDisplayMatrix());
        maxScale = getFitScale();
        clampToBounds(true, true);
    }

    /**
     * Computes a correcting shift for each included axis from the mapped content bounds and
     * applies it through translateWithinBounds, which may replace it with its own bound. It then
     * notifies. Nothing happens while the content has zero width. The visible spans are capped at
     * the content size.
     */
    protected void clampToBounds(boolean includeHorizontal, boolean includeVertical) {
        float shiftX = 0, shiftY = 0;
        int visibleWidth = Math.min(contentRect.width(), viewRect.width());
        int visibleHeight = Math.min(contentRect.height(), viewRect.height());
        if (contentRect.width() != 0) {
            Matrix matrix = getDisplayMatrix();
            RectF imageBounds = new RectF(0, 0, contentRect.width(), contentRect.height());
            matrix.mapRect(imageBounds);
            float imageHeight = imageBounds.height();
            float imageWidth = imageBounds.width();
            if (includeVertical) {
                if (imageHeight < visibleHeight) {
                    // Content smaller than the visible span is recentred; otherwise a gap at the
                    // top or bottom edge is closed. For example, a top at 20 gives shiftY -20.
                    shiftY = (visibleHeight - imageHeight) / 2 - (visibleHeight - contentRect.height()) / 2.0f - imageBounds.top;
                } else if (imageBounds.top > 0) {
                    shiftY = -imageBounds.top;
                } else if (imageBounds.bottom < visibleHeight) {
                    shiftY = visibleHeight - imageBounds.bottom;
                }
            }
            if (includeHorizontal) {
                if (imageWidth < visibleWidth) {
                    shiftX = (visibleWidth - imageWidth) / 2 - (visibleWidth - contentRect.width()) / 2.0f - imageBounds.left;
                } else if (imageBounds.left > 0) {
                    shiftX = -imageBounds.left;
                } else if (imageBounds.right < visibleWidth) {
                    shiftX = visibleWidth - imageBounds.right;
                }
            }
            translateWithinBounds(shiftX, shiftY);
            notifyMatrixChanged(getDisplayMatrix());
        }
    }

    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;

    public boolean canScrollHorizontal() {
        return canScrollHorizontal;
    }

    public boolean canScrollVertical() {
        return canScrollVertical;
    }

    /**
     * Writes the mapped content bounds into the caller's RectF. The condition reduces to this: the
     * content is wider than the view and overhangs both its left and right edges. Only then is
     * horizontal scrolling reported as off, and the same rule applies vertically. Zero-width
     * content reports both axes as scrollable.
     */
    public void updateScrollability(RectF bounds) {
        if (contentRect.width() == 0) {
            canScrollHorizontal = true;
            canScrollVertical = true;
        } else {
            Matrix matrix = getDisplayMatrix();
            bounds.set(0, 0, contentRect.width(), contentRect.height());
            matrix.mapRect(bounds);
            int width = (int) (bounds.right - bounds.left);
            int height = (int) (bounds.bottom - bounds.top);
            int widgetWidth = viewRect.width();
            int widgetHeight = viewRect.height();
            if ((width > widgetWidth) && ((width <= widgetWidth) || ((bounds.left < viewRect.left) && (bounds.right > viewRect.right)))) {
                canScrollHorizontal = false;
            } else {
                canScrollHorizontal = true;
            }
            if ((height > widgetHeight) && ((height <= widgetHeight) || ((bounds.top < viewRect.top) && (bounds.bottom > viewRect.bottom)))) {
                canScrollVertical = false;
            } else {
                canScrollVertical = true;
            }
        }
    }

    /**
     * Overwrites the shared matrixValues buffer on each call.
     */
    public float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    public float getMatrixScaleX(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Reads the X scale of the user matrix only, so the base matrix does not count.
     */
    public float getScale() {
        return getMatrixScaleX(userMatrix);
    }

    /**
     * Reads displayMatrix as last refreshed by getDisplayMatrix, without recomputing it.
     */
    float getTranslateX() {
        return getMatrixValue(displayMatrix, Matrix.MTRANS_X);
    }

    float getTranslateY() {
        return getMatrixValue(displayMatrix, Matrix.MTRANS_Y);
    }

    /**
     * Resets the given matrix to identity, so the base transform adds no scale or offset, then
     * refreshes displayMatrix.
     */
    private void computeFitMatrix(Matrix matrix) {
        float containerW = viewRect.width(), containerH = viewRect.height();
        float contentW = (float) contentRect.width(), contentH = (float) contentRect.height();
        matrix.reset();

        // compute fit
        float scaleX = Math.min(containerW / contentW, 50);
        float scaleY = Math.min(containerH / contentH, 50);
        scaleX = Math.max(scaleX, 1);
        scaleY = Math.max(scaleY, 1);

        getDisplayMatrix();
    }

    /**
     * Maps through initialMatrix first and userMatrix second, and returns the shared instance.
     */
    public Matrix getDisplayMatrix() {
        this.displayMatrix.set(this.initialMatrix);
        this.displayMatrix.postConcat(userMatrix);
        return this.displayMatrix;
    }

    /**
     * Example: a 1080x1920 view over 540x960 content gives max(2, 2) * 50 = 100; zero-width
     * content gives 1.
     */
    public float getFitScale() {
        return contentRect.width() == 0 ? 1 : ((Math.max((float) viewWidth / contentRect.width(),
                (float) viewHeight / contentRect.height())) * maxFitRatio);
    }

    /**
     * Clamps to [minScale, maxScale], then turns the absolute target into a factor relative to the
     * current scale. At scale 2, a target of 3 posts a factor of 1.5 around the focal point. It
     * then notifies and re-clamps the position.
     */
    public void zoomTo(float scale, float focalX, float focalY) {
        if (scale > maxScale) scale = maxScale;
        if (scale < minScale) scale = minScale;
        scale /= getScale();
        userMatrix.postScale(scale, scale, focalX, focalY);
        notifyMatrixChanged(getDisplayMatrix());
        clampToBounds(true, true);
    }

    /**
     * Splits the change into two linear phases: 60% over durationMs and the other 40% over a fixed
     * 150 ms. Example from 1 to 3 over 200 ms: 0.006 per ms reaches 2.2 at 200 ms, then 0.8 over
     * 150 ms reaches 3 at 350 ms.
     */
    public void animateZoom(float targetScale, final float focalX, final float focalY, float durationMs) {
        final float totalDuration = durationMs + 150;
        final float phase1Fraction = durationMs;
        float slopeLinear = (targetScale - getScale()) * 0.6f / durationMs;
        float slopeEase = (targetScale - getScale()) * 0.4f / 150;
        final float startScale = getScale();
        final long animStart = System.currentTimeMillis();
        final boolean growing = startScale < targetScale;

        // Marks the animation as running before the first frame; ZoomAnimator clears the flag on
        // its last frame.
        setTouchActive(true);

        handler.post(new ZoomAnimator(this, totalDuration, animStart, phase1Fraction, startScale,
                slopeLinear, slopeEase, growing, targetScale, focalX, focalY));
    }

    /**
     * Zooms around the horizontal centre of the top edge, and does nothing until viewRect has a
     * positive width.
     */
    public void setCenteredScale(float targetScale) {
        if (targetScale < minScale) targetScale = minScale;
        if (viewRect != null && viewRect.width() > 0) {
            zoomTo(targetScale, (float) viewRect.width() / 2, 0);
        }
    }

    /**
     * Clamps the target to minScale and uses a 200 ms first phase, so the whole animation takes
     * 350 ms.
     */
    public void animateZoomAt(float targetScale, float tapFocusX, float tapFocusY) {
        if (targetScale < minScale) targetScale = minScale;
        animateZoom(targetScale, tapFocusX - viewRect.width() / 2.0f + tapFocusX, tapFocusY - viewRect.height() / 2.0f + tapFocusY, 200);
    }

    /**
     * Corrects the requested shift so the content stays in view, then posts it to userMatrix. It
     * returns unchanged if either rectangle is null.
     */
    public void translateWithinBounds(float dX, float dY) {
        if (this.viewRect == null || this.contentRect == null)
            return;

        if (clampEnabled) {
            if (this.centerContent) {
                // Calling getDisplayMatrix here also refreshes the values that getTranslateX and
                // getTranslateY read below.
                Matrix mat = getDisplayMatrix();
                RectF contentBounds = new RectF(contentRect);
                mat.mapRect(contentBounds);

                // Center the content if it fits into the view
                if (contentBounds.width() < viewRect.width())
                    dX = (viewRect.width() - this.getScale() * contentRect.width()) / 2 - this.getTranslateX();
                else {
                    // A shift that would open a gap at the left edge is cut so that edge aligns
                    // with the view. A left edge at -30 with dX 50 gives 20 >= 0, so dX becomes
                    // 30.
                    if (contentBounds.left + dX >= viewRect.left) {
                        dX = viewRect.left - contentBounds.left;
                    } else if (contentBounds.right + dX <= viewRect.right) {
                        dX = viewRect.right - contentBounds.right;
                    }
                }

                // Center the content if it fits into the view
                if (contentBounds.height() < viewRect.height()) {
                    // Content shorter than the view is centred. A view of 800 with content of 400
                    // at scale 1 and translateY 100 gives dY = 200 - 100 = 100, which moves its
                    // top to 200.
                    dY = (viewRect.height() - this.getScale() * contentRect.height()) / 2 - this.getTranslateY();
                } else {
                    if (contentBounds.top + dY >= viewRect.top) {
                        dY = viewRect.top - contentBounds.top;
                    } else if (contentBounds.bottom + dY <= viewRect.bottom) {
                        dY = viewRect.bottom - contentBounds.bottom;
                    }
                }
            } else {
                // Pin the content to the origin if it fits into the view
                Matrix mat = getDisplayMatrix();
                RectF contentBounds = new RectF(contentRect);
                mat.mapRect(contentBounds);

                if (contentBounds.width() < viewRect.width()) {
                    // Without centring, content narrower than the view is moved back to
                    // translation 0.
                    dX = 0 - this.getTranslateX();
                } else {
                    if (contentBounds.left + dX >= viewRect.left) {
                        dX = viewRect.left - contentBounds.left;
                    } else if (contentBounds.right + dX <= viewRect.right) {
                        dX = viewRect.right - contentBounds.right;
                    }
                }

                if (contentBounds.height() < viewRect.height()) {
                    dY = 0 - this.getTranslateY();
                } else {
                    if (contentBounds.top + dY >= viewRect.top) {
                        dY = viewRect.top - contentBounds.top;
                    } else if (contentBounds.bottom + dY <= viewRect.bottom) {
                        dY = viewRect.bottom - contentBounds.bottom;
                    }
                }
            }
        }

        userMatrix.postTranslate(dX, dY);
    }

    public void scrollBy(float xDiff, float yDiff) {
        translateWithinBounds(xDiff, yDiff);
        notifyMatrixChanged(getDisplayMatrix());
    }

    /**
     * Treats tx and ty as a scroll position: the old translation is undone, then the content moves
     * by -tx, -ty. On each axis where the content is at least as large as the view, the position
     * is clamped to [left, right - view size]. For example, bounds 0..2000 in an 800 view clamp tx
     * 1500 to 1200. On an axis where the content is smaller, the position becomes the negated old
     * translation, which restores it.
     */
    public void clampTranslation(float tx, float ty) {
        // Clear off previous translation by undoing it.
        float[] values = new float[9];
        userMatrix.getValues(values);
        userMatrix.postTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y]);
        Matrix matrix = getDisplayMatrix();
        RectF imageBounds = new RectF(contentRect);
        matrix.mapRect(imageBounds);
        if (imageBounds.width() >= viewRect.width()) {
            if (tx < imageBounds.left) tx = imageBounds.left;
            else if (tx > imageBounds.right - viewRect.width())
                tx = imageBounds.right - viewRect.width();
        } else tx = -values[Matrix.MTRANS_X];
        if (imageBounds.height() >= viewRect.height()) {
            if (ty < imageBounds.top) ty = imageBounds.top;
            else if (ty > imageBounds.bottom - viewRect.height())
                ty = imageBounds.bottom - viewRect.height();
        } else ty = -values[Matrix.MTRANS_Y];
        userMatrix.postTranslate(-tx, -ty);
        notifyMatrixChanged(getDisplayMatrix());
    }

    public void setCallback(ZoomCallback callback) {
        this.callback = callback;
    }

    private boolean centerContent = true;
    private Runnable pendingLayout = null;
    boolean forwardToChild = false;
    View childView = null;

    /**
     * When forwarding is on, a copy goes to the child, is recycled afterwards, and the event
     * counts as consumed. Otherwise the zoom touch listener decides.
     */
    public boolean dispatchTouch(View v, MotionEvent event1) {
        boolean consumed;
        if (forwardToChild && childView != null) {
            // Hand a copy of the event to the child view instead of handling it here
            MotionEvent childEvent = MotionEvent.obtain(event1);
            childView.onTouchEvent(childEvent);
            childEvent.recycle();
            consumed = true;
        } else {
            consumed = touchListener.onTouch(v, event1);
        }
        return consumed;
    }

    private void notifyMatrixChanged(Matrix matrix) {
        if (callback != null) {
            callback.onMatrixChanged(matrix);
        }
    }

    final void notifyViewChanged() {
        if (callback != null) callback.onViewChanged();
    }

    /**
     * Replaces the content rectangle and re-clamps at once; zero-width content skips the clamp.
     */
    public void setContentRect(Rect newRect) {
        this.contentRect = newRect;
        clampToBounds(true, true);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A non-finite factor is dropped but still reported as handled.
        if (Float.isInfinite(factor) || Float.isNaN(factor)) return true;

        if (!scaleEnabled) return false;

        userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        // Scaling past a limit is undone around the same focus: with minScale 1, a result of 0.8
        // gets a further factor of 1.25. Both arguments are evaluated before the call, so they use
        // the same scale.
        if (getScale() < minScale) {
            userMatrix.postScale(minScale / getScale(), minScale / getScale(),
                    detector.getFocusX(),
                    detector.getFocusY());
        } else if (getScale() > maxScale) {
            userMatrix.postScale(maxScale / getScale(), maxScale / getScale(),
                    detector.getFocusX(),
                    detector.getFocusY());
        }
        clampToBounds(true, true);

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return scaleEnabled;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * The default handler that dispatchTouch uses when events are not forwarded to the child view.
     */
    View.OnTouchListener touchListener = new ZoomTouchListener(this);

}
