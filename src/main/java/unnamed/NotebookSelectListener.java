package unnamed;

import com.cylazo.dionote.activity.Login;

/**
 * Enables the backup/restore button while at least one notebook is checked.
 */
public final class NotebookSelectListener implements SelectionCountListener {
    final Login login;

    public NotebookSelectListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onSelectionCountChanged(final int count) {
        Login.getBackupRestoreButton(this.login).setEnabled(count > 0);
    }
}
