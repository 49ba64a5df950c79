/*
 * Dialog button handler with an empty body, so the button adds no action of its own beyond the
 * dialog's default behavior.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    final Login login;

    public DismissClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
