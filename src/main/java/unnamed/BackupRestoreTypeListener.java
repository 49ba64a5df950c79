/*
 * Prepares the shared backup/restore panel on Login for whichever chooser row was clicked. All of
 * Login's state is read and written through its static accessors. In restore mode the list comes
 * from the sync target on a worker thread. The adapter and dialog are then updated back on the UI
 * thread, because views may only be touched there.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.GoogleException;

import java.util.ArrayList;

/**
 * The chooser's backup and restore rows. Backup lists the local notebooks (mode 0); restore lists
 * the target's backups (mode 1), fetched off the UI thread behind dialog 0x205.
 */
public final class BackupRestoreTypeListener implements View.OnClickListener {
    final Login login;

    public BackupRestoreTypeListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final View v) {
        // The panel is made visible for any clicked view, even one that matches neither row.
        Login.getBackupRestoreLayout(this.login).setVisibility(View.VISIBLE);
        if (v == Login.getBackupText(this.login)) {
            Login.setRestoreMode(this.login, 0);
            Login.getNotebookTitle(this.login).setText(R.string.do_backup);
            Login.getNotebookListView(this.login).setAdapter(Login.getNotebookAdapter(this.login));
            Login.getBackupRestoreButton(this.login).setEnabled(!Login.getNotebookAdapter(this.login).getSelectedNames().isEmpty());
        } else if (v == Login.getRestoreText(this.login)) {
            Login.setRestoreMode(this.login, 1);
            Login.getNotebookTitle(this.login).setText(R.string.restore);
            // Restore mode starts with the action button disabled, and this class never enables it
            // again.
            Login.getBackupRestoreButton(this.login).setEnabled(false);
            this.login.showDialog(0x205);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // names stays null if the listing throws. The values are copied into final
                    // locals so the UI runnable can read them.
                    ArrayList names = null;
                    boolean failed = false;
                    try {
                        names = Login.getSyncManager(login).getSyncTarget().getRestoreNotebookList();
                    } catch (GoogleException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    final ArrayList restoreNames = names;
                    final boolean listingFailed = failed;
                    login.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null list with no exception clears the list without a message.
                            // Only a GoogleException shows the failure toast.
                            if (restoreNames != null) {
                                NotebookCheckAdapter adapter = new NotebookCheckAdapter(login.getApplicationContext(), restoreNames);
                                adapter.setSelectionListener(Login.getNotebookSelectListener(login));
                                Login.setRestoreAdapter(login, adapter);
                                Login.getNotebookListView(login).setAdapter(adapter);
                            } else {
                                Login.getNotebookListView(login).setAdapter(null);
                                if (listingFailed) {
                                    Login.getMessageToaster(login).getToastForResource(R.string.failed_restore).show();
                                }
                            }
                            // Both branches reach this line, so the dialog opened before the
                            // thread started is closed once the UI update has run.
                            login.dismissDialog(0x205);
                        }
                    });
                }
            }).start();
        }
    }
}
