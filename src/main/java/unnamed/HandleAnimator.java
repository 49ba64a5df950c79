/*
 * Runs a timed sweep animation for an InkTextView using three handler messages. startAnimation
 * derives the geometry from the text width, sets progress to 0 and posts a start message after
 * 1200 ms. From then on, each frame adds a density-scaled step every 33 ms until progress reaches
 * maxProgress. After a further 1200 ms pause the animation restarts with the repeat count lowered
 * by one, and reset is called when the count reaches 0. While drawing, the view reads progress,
 * handleX and the query methods, and each step invalidates the view.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cylazo.inktextedit.editview.InkTextView;

import java.lang.ref.WeakReference;

public final class HandleAnimator extends Handler {
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_ANIMATION = 2;
    private static final int MSG_START_SHOW = 1;
    private static final int MSG_SHOW_NEXT_FRAME = 2;
    private static final int MSG_UPDATE_REFERENCE = 3;

    /**
     * Moves from IDLE to INITIALIZING in startAnimation, to ANIMATION when the delayed start
     * message arrives, and back to IDLE in reset.
     */
    private byte state = STATE_IDLE;

    private final WeakReference viewRef;
    private final float pixelStep;
    /**
     * Remaining repeat count. A negative value is never decremented, so it keeps the animation
     * repeating.
     */
    private int targetIndex;

    // Animation geometry
    private float endX;
    private float threshold;
    private float minProgress;
    private float maxProgress;
    public float progress;
    public float handleX;

    public HandleAnimator(InkTextView view) {
        // About 30 dp per second spread over 33 ms frames. At density 2 this is roughly 1.8 px per
        // frame.
        pixelStep = view.getContext().getResources().getDisplayMetrics().density * 30.0F / 33.0F;
        viewRef = new WeakReference(view);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
            case MSG_START_SHOW:
                state = STATE_ANIMATION;
            // Falls through from the start message, so the first frame is drawn as soon as
            // animation begins.
            case MSG_SHOW_NEXT_FRAME:
                advanceProgress();
                break;
            case MSG_UPDATE_REFERENCE:
                if (state == STATE_ANIMATION) {
                    // Counts down one repeat. For example, 2 becomes 1 and restarts, then 1
                    // becomes 0 and startAnimation resets.
                    targetIndex = targetIndex >= 0 ? targetIndex - 1 : targetIndex;
                    startAnimation(targetIndex);
                }
                break;
        }
    }

    private void advanceProgress() {
        if (state == STATE_ANIMATION) {
            // Drops any queued frame so that only one frame chain runs.
            removeMessages(MSG_SHOW_NEXT_FRAME);
            InkTextView view = (InkTextView) viewRef.get();
            // When the view is gone or neither focused nor selected, no further message is posted
            // and the sweep stops where it is.
            if (view != null && (view.isFocused() || view.isSelected())) {
                progress += pixelStep;
                // Progress is clamped at the end, and the pause before the next repeat begins
                // there.
                if (progress > maxProgress) {
                    progress = maxProgress;
                    sendEmptyMessageDelayed(MSG_UPDATE_REFERENCE, 1200);
                } else {
                    sendEmptyMessageDelayed(MSG_SHOW_NEXT_FRAME, 33);
                }
                view.invalidate();
            }
        }
    }

    /**
     * Cancels all three message kinds so that no delayed start or frame can revive the animation,
     * then redraws without it.
     */
    public final void reset() {
        state = STATE_IDLE;
        removeMessages(MSG_START_SHOW);
        removeMessages(MSG_UPDATE_REFERENCE);
        removeMessages(MSG_SHOW_NEXT_FRAME);
        progress = 0;
        InkTextView view = (InkTextView) viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }

    public final void startAnimation(int index) {
        if (index == 0) {
            reset();
            return;
        }
        targetIndex = index;
        InkTextView view = (InkTextView) viewRef.get();
        // Without a text layout nothing is scheduled and the state is left as it was.
        if (view != null && InkTextView.getTextLayout(view) != null) {
            state = STATE_INITIALIZING;
            progress = 0;
            int width = view.getWidth() - view.getTextPaddingLeft() - view.getTextPaddingRight();
            float lineStart = InkTextView.getTextLayout(view).getLineLeft(0);
            // Example: width 300 and lineStart 0 give endX 100, threshold 50, minProgress −200,
            // maxProgress 100 and handleX −200.
            endX = lineStart + width / 3f;
            threshold = lineStart + width / 6f;
            minProgress = lineStart - width + width / 3f;
            maxProgress = minProgress + width;
            handleX = minProgress + lineStart + lineStart;
            view.invalidate();
            sendEmptyMessageDelayed(MSG_START_SHOW, 1200);
        }
    }

    public final float getEndX() {
        return endX;
    }

    public final boolean isBelowThreshold() {
        return progress <= threshold;
    }

    public final boolean isPastMidpoint() {
        return state == STATE_ANIMATION && progress > minProgress;
    }

    public final boolean isAnimating() {
        return state == STATE_ANIMATION;
    }

    public final boolean isIdle() {
        return state == STATE_IDLE;
    }
}
