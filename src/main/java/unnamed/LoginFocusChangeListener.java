package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.SyncType;

/**
 * For Google Drive, completes a bare account name with "@gmail.com" when the id field loses focus.
 */
public final class LoginFocusChangeListener implements View.OnFocusChangeListener {
    final Login login;

    public LoginFocusChangeListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (Login.getSyncType(this.login) == SyncType.GoogleDrive && !hasFocus) {
            final String inputId = Login.getIdEditText(this.login).getText().toString();
            if (inputId.length() > 0 && !inputId.contains("@")) {
                Login.getIdEditText(this.login).setText(inputId + "@gmail.com");
            }
        }
    }
}
