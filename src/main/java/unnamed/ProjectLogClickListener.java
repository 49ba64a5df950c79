package unnamed;

import android.util.Log;
import android.view.View;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectLogClickListener implements View.OnClickListener {
    final InkTextProjectActivity activity;

    public ProjectLogClickListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Only logs "OnClick" under tag "ink2"; no state changes.
     */
    @Override
    public final void onClick(View v) {
        Log.d("ink2", "OnClick");
    }
}
