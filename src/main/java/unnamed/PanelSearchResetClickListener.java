package unnamed;

import android.view.View;

import com.cylazo.ink.InkTextPanelActivity;

public final class PanelSearchResetClickListener implements View.OnClickListener {
    final InkTextPanelActivity activity;

    public PanelSearchResetClickListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Any click takes the edit view out of search-result mode.
     */
    @Override
    public final void onClick(View v) {
        activity.inkTextEdit.setDisableSearchResultMode();
    }
}
