/*
 * Runs the screen for one sync target: Google Drive, Evernote, Dropbox, or internal or external SD
 * card. From there the user signs in if needed, picks notebooks, and backs them up or restores
 * them. onCreate reads the EXTRA_SYNC_TYPE extra to choose the SyncType, checks the network policy
 * for non-SD targets, sets up the views and the per-service preference file, and posts a message
 * to messageHandler to refresh or reset the chooser. Listener classes receive this activity and
 * reach its state through the static accessors, which take the instance explicitly. A backup or
 * restore goes from startSyncWithCheck to startSync to executeSync, which shows a SyncProgressDlg,
 * holds a wake lock until that dialog is dismissed, and hands the selected notebook names to
 * SyncManager along with syncCallback.
 */
package com.cylazo.dionote.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.tstore.TStoreIAPManager;
import com.cylazo.dionote.util.NetworkInfoReceiver;
import com.cylazo.dionote.util.sync.GoogleException;
import com.cylazo.dionote.util.sync.ISyncTarget;
import com.cylazo.dionote.util.sync.SyncManager;
import com.cylazo.dionote.util.sync.SyncProgressDlg;
import com.cylazo.dionote.util.sync.SyncType;
import com.skplanet.dodo.IapPlugin;

import java.util.ArrayList;

import unnamed.BackupRestoreTypeListener;
import unnamed.CancelSyncKeyListener;
import unnamed.CheckTokenRunnable;
import unnamed.CloseClickListener;
import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.DisableSyncClickListener;
import unnamed.DismissClickListener;
import unnamed.DropboxRestoreNotifier;
import unnamed.EditorActionSubmitListener;
import unnamed.EmptyDialogClickListener;
import unnamed.EnableSyncClickListener;
import unnamed.EvernoteRestoreNotifier;
import unnamed.LoginButtonClickListener;
import unnamed.LoginCancelListener;
import unnamed.LoginDialogRetryListener;
import unnamed.LoginFocusChangeListener;
import unnamed.LoginIapCallback;
import unnamed.LoginMessageHandler;
import unnamed.LoginSyncCallback;
import unnamed.NetworkChecker;
import unnamed.NetworkStateCallback;
import unnamed.NetworkSyncPolicyListener;
import unnamed.NoOpClickListener;
import unnamed.NotebookCheckAdapter;
import unnamed.NotebookInfo;
import unnamed.NotebookManager;
import unnamed.NotebookSelectListener;
import unnamed.MemoRecordStore;
import unnamed.OverwriteBackKeyListener;
import unnamed.OverwriteConfirmListener;
import unnamed.OverwriteDeclineListener;
import unnamed.ProgressCancelListener;
import unnamed.PurchaseFinishedListener;
import unnamed.ResetLoginViewListener;
import unnamed.SelectionCountListener;
import unnamed.ToastCache;
import unnamed.ToggleOverwriteClickListener;

/**
 * Holds all UI and sync state for the screen; the helper listeners imported from the unnamed
 * package cannot touch private fields, so they go through the public static get/set methods
 * further down.
 */
public class Login extends MonitoredActivity {	
	private ListView notebookListView;
	private NotebookCheckAdapter restoreAdapter;
	private LinearLayout backupRestoreLayout;
	private TextView backupText;
	private TextView restoreText;
	private TextView notebookTitle;

	private ImageView backImageView = null;
	private RelativeLayout backLayout = null;
	
	private int restoreMode = 2;
	
	private IabHelper iabHelper;
	private TStoreIAPManager tStoreManager = null;	

	/**
	 * Reassigned every time DIALOG_OVERWRITE_CHECK is built, so it always points at the checkbox
	 * of the most recently created overwrite dialog.
	 */
	private CheckBox overwriteCheckBox = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Stays true for both SD card types because the network block below is skipped for them.
		boolean res = true;
		networkHelper = new NetworkChecker(this);
		networkReceiver = new NetworkInfoReceiver(networkCallback);
		// A missing extra gives -1, which matches no enum ordinal, so it is treated like a network
		// target here and none of the branches at the syncType selection below assign syncType.
		int viewType = getIntent().getIntExtra(VIEW_CHANGE_TYPE, -1);
		if (viewType != SyncType.SDCard.ordinal() && viewType != SyncType.SDCard_ex.ordinal()) {
			// Starts at the generic internet error, so any path that never proves a live
			// connection ends with that toast; for example a Wi-Fi type whose isNetworkConnected()
			// is false stays at ERROR_NETWORK_STATE.
			int networkStateChecker = ERROR_NETWORK_STATE;
			SharedPreferences settings = getSharedPreferences("SETTING_PREFERENCE", MODE_PRIVATE);
			if (settings != null && networkHelper != null) {
				// Defaults to false, so mobile data is refused unless the user has turned the
				// setting on.
				boolean useTongSinSate = settings.getBoolean("SETTING_USE_3G4G", false);
				int networkState =  networkHelper.getNetworkType();
				// Traced cases: setting off and type mobile gives ERROR_TONGSIN_OFF; setting on,
				// mobile and connected gives NETWORK_IS_OK; Wi-Fi and connected gives
				// NETWORK_IS_OK whatever the setting is.
				if (useTongSinSate || networkState == ConnectivityManager.TYPE_WIFI) {
					if (networkHelper.isNetworkConnected()) {
						if (networkState == ConnectivityManager.TYPE_WIFI) {
							networkStateChecker = NETWORK_IS_OK;
						} else {
							if (useTongSinSate && networkState == ConnectivityManager.TYPE_MOBILE) {
								networkStateChecker = NETWORK_IS_OK;
							}
						}
					}
				} else {
					networkStateChecker = ERROR_TONGSIN_OFF;
				}
			}
			// NETWORK_IS_OK has no case, so res keeps its value of true.
			switch(networkStateChecker) {
			case ERROR_TONGSIN_OFF:
				Toast.makeText(this, R.string.sync_wifi_off_notify, Toast.LENGTH_SHORT).show();
				res = false;
				break;
			case ERROR_NETWORK_STATE:
				Toast.makeText(this, R.string.sync_internet_error, Toast.LENGTH_SHORT).show();
				res = false;
				break;
			}
		}

		// finish() does not return from onCreate; the view setup below still runs before the
		// activity is torn down.
		if (!res) {
			finish();
		}
		
		logoView = (ImageView)findViewById(R.id.login_icon);
		titleView = (TextView)findViewById(R.id.login_title);
		commentView = (TextView)findViewById(R.id.login_comment);
		idEditText = (EditText)findViewById(R.id.lg_et_id);
		idEditText.setOnFocusChangeListener(focusListener);
		passwordEditText = (EditText)findViewById(R.id.lg_et_pw);
		passwordEditText.setOnEditorActionListener(passwordEditorListener);
		loginButton = (Button) findViewById(R.id.lg_btn_log);
		loginButton.setOnClickListener(loginClickListener);
		loginForm = (LinearLayout) findViewById(R.id.login_form);
		backupRestoreChoose = (LinearLayout) findViewById(R.id.backup_restore_choose);
		notebookListView = (ListView) findViewById(R.id.backup_restore_notebooklist);
		backupRestoreLayout = (LinearLayout) findViewById(R.id.backup_restore_layout);
		backupText = (TextView) findViewById(R.id.do_backup);
		backupText.setOnClickListener(backupRestoreTypeListener);
		restoreText = (TextView) findViewById(R.id.do_restore);
		restoreText.setOnClickListener(backupRestoreTypeListener);
		backupRestoreButton = (Button) findViewById(R.id.btn_backup_restore);
		backupRestoreButton.setOnClickListener(backupRestoreClickListener);
		// Starts disabled; other code reaches the button through getBackupRestoreButton to change
		// its state.
		backupRestoreButton.setEnabled(false);
		
		backLayout = (RelativeLayout)findViewById(R.id.ab_title_back_layout);
		backLayout.setOnClickListener(backClickListener);
		
		backImageView = (ImageView)findViewById(R.id.ab_back);	
		backImageView.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) findViewById(R.id.ab_title);
		titleTextView.setText(R.string.setting);
		
		notebookTitle = (TextView) findViewById(R.id.select_notebook_title);

		resources = getResources();
		syncManager = new SyncManager(this);
		messageToaster = new ToastCache(this);	

		viewType = getIntent().getIntExtra(VIEW_CHANGE_TYPE, -1);
		// Only Google Drive keeps the id/password form visible here. Evernote, Dropbox and both SD
		// types switch straight to the backup/restore chooser, and the SD types also hide the
		// login button because they use no account.
		if (viewType == SyncType.GoogleDrive.ordinal()) {
			syncType = SyncType.GoogleDrive;
			serviceName = resources.getString(R.string.google_drive);
			logoView.setImageResource(R.drawable.logo_google);
			titleView.setText(resources.getString(R.string.google_drive));
			commentView.setText(String.format(resources.getString(R.string.login_desc), serviceName));
			idEditText.setHint(resources.getString(R.string.gmail_account));
		} else if (viewType == SyncType.Evernote.ordinal()) { 
			syncType = SyncType.Evernote;
			// Evernote and Dropbox use the enum's toString() as serviceName, while Google Drive
			// and the SD types use a localized string; that difference matters when the preference
			// file name is built below.
			serviceName = syncType.toString();
			logoView.setImageResource(R.drawable.logo_evernote);
			titleView.setText(resources.getString(R.string.evernote));
			commentView.setText(String.format(resources.getString(R.string.login_desc), serviceName));
			loginForm.setVisibility(View.GONE);
			backupRestoreChoose.setVisibility(View.VISIBLE);
		} else if (viewType == SyncType.Dropbox.ordinal()) { 
			syncType = SyncType.Dropbox;
			serviceName = syncType.toString();
			logoView.setImageResource(R.drawable.icon_dropbox);
			titleView.setText(resources.getString(R.string.dropbox));
			commentView.setText(String.format(resources.getString(R.string.login_desc), serviceName));
			loginForm.setVisibility(View.GONE);
			backupRestoreChoose.setVisibility(View.VISIBLE);
		} else if (viewType == SyncType.SDCard.ordinal()) { 
			syncType = SyncType.SDCard;
			serviceName = resources.getString(R.string.sdcard_internal);
			logoView.setImageResource(R.drawable.icon_sdcard);
			loginForm.setVisibility(View.GONE);
			backupRestoreChoose.setVisibility(View.VISIBLE);
			titleView.setText(resources.getString(R.string.sdcard_internal));
			commentView.setText(String.format(resources.getString(R.string.login_desc), resources.getString(R.string.sdcard_internal)));
			loginButton.setVisibility(View.GONE);
		} else if (viewType == SyncType.SDCard_ex.ordinal()) { 
			syncType = SyncType.SDCard_ex;
			serviceName = resources.getString(R.string.sdcard_external);
			logoView.setImageResource(R.drawable.icon_sdcard);
			loginForm.setVisibility(View.GONE);
			backupRestoreChoose.setVisibility(View.VISIBLE);
			titleView.setText(resources.getString(R.string.sdcard_external));
			commentView.setText(String.format(resources.getString(R.string.login_desc), resources.getString(R.string.sdcard_external)));
			loginButton.setVisibility(View.GONE);
		}

		// The preference file name is serviceName + "SYNC_PREFERENCE", except for Google Drive,
		// which uses syncType.toString() so the name does not follow the localized label. For
		// Evernote this gives the same file that onResume opens with SyncType.Evernote.toString()
		// + SYNC_PREFERENCE.
		String syncPrefService = serviceName;
		if (viewType == SyncType.GoogleDrive.ordinal()) {
			syncPrefService = syncType.toString();
		}
		String pref = syncPrefService + SYNC_PREFERENCE;
		syncPrefs = getSharedPreferences(pref, MODE_PRIVATE);
		syncManager.setSyncTarget(syncType);
		loggedIn = syncPrefs.getBoolean(SYNC_LOGINED, false);
		
		// Only Google Drive can reach this swap, because every other type already switched to the
		// chooser in its branch above.
		if (loggedIn == true && syncType != SyncType.Dropbox && syncType != SyncType.SDCard && syncType != SyncType.Evernote && syncType != SyncType.SDCard_ex) {
			loginForm.setVisibility(View.GONE);
			backupRestoreChoose.setVisibility(View.VISIBLE);		
		}

		// Posting to the handler instead of calling directly defers the refresh until onCreate has
		// returned and the looper delivers the message to LoginMessageHandler.
		if (loggedIn) {
			messageHandler.sendEmptyMessage(DO_REFRESH_CHOOSE_VIEW);
		} else {
			messageHandler.sendEmptyMessage(DO_CANCEL_CHOOSE_VIEW);
		}
		
		// For SD targets, restore is offered only when the sync target reports restorable data;
		// this block and the next run the same check for internal and external storage.
		if (this.syncType == SyncType.SDCard && backupRestoreChoose.getVisibility() == View.VISIBLE) {
			boolean restoreAvailable = isRestoreAvailable();
			restoreText.setEnabled(restoreAvailable);
		}
		if (this.syncType == SyncType.SDCard_ex && backupRestoreChoose.getVisibility() == View.VISIBLE) {
			boolean restoreAvailable = isRestoreAvailable();
			restoreText.setEnabled(restoreAvailable);
		}
		loadNotebooks();	
		// Created after loadNotebooks, which builds its own NotebookManager in noteLoader; the two
		// are separate instances.
		fileManager = new NotebookManager(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		LaunchActivity.saveStartActivity(this, 4);
		// Dropbox runs checkAuth before checkToken. With a token the user counts as logged in and
		// backup is enabled, while restoreText is left unchanged here and DropboxRestoreNotifier
		// runs on a new thread.
		if (this.syncType == SyncType.Dropbox) {
			syncManager.checkAuth();
			boolean checkToken = syncManager.checkToken();			
			if (checkToken) {
				loggedIn = true;
				backupText.setEnabled(true);
				loginButton.setText(R.string.log_out);
				new Thread(new DropboxRestoreNotifier(this)).start();
			} else {
				loggedIn = false;
				backupText.setEnabled(false);
				restoreText.setEnabled(false);
				loginButton.setText(R.string.log_in);
			}
		} else if (this.syncType == SyncType.Evernote){
			// Evernote needs both a token and a true SYNC_LOGINED flag. With a token but no flag,
			// the flag is written back as false and the screen shows the logged-out state, the
			// same as having no token.
			boolean checkToken = syncManager.checkToken();
			if (checkToken) {
				SharedPreferences mSyncPref = getSharedPreferences(SyncType.Evernote.toString()+SYNC_PREFERENCE, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = mSyncPref.edit();
				if(mSyncPref.getBoolean(SYNC_LOGINED, false)) {
					loggedIn = true;
					backupText.setEnabled(true);
					loginButton.setText(R.string.log_out);
					new Thread(new EvernoteRestoreNotifier(this)).start();
				} else {
					edit.putBoolean(SYNC_LOGINED, false);
					edit.commit();
					loggedIn = false;
					backupText.setEnabled(false);
					restoreText.setEnabled(false);
					loginButton.setText(R.string.log_in);
				}
			} else {
				loggedIn = false;
				backupText.setEnabled(false);
				restoreText.setEnabled(false);
				loginButton.setText(R.string.log_in);
			}
		} 
		
		// Registered in onResume and unregistered in onPause so the two calls stay paired;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(networkReceiver);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing helpers and any wake lock still held, for example when the activity
		// is destroyed while a sync progress dialog is up and its dismiss listener never ran.
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
		
		if (tStoreManager != null) {
			tStoreManager.closeIapPlusin();
			tStoreManager = null;
		}
		
		releaseWakeLock(wakeLock);
		
	}	

	/**
	 * Builds the backup list from the folderName of each non-null NotebookInfo. Null entries are
	 * skipped, so adapter positions index notebookNames and can drift from indices into notebooks.
	 */
	private void loadNotebooks() {
		noteLoader = new NotebookManager(this);
		noteLoader.loadNotebooks();

		noteDbHelper = DioNoteRecordStoreHolder.getInstance(getApplicationContext());
		settingsManager = MemoRecordStore.getInstance(getApplicationContext());
		notebooks = noteLoader.notebooks;
		notebookNames = new ArrayList<String>();
		for (NotebookInfo notebook : notebooks) {
			if (notebook != null) {
				notebookNames.add(notebook.folderName);
			}			
		}


		notebookAdapter = new NotebookCheckAdapter(getApplicationContext(), notebookNames);
		notebookListView.setAdapter(notebookAdapter);
		// The listener is attached after setAdapter, so selections are counted only once the
		// adapter exists.
		notebookAdapter.setSelectionListener(notebookSelectListener);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// These three dialogs depend on Bundle args. Removing them here drops them from the
		// activity's managed set; the instance already passed in is still shown, but the next
		// showDialog with the same id calls onCreateDialog again with the new args.
		switch (id) {
		case DIALOG_OVERWRITE_CHECK:
			removeDialog(DIALOG_OVERWRITE_CHECK);
			break;
		case DIALOG_CONFLICT_INFO:
			removeDialog(DIALOG_CONFLICT_INFO);
			break;
		case DIALOG_OUT_OF_SIZE_INFO:
			removeDialog(DIALOG_OUT_OF_SIZE_INFO);
			break;			
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_PROGRESS:
			dialog = SyncManager.getSpinProgressDialog(this, String.format(resources.getString(R.string.logging), serviceName));
			// Cancelling the login spinner with the back key is routed to LoginCancelListener.
			dialog.setOnCancelListener(cancelListener);
			break;
		case DIALOG_ENABLE_SYNC:
			// DIALOG_ENABLE_SYNC and DIALOG_DISABLE_SYNC show the same message and differ only in
			// the listener behind OK; startSyncWithCheck picks one according to isBackup.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.notice)
				.setMessage(R.string.sync_3g4g_confirm)
				.setPositiveButton(R.string.ok, new EnableSyncClickListener(this))
				.setNegativeButton(R.string.cancel, null).create();
			break;
		case DIALOG_DISABLE_SYNC:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.notice)
				.setMessage(R.string.sync_3g4g_confirm)
				.setPositiveButton(R.string.ok, new DisableSyncClickListener(this))
				.setNegativeButton(R.string.cancel, null).create();
			break;
		case DIALOG_OVERWRITE_CHECK:
			{
				String message = "";
				// When no args are given, the note id is the empty string and is formatted into
				// the message as is.
				String id_noteid = args != null ? args.getString(KEY_NOTE_ID) : "";
				String moreMessage = id_noteid ;
				View view = View.inflate(this, R.layout.overwrite_dlg_checkbox, null);
				
				overwriteCheckBox= (CheckBox)view.findViewById(R.id.dlg_checkbox);
				
				message = String.format(resources.getString(R.string.notebook_overwrite_msg), moreMessage);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.restore)
				.setMessage(message)
				.setView(view)
				.setPositiveButton(R.string.ok, new OverwriteConfirmListener(this))
				.setNegativeButton(R.string.cancel, new OverwriteDeclineListener(this))
				.setOnKeyListener(new OverwriteBackKeyListener(this)).create();			
			}
			break;
		case DIALOG_NOTE_RESTORE:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.restore)
				.setMessage(R.string.restore_all_notebook)
				.setPositiveButton(R.string.ok, new ResetLoginViewListener(this))
				.setNegativeButton(R.string.cancel, null).create();
			break;
		case DIALOG_RESTORE_LISTUP_PROGRESS:
			dialog = SyncManager.getSpinProgressDialog(this, resources.getString(R.string.during_restore_listup));
			break;
		case DIALOG_PURCHASE_ACKNOWLEDGE:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.IAP_dialog_title)
				.setMessage(R.string.IAP_dialog_text)
				.setPositiveButton(R.string.agree, new LoginDialogRetryListener(this))
				.setNegativeButton(R.string.disagree, new EmptyDialogClickListener(this))
				.create();			
			
			break;
		case DIALOG_CONFLICT_INFO:
			{
				String message = "";

				// Requires args that carry KEY_IS_CONFLICT_LIST. Each entry is put on its own line
				// after the notice, so ["A","B"] gives notice + "\nA\nB".
				ArrayList<String> conflictListItem = args.getStringArrayList(KEY_IS_CONFLICT_LIST);
				for (String str : conflictListItem) {
					message += "\n" + str;							
				}
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.conflict_dlg_layout, null);
				TextView contents = (TextView) layout.findViewById(R.id.contents);
				contents.setText(getString(R.string.evernote_backup_conflict_noti) + message);
				
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.do_backup)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DismissClickListener(this))
				.create();
			}
			break;
			
		case DIALOG_OUT_OF_SIZE_INFO:
			{
				String message = "";

				// Same layout and line-per-entry format as the conflict dialog, but it reads
				// KEY_IS_OUT_OF_SIZE_LIST and uses the name-size notice.
				ArrayList<String> outOfSizeListItem = args.getStringArrayList(KEY_IS_OUT_OF_SIZE_LIST);
				for (String str : outOfSizeListItem) {
					message += "\n" + str;							
				}
				
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.conflict_dlg_layout, null);
				TextView contents = (TextView) layout.findViewById(R.id.contents);
				contents.setText(getString(R.string.evernote_backup_name_size_noti) + message);				
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.do_backup)
					.setView(layout)
					.setPositiveButton(R.string.ok, new NoOpClickListener(this)).create();
			}
			break;
		default:
			break;
		}

		// Unknown ids leave dialog null, which tells the framework that no dialog exists for that
		// id.
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}
	
	/**
	 * Returns false when there is no sync target or when the target throws GoogleException;
	 * otherwise it returns the target's own answer.
	 */
	final public boolean isRestoreAvailable() {
		boolean restoreAvailable = false;
		ISyncTarget syncTarget = this.syncManager.getSyncTarget();
		if (syncTarget != null) {
			try {
				restoreAvailable = syncTarget.isAvailableRestore();
			} catch (GoogleException e) {
				e.printStackTrace();
				restoreAvailable = false;
			}
		}
		return restoreAvailable;
	}
	

	/**
	 * The message codes go to messageHandler, and the 0x2xx values are dialog ids for showDialog,
	 * onCreateDialog and onPrepareDialog; all must stay distinct.
	 */
	private static final int DO_REFRESH_CHOOSE_VIEW = 0x101;
	private static final int DO_CANCEL_CHOOSE_VIEW = 0x105;
	private static final int DIALOG_ID_PROGRESS = 0x200;
	private static final int DIALOG_ENABLE_SYNC = 0x201;
	private static final int DIALOG_DISABLE_SYNC = 0x202;
	private static final int DIALOG_OVERWRITE_CHECK = 0x203;
	private static final int DIALOG_NOTE_RESTORE = 0x204;
	private static final int DIALOG_RESTORE_LISTUP_PROGRESS = 0x205;
	private static final int DIALOG_PURCHASE_ACKNOWLEDGE = 0x206;
	private static final int DIALOG_CONFLICT_INFO = 0x207;
	private static final int DIALOG_OUT_OF_SIZE_INFO = 0x208;	
	
	private static final String KEY_NOTE_ID = "KEY_NOTE_ID";
	
	/**
	 * Intent extra holding the SyncType ordinal that selects the target in onCreate.
	 */
	private static final String VIEW_CHANGE_TYPE = "EXTRA_SYNC_TYPE";
	private static final String SYNC_LOGINED = "SYNC_LOGINED";	
	private static final String SYNC_PREFERENCE = "SYNC_PREFERENCE";

	private static final String KEY_IS_CONFLICT_LIST = "KEY_IS_CONFLICT_LIST";
	private static final String KEY_IS_OUT_OF_SIZE_LIST = "KEY_IS_OUT_OF_SIZE_LIST";
    
    /**
     * Result codes used only by the network check in onCreate.
     */
    private static final int ERROR_NETWORK_STATE = 2;
    private static final int ERROR_TONGSIN_OFF = 1;
	private static final int NETWORK_IS_OK = 0;

	
	private View.OnClickListener backClickListener = new CloseClickListener(this);

	private DioNoteRecordStore noteDbHelper;
	private MemoRecordStore settingsManager;
	private NotebookManager noteLoader;
	private ArrayList<NotebookInfo> notebooks;
	private NotebookManager fileManager;
	private NotebookCheckAdapter notebookAdapter;
	private ArrayList<String> notebookNames;
	/**
	 * Restore candidates set from outside through setNotebookList, separate from notebooks, which
	 * holds the locally loaded list.
	 */
	private ArrayList<NotebookInfo> notebookList;
	
	private ImageView logoView;
	private TextView titleView;
	private TextView commentView;
	private EditText idEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private Button backupRestoreButton;
	private SyncType syncType;

	private Resources resources;

	private String serviceName;
	
	private ToastCache messageToaster;

	/**
	 * Reset to 0 at the start of every executeSync; listeners update it through setSyncProgress.
	 */
	private int syncProgress;
	private Handler progressHandler;
	private SyncProgressDlg progressDialog;
	private SyncManager syncManager;
	private PowerManager.WakeLock wakeLock;
	
	private LinearLayout loginForm;
	private LinearLayout backupRestoreChoose;	

	private NetworkChecker networkHelper;
	private NetworkInfoReceiver networkReceiver;

	/**
	 * When false, startPurchase shows the unavailable toast instead of launching a purchase.
	 */
	private boolean iapAvailable = true;
	/**
	 * Field initializers run before onCreate, so these listeners are built with a Login whose
	 * views are still null; they may touch views only when they are invoked.
	 */
	private Handler messageHandler = new LoginMessageHandler(this);
	private DialogInterface.OnCancelListener cancelListener = new LoginCancelListener(this);
	private Runnable refreshTask = new CheckTokenRunnable(this);
	private TextView.OnEditorActionListener passwordEditorListener = new EditorActionSubmitListener(this);
	private View.OnClickListener backupRestoreClickListener = new ToggleOverwriteClickListener(this);

	private View.OnClickListener loginClickListener = new LoginButtonClickListener(this);
	private SyncManager.SyncCallback syncCallback = new LoginSyncCallback(this);
	private NetworkStateCallback networkCallback = new NetworkSyncPolicyListener(this);
	private View.OnFocusChangeListener focusListener = new LoginFocusChangeListener(this);
	private View.OnClickListener backupRestoreTypeListener = new BackupRestoreTypeListener(this);

	private View.OnClickListener progressCancelListener = new ProgressCancelListener(this);
	private SelectionCountListener notebookSelectListener = new NotebookSelectListener(this);

	
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);



	private IapPlugin.RequestCallback iapRequestCallback = new LoginIapCallback(this);

	private boolean loggedIn;
	private SharedPreferences syncPrefs;
	
	

	/**
	 * Each accessor is a plain field read or write with no checks, and view fields return null
	 * until onCreate has assigned them.
	 */
	public static TextView getCommentView(Login instance) {
		return instance.commentView;
	}

	public static EditText getIdEditText(Login instance) {
		return instance.idEditText;
	}

	public static EditText getPasswordEditText(Login instance) {
		return instance.passwordEditText;
	}

	public static Button getLoginButton(Login instance) {
		return instance.loginButton;
	}

	public static Button getBackupRestoreButton(Login instance) {
		return instance.backupRestoreButton;
	}

	public static SyncType getSyncType(Login instance) {
		return instance.syncType;
	}

	public static SyncManager getSyncManager(Login instance) {
		return instance.syncManager;
	}

	public static String getServiceName(Login instance) {
		return instance.serviceName;
	}

	public static void setLoggedIn(Login instance, boolean loggedIn) {
		instance.loggedIn = loggedIn;
	}
	
	public static boolean isLoggedIn(Login instance) {
		return instance.loggedIn;
	}

	/**
	 * Returns the Resources cached in onCreate, so it is null before onCreate runs.
	 */
	public static Resources getResources2(Login instance) {
		return instance.resources;
	}

	public static ToastCache getMessageToaster(Login instance) {
		return instance.messageToaster;
	}

	public static SharedPreferences getSyncPrefs(Login instance) {
		return instance.syncPrefs;
	}

	public static int getSyncProgress(Login instance) {
		return instance.syncProgress;
	}

	public static void setSyncProgress(Login instance, int syncProgress) {
		instance.syncProgress = syncProgress;
	}

	public static Handler getProgressHandler(Login instance) {
		return instance.progressHandler;
	}
	
	public static SyncProgressDlg getProgressDialog(Login instance) {
		return instance.progressDialog;
	}

	public static NetworkChecker getNetworkHelper(Login instance) {
		return instance.networkHelper;
	}

	public static LinearLayout getLoginForm(Login instance) {
		return instance.loginForm;
	}

	public static LinearLayout getBackupRestoreChoose(Login instance) {
		return instance.backupRestoreChoose;
	}

	public static void setNotebookList(Login instance, ArrayList<NotebookInfo> notebookList) {
		instance.notebookList = notebookList;
	}

	public static ArrayList<NotebookInfo> getNotebookList(Login instance) {
		return instance.notebookList;
	}

	public static ListView getNotebookListView(Login instance) {
		return instance.notebookListView;
	}

	/**
	 * executeSync reads this adapter for a restore, so it must be set before a restore sync
	 * starts.
	 */
	public static void setRestoreAdapter(Login instance,
			NotebookCheckAdapter adapter) {
		instance.restoreAdapter = adapter;
		
	}

	public static NotebookCheckAdapter getRestoreAdapter(Login instance) {
		return instance.restoreAdapter;
	}

	public static NotebookCheckAdapter getNotebookAdapter(Login instance) {
		return instance.notebookAdapter;
	}

	public static LinearLayout getBackupRestoreLayout(Login instance) {
		return instance.backupRestoreLayout;
	}

	public static TextView getRestoreText(Login instance) {
		return instance.restoreText;
	}

	public static TextView getBackupText(Login instance) {
		return instance.backupText;
	}

	public static TextView getNotebookTitle(Login instance) {
		return instance.notebookTitle;
	}

	public static int getRestoreMode(Login instance) {
		return instance.restoreMode;
	}

	public static void setRestoreMode(Login instance, int restoreMode) {
		instance.restoreMode = restoreMode;
	}

	public static IabHelper getIabHelper(Login instance) {
		return instance.iabHelper;
	}

	public static CheckBox getOverwriteCheckBox(Login instance) {
		return instance.overwriteCheckBox;
	}

	public static Handler getMessageHandler(Login instance) {
		return instance.messageHandler;
	}

	public static Runnable getRefreshTask(Login instance) {
		return instance.refreshTask;
	}

	public static View.OnClickListener getLoginClickListener(Login instance) {
		return instance.loginClickListener;
	}

	public static SyncManager.SyncCallback getSyncCallback(Login instance) {
		return instance.syncCallback;
	}

	// Checks the network policy (Wi-Fi only or 3G/4G allowed) before a backup or restore starts
	public static void startSyncWithCheck(Login instance, boolean isBackup) {
		// SD card targets skip all network checks and go straight to startSync; if the settings or
		// the network helper is missing, the method returns without a message.
		if (instance.syncType != SyncType.SDCard && instance.syncType != SyncType.SDCard_ex) {
			SharedPreferences settings = instance.getSharedPreferences("SETTING_PREFERENCE", MODE_PRIVATE);
			if (settings == null || instance.networkHelper == null) {
				return;
			}

			boolean useTongSinSate = settings.getBoolean("SETTING_USE_3G4G", false);
			int networkState =  instance.networkHelper.getNetworkType();
			// Mobile data not allowed and no Wi-Fi: shows the Wi-Fi-off toast and stops.
			if (!useTongSinSate && networkState != ConnectivityManager.TYPE_WIFI) {
				instance.messageToaster.getToastForResource(R.string.sync_wifi_off_notify).show();
				return;
			}

			if (!instance.networkHelper.isNetworkConnected()) {
				instance.messageToaster.getToastForResource(R.string.sync_internet_error).show();
				return;
			}
			// With 3G/4G allowed and the connection on mobile, the sync is not started here; a
			// confirmation dialog is shown instead, DIALOG_ENABLE_SYNC for a backup and
			// DIALOG_DISABLE_SYNC for a restore.
			if (useTongSinSate && networkState == ConnectivityManager.TYPE_MOBILE) {
				if (isBackup) {
					instance.showDialog(DIALOG_ENABLE_SYNC);
				} else {
					instance.showDialog(DIALOG_DISABLE_SYNC);
				}
				return;
			}
			// Past this check only Wi-Fi reaches startSync; 3G/4G allowed with some other
			// non-Wi-Fi connection type returns here.
			if (networkState != ConnectivityManager.TYPE_WIFI) {
				if (!useTongSinSate && networkState == ConnectivityManager.TYPE_MOBILE) {
					instance.messageToaster.getToastForResource(R.string.sync_3g4g_error).show();
				}
				return;
			}	
		}


		startSync(instance, isBackup);
	}

	/**
	 * Skips every network policy check and runs the sync directly.
	 */
	public static void startSync(Login instance, boolean isBackup) {
		instance.executeSync(isBackup);
	}

	/**
	 * Order matters. The dialog exists before the wake lock so the dismiss listener can be
	 * attached, progressHandler is fetched before the sync starts so the callback has somewhere to
	 * post progress, and the cancel flag is cleared so an earlier cancel does not stop this run.
	 * Backup takes names from notebookAdapter and restore from restoreAdapter.
	 */
	private void executeSync(boolean isBackup) {
		syncProgress = 0;
		progressDialog = new SyncProgressDlg(this, isBackup, progressCancelListener);
		progressDialog.setOnKeyListener(new CancelSyncKeyListener(this));

		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the sync runs; the class name is
		// used as the lock tag.
		wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
		if (wakeLock != null) {
			wakeLock.acquire();
			// The dismiss listener captures this specific lock, so a later executeSync that
			// replaces the wakeLock field does not make it release a different lock.
			final PowerManager.WakeLock heldLock = wakeLock;
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					releaseWakeLock(heldLock);
				}
			});
		}

		progressHandler = progressDialog.getProgressHandler();
		syncManager.setIsCancelSync(false);
		if (isBackup) {
			ArrayList<String> names = notebookAdapter.getSelectedNames();
			syncManager.backup(syncCallback, names);
		} else {			
			ArrayList<String> names = restoreAdapter.getSelectedNames();
			syncManager.restore(syncCallback,names);
		}
		progressDialog.show();
	}

	/**
	 * The isHeld check matters because releasing a reference-counted wake lock that is not held
	 * throws a RuntimeException; null is accepted for the case where no lock was ever created.
	 */
	private static void releaseWakeLock(PowerManager.WakeLock lock) {
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}


	public static SelectionCountListener getNotebookSelectListener(Login instance) {
		return instance.notebookSelectListener;
	}

	/**
	 * Does nothing when iabHelper is null. Otherwise it launches the "dionote_premium" purchase
	 * with request code 10001 and turns an IllegalStateException from the helper into a failure
	 * toast.
	 */
	public static void startPurchase(Login instance) {
		if (instance.iabHelper != null) {
			if (instance.iapAvailable == false) {
				instance.messageToaster.getToastForResource(R.string.unavailable_iap).show();
			} else {
				try {
					instance.iabHelper.launchPurchaseFlow(instance, "dionote_premium", 10001, instance.purchaseFinishedListener, "");
				} catch (IllegalStateException e) {
					instance.messageToaster.getToastForResource(R.string.fail_purchase).show();
				}
			}
		}
	}
	/**
	 * Passes results to IabHelper so a purchase launched with request code 10001 in startPurchase
	 * can be completed by the helper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
		} 
	}
}
