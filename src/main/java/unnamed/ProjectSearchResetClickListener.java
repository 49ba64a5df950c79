package unnamed;

import android.view.View;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectSearchResetClickListener implements View.OnClickListener {
    final InkTextProjectActivity activity;

    public ProjectSearchResetClickListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Any click clears search-result mode on the current inkEdit.
     */
    @Override
    public final void onClick(View v) {
        activity.inkEdit.setDisableSearchResultMode();
    }
}
