/*
 * Dialog button handler with an empty body; pressing the button triggers no work beyond the
 * dialog's own default behavior.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final Login login;

    public EmptyDialogClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
