package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoSyncActivity;
import com.cylazo.dionote.util.sync.SyncType;

public final class MemoSyncIdFocusListener implements View.OnFocusChangeListener {
    public MemoSyncIdFocusListener(MemoSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if(MemoSyncActivity.getSyncType(activity) == SyncType.GoogleDrive) {
            if(!hasFocus) {
                String inputId = MemoSyncActivity.getIdEdit(activity).getText().toString();
                if(inputId != null && inputId.length() > 0 && !inputId.contains("@")) {
                    MemoSyncActivity.getIdEdit(activity).setText(inputId + "@gmail.com");
                }
            }
        }
    }

    final MemoSyncActivity activity;
}
