/*
 * Turns a double tap into an animated zoom centred on the tapped point, switching between scale 1
 * and scale 3 through the touch listener's controller.
 */
package com.cylazo.diodraw;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomTouchListener touchListener;

    DoubleTapListener(ZoomTouchListener owner) {
        touchListener = owner;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // Any zoom above 1, such as 1.5 after a pinch, goes back to 1; at 1 or below it zooms in
        // to 3.
        if (touchListener.outer.getScale() > 1) {
            touchListener.outer.animateZoomAt(1, motionEvent.getX(), motionEvent.getY());
        } else {
            touchListener.outer.animateZoomAt(3, motionEvent.getX(), motionEvent.getY());
        }
        return true;
    }
}
