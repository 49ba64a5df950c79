package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;

/**
 * Ignores the click so a button can be shown without any action of its own.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    final Login login;

    public NoOpClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
