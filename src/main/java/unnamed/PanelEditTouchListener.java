package unnamed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class PanelEditTouchListener implements View.OnTouchListener {
    final PanelToolbarClickListener owner;

    PanelEditTouchListener(PanelToolbarClickListener panelToolbarClickListener) {
        owner = panelToolbarClickListener;
    }

    /**
     * Logs each touch and returns false, so the edit view still handles the event itself.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        Log.d("ink2", "OnTouch");
        return false;
    }
}
