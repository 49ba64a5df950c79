package unnamed;

import android.util.Log;
import android.view.View;

import com.cylazo.ink.InkTextPanelActivity;

public final class PanelLogClickListener implements View.OnClickListener {
    final InkTextPanelActivity activity;

    public PanelLogClickListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Only writes a debug line under tag "ink2"; the click changes nothing.
     */
    @Override
    public final void onClick(View v) {
          Log.d("ink2", "OnClick");
    }
}
