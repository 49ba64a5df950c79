/*
 * Editor action listener that submits the login form by calling the activity's login click
 * listener as if the login button had been clicked.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cylazo.dionote.activity.Login;

public final class EditorActionSubmitListener implements TextView.OnEditorActionListener {
    final Login login;

    public EditorActionSubmitListener(final Login login) {
        this.login = login;
    }

    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        // IME "done" action or the Enter key submits the login form
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Login.getLoginClickListener(this.login).onClick(Login.getLoginButton(this.login));
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the submit.
        return false;
    }
}
