package unnamed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class ProjectEditTouchListener implements View.OnTouchListener {
    final ProjectToolbarClickListener activity;

    ProjectEditTouchListener(ProjectToolbarClickListener projecttoolbarclicklistener) {
        activity = projecttoolbarclicklistener;
    }

    /**
     * Logs the touch and returns false, leaving the event unconsumed for the edit view's own
     * handling.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        Log.d("ink2", "OnTouch");
        return false;
    }
}
