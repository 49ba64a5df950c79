/*
 * Lets the user sign in to a memo sync service and run a sync with a progress dialog. onCreate
 * fixes the target to Evernote and closes the screen with a toast when the network check fails. It
 * then wires the views to listener objects built in the constructor and reads the logged-in flag
 * from a preference file named after the service. onResume checks the stored token again and
 * registers a connectivity receiver, which onPause unregisters. Helper objects get at private
 * state through the static accessors, and startSync opens the progress dialog, holds a wake lock
 * and starts the manager's sync with the shared callback.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.util.NetworkInfoReceiver;
import com.cylazo.dionote.util.Utils;
import com.cylazo.dionote.util.sync.SyncType;
import com.cylazo.dionote.util.sync.memo.MemoSyncManager;
import com.cylazo.dionote.util.sync.memo.MemoSyncManager.MemoSyncCallback;
import com.cylazo.dionote.util.sync.memo.MemoSyncProgressDlg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import unnamed.CancelSyncClickListener;
import unnamed.SyncMessageRunnable;
import unnamed.OkDialogClickListener;
import unnamed.NeutralDialogClickListener;
import unnamed.CancelDialogClickListener;
import unnamed.ConfirmDialogClickListener;
import unnamed.DismissDialogClickListener;
import unnamed.SyncBackKeyListener;
import unnamed.MemoSyncEditorActionListener;
import unnamed.MemoSyncClickListener;
import unnamed.MemoSyncNetworkListener;
import unnamed.MemoSyncCancelListener;
import unnamed.MemoSyncIdFocusListener;
import unnamed.MemoSyncHandler;
import unnamed.MemoSyncLoginRunnable;
import unnamed.MemoSyncProgressCallback;
import unnamed.NetworkStateCallback;
import unnamed.NetworkChecker;
import unnamed.ToastCache;

public class MemoSyncActivity extends Activity
{
	// title layout
	private RelativeLayout titleBackLayout;
	private ImageView backIcon;
	
	// body layout
	private ImageView loginIcon;
	private TextView loginTitle;
	private TextView loginComment;
	
	private EditText idEdit;
	private EditText passwordEdit;
	private Button startSyncButton;
	private Button loginoutButton;
	private LinearLayout loginForm;
	
	// sync progress dialog
	private MemoSyncProgressDlg progressDialog;
	private OnClickListener progressCancelListener;
	private Handler progressHandler;
	/**
	 * Reset to 0 by startSync and otherwise changed only through setSyncProgress and read through
	 * getSyncProgress.
	 */
	private int syncProgress;
	/**
	 * Acquired in startSync and released either when the progress dialog is dismissed or in
	 * onDestroy, whichever comes first while it is still held.
	 */
	private WakeLock wakeLock;
	
	
	private SyncType syncType;
	private String syncServiceName;
	/**
	 * Set from the MEMO_SYNC_LOGINED preference in onCreate and onResume, and also writable from
	 * outside through setLoggedIn.
	 */
	private boolean loggedIn;
	private NetworkChecker connectionInfo;
	private MemoSyncManager syncManager;
	private ToastCache memoHelper;
	private SharedPreferences sharedPrefs;

	/*
	 *  Listener
	 */
	private NetworkInfoReceiver networkReceiver;
	private TextView.OnEditorActionListener passwordEditorListener;
	private OnClickListener syncClickListener;
	private NetworkStateCallback networkListener;
	private OnClickListener backClickListener;
	private OnFocusChangeListener idFocusListener;
	
	private Handler messageHandler;
	private Runnable syncRunnable;
	private MemoSyncCallback syncCallback ;
	
	
	/**
	 * Every listener, handler, runnable and callback is built here, before onCreate, so each
	 * exists when the views are bound. Each receives this activity, and the static accessors at
	 * the end take an activity argument, which lets such helpers read and change its private
	 * fields.
	 */
	public MemoSyncActivity()
	{
		super();
		
		// progress cancel listener
		progressCancelListener = new CancelSyncClickListener(this);
		
		passwordEditorListener = new MemoSyncEditorActionListener(this);
		
		syncClickListener = new MemoSyncClickListener(this);

		// network state listener
		networkListener = new MemoSyncNetworkListener(this);

		backClickListener = new MemoSyncCancelListener(this);
		idFocusListener = new MemoSyncIdFocusListener(this);

		messageHandler = new MemoSyncHandler(this);

		syncRunnable = new MemoSyncLoginRunnable(this);
		
		syncCallback 	= new MemoSyncProgressCallback(this);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_memo_sync);
		
		syncType = SyncType.Evernote;
		
		connectionInfo = new NetworkChecker(this);
		networkReceiver = new NetworkInfoReceiver(networkListener);
		
		// check network state
		int state = getNetworkStatus(); 
		// Status 1 means the settings allow only Wi-Fi and Wi-Fi is not in use, and 2 covers every
		// other failure. finish() only asks for the activity to close, so the rest of onCreate
		// still runs and the views below are bound either way.
		switch (state)
		{
		case 1:
			Toast.makeText(this, R.string.sync_wifi_off_notify, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 2:
			Toast.makeText(this, R.string.sync_internet_error,Toast.LENGTH_SHORT).show();
			finish();
			break;
		default :
		}
		
		syncManager = new MemoSyncManager(this);
		memoHelper = new  ToastCache(this);
		
		// init title layout
		titleBackLayout = (RelativeLayout)findViewById(R.id.ab_title_back_layout);
		titleBackLayout.setOnClickListener(backClickListener);
		backIcon = (ImageView)findViewById(R.id.ab_back);
		backIcon.setVisibility(View.VISIBLE);

		// login layout
		TextView titleTextView = (TextView)findViewById(R.id.ab_title);
		titleTextView.setText(R.string.setting);

		loginIcon = (ImageView)findViewById(R.id.sync_login_icon);
		
		loginTitle = (TextView)findViewById(R.id.sync_login_title);
		loginComment = (TextView)findViewById(R.id.sync_login_comment);
		
		idEdit = (EditText)findViewById(R.id.sync_et_id); 
		idEdit.setOnFocusChangeListener(idFocusListener);
		
		passwordEdit = (EditText)findViewById(R.id.sync_et_pw);
		passwordEdit.setOnEditorActionListener(passwordEditorListener);
		
		loginForm = (LinearLayout)findViewById(R.id.sync_login_form);
		startSyncButton = (Button)findViewById(R.id.sync_btn_start_sync);
		startSyncButton.setOnClickListener(syncClickListener);
		loginoutButton = (Button)findViewById(R.id.sync_btn_loginout);
		loginoutButton.setOnClickListener(syncClickListener);
		
		syncServiceName = "";
		
		// syncType was just set to Evernote, so only the second branch runs here. It hides the id
		// and password form and uses the enum's toString() as the service name.
		if(syncType == SyncType.GoogleDrive)
		{
			syncServiceName = getString(R.string.google_drive);
			loginIcon.setImageResource(R.drawable.logo_google);
			idEdit.setHint(getString(R.string.gmail_account));
		}
		else if(syncType == SyncType.Evernote)
		{
			syncServiceName = syncType.toString();
			loginIcon.setImageResource(R.drawable.logo_evernote);
			loginForm.setVisibility(LinearLayout.GONE);
			 
		}
		
		loginTitle.setText(syncServiceName);
		loginComment.setText(String.format(getString(R.string.sync_login_desc), syncServiceName));
		

		// init Preferences
		String targetName = syncServiceName;
		if(syncType == SyncType.GoogleDrive)
		{
			targetName = syncType.toString();
		}
		sharedPrefs = getSharedPreferences(targetName + "MEMO_SYNC_PREFERENCE", MODE_PRIVATE);

		syncManager.setSyncTarget(syncType);
		loggedIn = sharedPrefs.getBoolean("MEMO_SYNC_LOGINED", false);
		
		// When no login is stored, message 261 is queued on the handler built in the constructor
		// instead of being acted on here.
		if(!loggedIn)
		{	
			messageHandler.sendEmptyMessage(261);
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		LaunchActivity.saveStartActivity(this, 7);

		SharedPreferences shared = null;
		SharedPreferences.Editor edit = null;
        
		// When checkToken fails, the screen shows log in. When it succeeds, the stored flag
		// decides the state: if set, the button reads log out and SyncMessageRunnable starts on a
		// new thread. If not set, false is written back and log in is shown.
		if(syncType == SyncType.Evernote)
		{
			if(syncManager.checkToken(syncCallback))
			{
				shared = getSharedPreferences(SyncType.Evernote.toString() + "MEMO_SYNC_PREFERENCE", MODE_PRIVATE);
				edit = shared.edit();
				if(shared.getBoolean("MEMO_SYNC_LOGINED", false))
				{
					loggedIn = true;
					loginoutButton.setText(R.string.log_out);
					new Thread(new SyncMessageRunnable(this)).start();
				}
				else
				{
					edit.putBoolean("MEMO_SYNC_LOGINED", false);
					edit.commit();
					loggedIn = false;
					loginoutButton.setText(R.string.log_in);
				}
			}
			else
			{
				loggedIn = false;
				loginoutButton.setText(R.string.log_in);
			}
		}
		
        // Registered on every resume and unregistered in onPause, so each registration is paired
        // with exactly one unregistration.
        registerReceiver(networkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onDestroy()
	{
		// Covers the case where the activity is destroyed while the progress dialog still holds
		// the lock, so the lock does not outlive the screen.
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
		super.onDestroy();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		// Removing ids 514 to 517 before they are first shown means each later showDialog for them
		// calls onCreateDialog again with its new args, so the listed notes are current. Ids 512
		// and 513 stay cached and are reused.
		switch (id)
		{
		case 514:
		case 515:
			removeDialog(id);
			break;
		case 516:
		case 517:
			removeDialog(id);
			break;
		default :
			break;
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dlg = null;
		switch (id)
		{
		// The spinner text puts the service name into the loading string.
		case 512 :
			dlg = MemoSyncManager.getSpinProgressDialog(this, String.format(getString(R.string.loading), syncServiceName));
			break;

		case 513 :
			// The negative button has no listener, so cancel only closes the dialog.
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.sync)
					.setMessage(String.format(getString(R.string.confirm_sync), syncServiceName))
					.setPositiveButton(R.string.ok, new OkDialogClickListener(this))
					.setNegativeButton(R.string.cancel, null)
					.create();
			break;

		// Requires args to hold KEY_CONFLICT_LIST. Each name goes on its own line after the
		// notice, so ["A", "B"] gives the notice followed by "\nA\nB". An empty list shows only
		// the notice.
		case 514 :
			Iterator<String> noteListIterator = null;
			String noteListMsg = "";
			noteListIterator = args.getStringArrayList("KEY_CONFLICT_LIST").iterator();
			
			while(noteListIterator.hasNext())
			{
				noteListMsg = new StringBuilder(noteListMsg).append("\n").append(noteListIterator.next()).toString();
			}
			View popupView = getLayoutInflater().inflate(R.layout.conflict_dlg_layout,null);
			TextView textview = ((TextView)popupView.findViewById(R.id.contents));
			textview.setText(new StringBuilder(getString(R.string.sync_conflict_noti)).append(noteListMsg).toString());
			
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.sync) 
					.setView(popupView) 
					.setPositiveButton(R.string.ok, new NeutralDialogClickListener(this))
					.create();
			break;

		// Same layout as 514, but it lists KEY_SIZE_OVER_LIST under the size error notice and uses
		// a different OK listener.
		case 515 :
			
			noteListIterator = args.getStringArrayList("KEY_SIZE_OVER_LIST").iterator();
			noteListMsg = "";

			while(noteListIterator.hasNext())
			{
				noteListMsg = new StringBuilder(noteListMsg).append("\n").append(noteListIterator.next()).toString();
			}
			
			popupView = getLayoutInflater().inflate(R.layout.conflict_dlg_layout,null);
			textview = ((TextView)popupView.findViewById(R.id.contents));
			textview.setText(new StringBuilder(getString(R.string.sync_notebooktitle_size_error)).append(noteListMsg).toString());
			
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.sync)
					.setView(popupView) 
					.setPositiveButton(R.string.ok, new CancelDialogClickListener(this))
					.create();
			break;
			
		// Takes no args and offers a retry button next to a cancel button that only closes the
		// dialog.
		case 516 :
			
			popupView = getLayoutInflater().inflate(R.layout.conflict_dlg_layout,null);
			textview = ((TextView)popupView.findViewById(R.id.contents));
			textview.setText(getString(R.string.sync_error_retry));
			
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.sync)
					.setView(popupView)
					.setPositiveButton(R.string.sync_retry, new ConfirmDialogClickListener(this))
					.setNegativeButton(R.string.cancel, null)
					.create();
			break;			
			
		// Lists KEY_CHANGE_TITLE_LIST under the title error notice, one name per line, as in 514.
		case 517 :
			
			noteListIterator = args.getStringArrayList("KEY_CHANGE_TITLE_LIST").iterator();
			noteListMsg = "";
			
			while(noteListIterator.hasNext())
			{
				noteListMsg = new StringBuilder(noteListMsg).append("\n").append(noteListIterator.next()).toString();
			}
			
			popupView = getLayoutInflater().inflate(R.layout.conflict_dlg_layout,null);
			textview = ((TextView)popupView.findViewById(R.id.contents));
			textview.setText(new StringBuilder(getString(R.string.sync_notebooktitle_error)).append(noteListMsg).toString());
			
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.sync) 
					.setView(popupView)
					.setPositiveButton(R.string.ok, new DismissDialogClickListener(this))
					.create();

			break;
		default :
			break;
		}

		// Stays null for any other id.
		return dlg;
	}
	
	
	/**
	 * Lets outside helpers run the private network check on a given activity.
	 */
	public static int checkNetworkStatus(MemoSyncActivity activity)
	{
		return activity.getNetworkStatus();
	}

	
	/**
	 *<pre> 
	 * Network 연결 가능한 상태인지 체크한다.
	 * (Wi-Fi 만 사용일 경우, 네트워크가 없어도 에러로 처리)
	 * Returns 0 when sync may run, 1 when only Wi-Fi is allowed and Wi-Fi is not in use, 2 otherwise.
	 *</pre> 
	 */
	private int getNetworkStatus()
	{
		// Starts at 2 and stays there unless a branch below proves otherwise. This includes a null
		// preference object or a null connectionInfo, and connectionInfo is set in onCreate just
		// before the first call. Trace: with mobile data not allowed and a mobile network, the
		// result is 1. With Wi-Fi disconnected, it stays 2. With mobile data allowed and
		// connected, it is 0. With mobile data allowed and some other connected type, it stays 2.
		int networkStatus = 2;
		SharedPreferences shared = getSharedPreferences("SETTING_PREFERENCE", MODE_PRIVATE);
		if(shared != null && connectionInfo != null)
		{
			boolean isConnected = false;
			boolean use3g4g = shared.getBoolean("SETTING_USE_3G4G_FOR_SYNC", false);

			int networkType = connectionInfo.getNetworkType();
			if(use3g4g || networkType == ConnectivityManager.TYPE_WIFI)
			{
				isConnected = connectionInfo.isNetworkConnected();
				if (isConnected)
				{
					if (networkType == ConnectivityManager.TYPE_WIFI)
					{
						networkStatus = 0;
					}
					else if (use3g4g && networkType == ConnectivityManager.TYPE_MOBILE)
					{
						networkStatus = 0;
					}
				}
			}
			else
			{
				networkStatus = 1;
			}
		}

		return networkStatus;
	}
	
	
	/**
	 * The order matters: the dialog and its handler exist before sync starts, the cancel flag is
	 * cleared so an earlier cancel does not stop this run, and the dialog is shown last.
	 */
	public static void startSync(MemoSyncActivity activity)
	{
		activity.syncProgress = 0;
		activity.progressDialog = new MemoSyncProgressDlg(activity, activity.progressCancelListener);	
		activity.progressDialog.setOnKeyListener(new SyncBackKeyListener(activity));
		// Each call creates a new screen-dim lock tagged with the class name, which keeps the
		// screen on but dimmed.
		activity.wakeLock = ((PowerManager)activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(
		PowerManager.SCREEN_DIM_WAKE_LOCK, activity.getClass().getName());

		if (activity.wakeLock != null)
		{
			// The lock is held from here until the progress dialog is dismissed, which covers the
			// whole sync.
			activity.wakeLock.acquire();
		}

		// From here on, getProgressHandler returns this dialog's handler.
		activity.progressHandler = activity.progressDialog.getProgressHandler();
		
		activity.syncManager.setIsCancelSync(false);
		activity.syncManager.sync(activity.syncCallback);
		
		// The final local ties the dismiss listener to the lock from this run, even if a later
		// startSync replaces the wakeLock field.
		final WakeLock heldLock = activity.wakeLock;
		activity.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (heldLock != null && heldLock.isHeld())
				{
					heldLock.release();
				}
			}
		});
		
		activity.progressDialog.show();
	}

	/**
	 * Fills the login comment with the stored account id, a newline, the last sync label and the
	 * time. The time uses a two-digit year, month, day and 24-hour clock. A stored time of 0 or
	 * less leaves the time blank, and a missing id gives an empty first line.
	 */
	public static void showLastSyncTime(MemoSyncActivity activity)
	{
		long syncTime = Utils.getLastMemoSyncTime(activity.getApplicationContext());
		String timeStr = "";
		String serviceName = "";
		String timeTemplate = "yy.MM.dd. HH:mm";
		
		if(syncTime > 0)
		{
			SimpleDateFormat sd = new SimpleDateFormat(timeTemplate, Locale.US);
			timeStr = sd.format(new Date(syncTime));
		}
		
		serviceName = activity.sharedPrefs.getString("MEMO_SYNC_PREF_ID", "");
		
		timeStr = new StringBuilder(serviceName).append("\n").append(activity.getString(R.string.last_sync_time)).append(timeStr).toString();
		
		activity.loginComment.setText(timeStr);
	}
	
	/* Getters */
	public static NetworkChecker getConnectionInfo(MemoSyncActivity activity)
	{
		return activity.connectionInfo;		
	}

	public static SyncType getSyncType(MemoSyncActivity activity)
	{
		return activity.syncType;
	}

	public static MemoSyncManager getSyncManager(MemoSyncActivity activity)
	{
		return activity.syncManager;
	}

	public static String getSyncServiceName(MemoSyncActivity activity)
	{
		return activity.syncServiceName;
	}
	
	public static void setLoggedIn(MemoSyncActivity activity, boolean isLoggedIn)
	{
		activity.loggedIn = isLoggedIn;
	}

	public static boolean isLoggedIn(MemoSyncActivity activity)
	{
		return activity.loggedIn;
	}
	
	public static ToastCache getMemoHelper(MemoSyncActivity activity)
	{
		return activity.memoHelper;
	}
	
	public static SharedPreferences getSharedPrefs(MemoSyncActivity activity)
	{
		return activity.sharedPrefs;
	}

	public static Handler getProgressHandler(MemoSyncActivity activity)
	{
		return activity.progressHandler;
	}
	
	public static TextView getLoginComment(MemoSyncActivity activity)
	{
		return activity.loginComment;
	}
	
	public static EditText getIdEdit(MemoSyncActivity activity)
	{
		return activity.idEdit;
	}
	
	public static EditText getPasswordEdit(MemoSyncActivity activity)
	{
		return activity.passwordEdit;
	}

	public static Button getLoginoutButton(MemoSyncActivity activity)
	{
		return activity.loginoutButton;
	}
	
	public static Button getStartSyncButton(MemoSyncActivity activity)
	{
		return activity.startSyncButton;
	}
	
	public static LinearLayout getLoginForm(MemoSyncActivity activity)
	{
		return activity.loginForm;
	}
	
	public static MemoSyncProgressDlg getProgressDialog(MemoSyncActivity activity)
	{
		return activity.progressDialog;
	}

	public static void setSyncProgress(MemoSyncActivity activity, int progress)
	{
		activity.syncProgress = progress;
	}
	
	public static int getSyncProgress(MemoSyncActivity activity)
	{
		return activity.syncProgress;
	}

	public static View.OnClickListener getSyncClickListener(MemoSyncActivity activity)
	{
		return activity.syncClickListener;
	}
	
	public static Handler getMessageHandler(MemoSyncActivity activity)
	{
		return activity.messageHandler;
	}

	public static Runnable getSyncRunnable(MemoSyncActivity activity)
	{
		return activity.syncRunnable;
	}
	
	public static MemoSyncCallback getSyncCallback(MemoSyncActivity activity)
	{
		return activity.syncCallback;
	}
	
}
