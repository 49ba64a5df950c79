/*
 * Runs the delayed long-press check that DizzyView schedules on ACTION_DOWN as message 2, carrying
 * the down point in view coordinates.
 */
package com.cylazo.diodraw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

/**
 * 長押し判定用のHandler
 *
 */
class LongPressHandler extends Handler {
    final DizzyView dizzyView;

    LongPressHandler(DizzyView canvasView) {
        this.dizzyView = canvasView;
    }

    /**
     * ロングクリックの判定
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // Skipped once the gesture has moved or gained fingers; otherwise the mapped point
                // goes to the engine as ACTION_OUTSIDE, and the result starts a selection drag.
                if(dizzyView.multiTouch) return;
                Bundle bundle = msg.getData();
                float[] point = new float[]{bundle.getFloat("x"), bundle.getFloat("y")};
                dizzyView.inverseMatrix.mapPoints(point);
                boolean b = Dizzy.instance().callNativeTouchEvent(MotionEvent.ACTION_OUTSIDE,
                        point[0], point[1], 0, 0);
                dizzyView.selectDragging = dizzyView.multiTouch = b;
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
