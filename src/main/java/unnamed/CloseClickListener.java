/*
 * Click listener that closes the Login activity by finishing it, without setting a result.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.Login;

public final class CloseClickListener implements View.OnClickListener {
    final Login login;

    public CloseClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final View btn) {
        this.login.finish();
    }
}
