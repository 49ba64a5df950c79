package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cylazo.dionote.activity.Help;

public final class HelpGestureListener extends GestureDetector.SimpleOnGestureListener {
    final Help help;

    private HelpGestureListener(Help help1) {
        help = help1;
    }

    /**
     * The byte argument is ignored; construction goes through the private constructor.
     */
    public HelpGestureListener(Help help1, byte byte0) {
        this(help1);
    }

    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        // Only near-horizontal flings count: leftward past the tolerance shows the next page,
        // rightward the previous.
        if (Math.abs(motionevent.getY() - motionevent1.getY()) < Help.getSwipeThresholdY(help))
            if (motionevent.getX() > motionevent1.getX() && Math.abs(motionevent.getX() - motionevent1.getX()) > Help.getSwipeThresholdX(help)) {
                Help.showNextPage(help);
            } else if (motionevent.getX() < motionevent1.getX() && motionevent1.getX() - motionevent.getX() > Help.getSwipeThresholdX(help))
                Help.showPreviousPage(help);
        // The superclass result is always returned, whether or not the page changed.
        return super.onFling(motionevent, motionevent1, f, f1);
    }
}
