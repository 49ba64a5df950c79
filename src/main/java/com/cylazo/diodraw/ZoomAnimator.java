/*
 * Runs one animated zoom frame by frame. Each run computes the scale for the elapsed time and
 * applies it through the controller's zoomTo around a fixed pivot. It then posts itself again on
 * the controller's handler until the end time is reached. The scale rises or falls linearly at one
 * rate during the first phase and at a second rate afterwards, with both rates set up by
 * animateZoom.
 */
package com.cylazo.diodraw;

class ZoomAnimator implements Runnable {
    final ZoomPanController owner;
    private final float endTime;
    private final long startTime;
    private final float duration;
    private final float startScale;
    private final float linearRate;
    private final float easeRate;
    private final boolean zoomingIn;
    private final float targetScale;
    private final float pivotX;
    private final float pivotY;

    ZoomAnimator(ZoomPanController owner, float endTime, long startTime, float duration, float startScale, float linearRate, float easeRate, boolean zoomingIn, float targetScale, float pivotX, float pivotY) {
        this.owner = owner;
        this.endTime = endTime;
        this.startTime = startTime;
        this.duration = duration;
        this.startScale = startScale;
        this.linearRate = linearRate;
        this.easeRate = easeRate;
        this.zoomingIn = zoomingIn;
        this.targetScale = targetScale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        // Elapsed time is capped at endTime, so the last frame lands exactly on the end and stops
        // reposting.
        float elapsed = Math.min(endTime, currentTime - startTime);

        float step = 0;
        owner.setTouchActive(true);
        if (elapsed <= duration) {
            step = startScale + linearRate * elapsed;
        } else if (elapsed <= endTime) {
            step = startScale + linearRate * duration + easeRate * (elapsed - duration);
        }
        // An overshoot past the target, in the direction of travel, is clipped to the target
        // itself.
        if ((zoomingIn && step > targetScale) || (!zoomingIn && step < targetScale)) {
            step = targetScale;
        }

        owner.zoomTo(step, pivotX, pivotY);
        if (elapsed < endTime) {
            owner.handler.post(this);
        } else {
            // Clears the flag that each frame sets, once the final frame has been applied.
            owner.setTouchActive(false);
        }
    }
}
