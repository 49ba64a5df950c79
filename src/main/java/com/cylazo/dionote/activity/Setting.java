/*
 * Drives the settings screen. onCreate binds the backup and restore, sync, language, help and
 * legal rows to shared click and switch listeners, and fills the switches from the
 * "SETTING_PREFERENCE" store. onResume reconciles the Evernote login flags kept in separate
 * SharedPreferences files and refreshes the account labels. Network changes are watched only
 * between onResume and onPause, through a receiver that reports to a SyncCancelChecker. The static
 * checkNetworkAllowed decides whether a backup or a sync may run on the current connection, and a
 * back press returns RESULT_OK only after setResultChanged has been called.
 */
package com.cylazo.dionote.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.tstore.TStoreIAPManager;
import com.cylazo.dionote.util.NetworkInfoReceiver;
import com.cylazo.dionote.util.sync.SyncManager;
import com.cylazo.dionote.util.sync.SyncType;

import unnamed.NetworkChecker;
import unnamed.NetworkStateCallback;
import unnamed.SettingCheckedListener;
import unnamed.SettingClickListener;
import unnamed.SettingDoneListener;
import unnamed.SyncCancelChecker;
import unnamed.LanguageManager;
import unnamed.ToastCache;

public class Setting extends MonitoredActivity {

    /**
     * Request code matched in onActivityResult, so the language label is refreshed when the
     * language screen returns.
     */
    private final int LANGUAGE_REQUEST_CODE = 1;
  
    private LinearLayout evernoteBrLayout = null;
    private LinearLayout googleBrLayout = null;
    private LinearLayout dropboxBrLayout = null;
    private LinearLayout sdcardLayout = null;
    private LinearLayout exSdcardLayout = null;
    private LinearLayout evernoteSyncLayout = null;
    private LinearLayout languageLayout = null;

    /**
     * One label per online service, indexed in the same order as syncTypes; onResume writes into
     * it by that index.
     */
    private TextView[] accountTexts = new TextView[3];
    private TextView evernoteSyncAccountText = null;
    
    private LinearLayout brOptionLayout = null;
    private LinearLayout syncOptionLayout = null;
    private Switch brOptionSwitch = null;
    private Switch syncOptionSwitch = null;
    
    private TextView helpText = null;
    private TextView feedbackText = null;
    private TextView termsText = null;
    private TextView policyText = null;

    private SyncType[] syncTypes = SyncType.values();
    private SharedPreferences preferences;
    private SyncManager syncManager;
    private String loginRequiredMessage;
    private ToastCache activityHelper;
    private NetworkInfoReceiver networkReceiver;
    private NetworkChecker networkChecker;

    private ImageView backImage = null;
    private RelativeLayout backLayout = null;
    /**
     * Set only through setResultChanged, and read by the back key handling to decide whether the
     * caller receives RESULT_OK.
     */
    private boolean resultChanged = false;
    private TextView titleText;
    
    private IabHelper iabHelper = null;
    private TStoreIAPManager tstoreManager = null;
    private TextView selectedLanguageText;

    private boolean enabled = true;

    private LanguageManager languageManager = null;

    /**
     * These listeners are built in field initializers with this, before onCreate runs, so they
     * exist by the time the views are bound to them.
     */
    private View.OnClickListener backClickListener = new SettingDoneListener(this);
    private View.OnClickListener menuClickListener = new SettingClickListener(this); 
    private CompoundButton.OnCheckedChangeListener checkedListener = new SettingCheckedListener(this);
    private NetworkStateCallback networkListener = new SyncCancelChecker(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getSharedPreferences("SETTING_PREFERENCE", 0);
        languageManager = LanguageManager.getInstance(this);

        // Set about text with version information
        try {
            // The version name comes from the installed package; if the lookup fails, a fixed
            // version string is shown instead.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.about_diotenote)).setText(String.format(getString(R.string.about_dionote), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.about_diotenote)).setText(String.format(getString(R.string.about_dionote), "0.8.54786"));
        }
        
        // Set Backup & Restore buttons
        evernoteBrLayout = (LinearLayout)findViewById(R.id.st_layout_br_evernote);
        evernoteBrLayout.setOnClickListener(menuClickListener);
        googleBrLayout = (LinearLayout)findViewById(R.id.st_layout_br_google);
        googleBrLayout.setOnClickListener(menuClickListener);
        // The Google row keeps its listener but is dimmed and disabled, so it does not deliver
        // clicks.
        googleBrLayout.setAlpha(0.5f);
        googleBrLayout.setEnabled(false);
        dropboxBrLayout = (LinearLayout)findViewById(R.id.st_layout_br_dropbox);
        dropboxBrLayout.setOnClickListener(menuClickListener);
        sdcardLayout = (LinearLayout)findViewById(R.id.st_layout_to_sdcard);
        sdcardLayout.setOnClickListener(menuClickListener);
        exSdcardLayout = (LinearLayout)findViewById(R.id.st_layout_to_ex_sdcard);
        exSdcardLayout.setOnClickListener(menuClickListener);
        // The external SD row is usable only when an external storage path is found; otherwise it
        // is dimmed and disabled like the Google row.
        if (DioNotePlusApp.findExternalSdPath() == null) {
            exSdcardLayout.setAlpha(0.5f);
            exSdcardLayout.setEnabled(false);
        } else {
            exSdcardLayout.setAlpha(1f);
            exSdcardLayout.setEnabled(true);
        }
        accountTexts[0] = (TextView)findViewById(R.id.st_tv_br_account_evernote);
        accountTexts[1] = (TextView)findViewById(R.id.st_tv_br_account_google);
        accountTexts[2] = (TextView)findViewById(R.id.st_tv_br_account_dropbox);
        
        brOptionLayout = (LinearLayout)findViewById(R.id.st_layout_br_option);
        brOptionLayout.setOnClickListener(menuClickListener);
        brOptionSwitch = (Switch)findViewById(R.id.st_sw_br_option);
        // The stored flag means mobile data is allowed, and the switch shows the inverse. A switch
        // that is on means Wi-Fi only, as checkNetworkAllowed enforces, and with no stored value
        // the switch starts on.
        boolean useClickSetting = preferences.getBoolean("SETTING_USE_3G4G", false);
        brOptionSwitch.setChecked(!useClickSetting);
        brOptionSwitch.setOnCheckedChangeListener(checkedListener);
        
        evernoteSyncLayout = (LinearLayout)findViewById(R.id.st_layout_sync_evernote);
        evernoteSyncLayout.setOnClickListener(menuClickListener);
        evernoteSyncAccountText = (TextView)findViewById(R.id.st_tv_sync_account_evernote);
        
        syncOptionLayout = (LinearLayout)findViewById(R.id.st_layout_sync_option);
        syncOptionLayout.setOnClickListener(menuClickListener);
        syncOptionSwitch = (Switch)findViewById(R.id.st_sw_sync_option);
        // Same inverse mapping for the sync switch, under its own key, so backup and sync can be
        // allowed on mobile data separately.
        useClickSetting = preferences.getBoolean("SETTING_USE_3G4G_FOR_SYNC", false);
        syncOptionSwitch.setChecked(!useClickSetting);
        syncOptionSwitch.setOnCheckedChangeListener(checkedListener);
        
        helpText = (TextView) findViewById(R.id.st_tv_help);
        helpText.setOnClickListener(menuClickListener);
        feedbackText = (TextView) findViewById(R.id.st_tv_feedback);
        feedbackText.setOnClickListener(menuClickListener);
        termsText = (TextView) findViewById(R.id.st_tv_terms);
        termsText.setOnClickListener(menuClickListener);
        policyText = (TextView) findViewById(R.id.st_tv_policy);
        policyText.setOnClickListener(menuClickListener);
		
		backLayout = (RelativeLayout) findViewById(R.id.ab_title_back_layout);
		backLayout.setOnClickListener(backClickListener);
		backImage = (ImageView) findViewById(R.id.ab_back);
		backImage.setVisibility(ImageView.VISIBLE);
		titleText = (TextView) findViewById(R.id.ab_title);
		
        languageLayout = (LinearLayout)findViewById(R.id.st_layout_br_select_language);
        languageLayout.setOnClickListener(menuClickListener);
        selectedLanguageText = (TextView)findViewById(R.id.text_selected_language);
        selectedLanguageText.setText(languageManager.getDisplayName());

        loginRequiredMessage = getResources().getString(R.string.need_log_in);
        activityHelper = new ToastCache(this);
        networkChecker = new NetworkChecker(this);
        
        // The receiver is created once here, but it is registered only in onResume and
        // unregistered in onPause.
        networkReceiver = new NetworkInfoReceiver(networkListener);
    }
    
    @Override
    protected void onResume() {
        LaunchActivity.saveStartActivity(this, 2);
        
        if(titleText != null)
        	titleText.setText(R.string.setting);
        
        // Memo sync state for Evernote lives in its own store. MEMO_SYNC_SETTING, read here,
        // decides whether the loop below may overwrite MEMO_SYNC_LOGINED with the backup login
        // state.
        SharedPreferences memoSync_preferences = getSharedPreferences(SyncType.Evernote.toString()+"MEMO_SYNC_PREFERENCE", 0);
        SharedPreferences.Editor memoSyncEditor = memoSync_preferences.edit();
        boolean enableMemoSettings = memoSync_preferences.getBoolean("MEMO_SYNC_SETTING", false);
        
        // For each online service, the label shows the stored account id when SYNC_LOGINED is set,
        // or the login-required message otherwise; SDCard and SDCard_ex have no account and are
        // skipped. For Evernote, unless MEMO_SYNC_SETTING was set, the same state is copied into
        // MEMO_SYNC_LOGINED and committed at once.
        for(int index=0; index<syncTypes.length; index++) {
            if(syncTypes[index] != SyncType.SDCard && syncTypes[index] != SyncType.SDCard_ex) {
                SharedPreferences preferences = getSharedPreferences(syncTypes[index].toString()+"SYNC_PREFERENCE", 0);

                if(preferences.getBoolean("SYNC_LOGINED", false)) {
                    accountTexts[index].setText(preferences.getString("SYNC_PREF_ID", loginRequiredMessage));
                    
                    if(syncTypes[index] == SyncType.Evernote && !enableMemoSettings) {
                        evernoteSyncAccountText.setText(preferences.getString("SYNC_PREF_ID", loginRequiredMessage));
                        memoSyncEditor.putBoolean("MEMO_SYNC_LOGINED", true);
                        memoSyncEditor.commit();
                    }
                }
                else {
                    accountTexts[index].setText(loginRequiredMessage);

                    if(syncTypes[index] == SyncType.Evernote && !enableMemoSettings) {
                        evernoteSyncAccountText.setText(loginRequiredMessage);
                        memoSyncEditor.putBoolean("MEMO_SYNC_LOGINED", false);
                        memoSyncEditor.commit();
                    }
                }
            }
        }
        
        // The first syncTypes entry's store is treated here as the Evernote backup store, and
        // accountTexts[0] as its label.
        SharedPreferences evr_sync_preferences = getSharedPreferences(syncTypes[0].toString()+"SYNC_PREFERENCE", 0);
        SharedPreferences.Editor evernoteEditor = evr_sync_preferences.edit();
        
        // Reverse direction: the memo login state sets the sync label and, unless SYNC_SETTING was
        // set, is written back as SYNC_LOGINED. Example: memo logged in, backup logged out and
        // MEMO_SYNC_SETTING false; the loop has already stored MEMO_SYNC_LOGINED false, so both
        // labels show the login-required message.
        if(memoSync_preferences.getBoolean("MEMO_SYNC_LOGINED", false)) {
            evernoteSyncAccountText.setText(memoSync_preferences.getString("MEMO_SYNC_PREF_ID", loginRequiredMessage));
            
            if(!evr_sync_preferences.getBoolean("SYNC_SETTING", false)) {
                evernoteEditor.putBoolean("SYNC_LOGINED", true);
                accountTexts[0].setText(memoSync_preferences.getString("MEMO_SYNC_PREF_ID", loginRequiredMessage));
            }
        }
        else {
            evernoteSyncAccountText.setText(loginRequiredMessage);
            
            if(!evr_sync_preferences.getBoolean("SYNC_SETTING", false)) {
                accountTexts[0].setText(loginRequiredMessage);
                evernoteEditor.putBoolean("SYNC_LOGINED", false);
            }
        }
        
        // Both one-shot flags are cleared on every resume, so the direction chosen above applies
        // to a single resume. The pending SYNC_LOGINED change is committed together with the
        // cleared SYNC_SETTING.
        memoSyncEditor.putBoolean("MEMO_SYNC_SETTING", false);
        memoSyncEditor.commit();
        
        evernoteEditor.putBoolean("SYNC_SETTING", false);
        evernoteEditor.commit();
        
        // super.onResume runs only after the preference reconciliation; the connectivity receiver
        // is then registered while the screen is in the foreground.
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is not registered twice when
        // the screen resumes again.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy() {
        // Releases the billing helpers if they were created, and nulls them so later checks see no
        // helper.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        
        if(tstoreManager != null)
        {
        	tstoreManager.closeIapPlusin();
        	tstoreManager = null;
        }
        
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is acted on at ACTION_UP only; its down event and every other key go to the
        // default dispatch. On back up, RESULT_OK is set only if resultChanged, otherwise the
        // default canceled result stays, and the event is reported as handled.
        boolean handled = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (resultChanged) {
                        Setting.this.setResult(RESULT_OK);
                    }
                    finish();
                    break;
                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item finishes without setting a result, unlike the back key, and the
        // item is still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first chance at every result. Only results it does not
        // consume, or every result when there is no helper, reach the language refresh.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            switch (requestCode) {
                case LANGUAGE_REQUEST_CODE:
                    selectedLanguageText.setText(languageManager.getDisplayName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns whether a backup (isBr true) or a sync may use the current connection, and shows a
     * toast whenever it refuses. Example: on a mobile connection with the matching flag false, the
     * type is not TYPE_WIFI, so the Wi-Fi notice is shown and false is returned; with the flag
     * true, any connected type passes. With no checker, connectType stays 0 and passes only when
     * the flag allows mobile data.
     */
    public static boolean checkNetworkAllowed(Setting activity, boolean isBr) {
        int connectType = 0;
        if(activity.networkChecker != null && activity.networkChecker.isNetworkConnected())
            connectType = activity.networkChecker.getNetworkType();
        else {
            // Only a checker that reports no connection gives the internet error, and the flag
            // check below is then skipped.
            if(activity.networkChecker != null && !activity.networkChecker.isNetworkConnected()) {
                Toast.makeText(activity, R.string.sync_internet_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        SharedPreferences preferences = activity.getSharedPreferences("SETTING_PREFERENCE", 0);
        boolean use3G4G = isBr ? preferences.getBoolean("SETTING_USE_3G4G", false) :
            preferences.getBoolean("SETTING_USE_3G4G_FOR_SYNC", false);

        if(!use3G4G && connectType != ConnectivityManager.TYPE_WIFI) {
            Toast.makeText(activity, R.string.sync_wifi_off_notify, Toast.LENGTH_SHORT).show();
        }
        else
            return true;

        return false;
    }

    /**
     * These static accessors expose private fields to code outside this class that holds a Setting
     * reference.
     */
    public static LinearLayout getGoogleBrLayout(Setting activity) {
        return activity.googleBrLayout;
    }

    public static LinearLayout getEvernoteBrLayout(Setting activity) {
        return activity.evernoteBrLayout;
    }

    public static LinearLayout getDropboxBrLayout(Setting activity) {
        return activity.dropboxBrLayout;
    }

    public static LinearLayout getSdcardLayout(Setting activity) {
        return activity.sdcardLayout;
    }

    public static LinearLayout getExSdcardLayout(Setting activity) {
        return activity.exSdcardLayout;
    }

    public static LinearLayout getEvernoteSyncLayout(Setting activity) {
        return activity.evernoteSyncLayout;
    }

    public static LinearLayout getLanguageLayout(Setting activity) {
        return activity.languageLayout;
    }

    public static LinearLayout getBrOptionLayout(Setting activity) {
        return activity.brOptionLayout;
    }

    public static LinearLayout getSyncOptionLayout(Setting activity) {
        return activity.syncOptionLayout;
    }

    public static Switch getBrOptionSwitch(Setting activity) {
        return activity.brOptionSwitch;
    }

    public static Switch getSyncOptionSwitch(Setting activity) {
        return activity.syncOptionSwitch;
    }

    public static TextView getHelpText(Setting activity) {
        return activity.helpText;
    }

    public static TextView getFeedbackText(Setting activity) {
        return activity.feedbackText;
    }

    public static TextView getTermsText(Setting activity) {
        return activity.termsText;
    }
    
    public static TextView getPolicyText(Setting activity) {
        return activity.policyText;
    }
    
    public static SyncManager getSyncManager(Setting activity) {
        return activity.syncManager;
    }
    
    public static ToastCache getActivityHelper(Setting activity) {
        return activity.activityHelper;
    }

    public static NetworkChecker getNetworkChecker(Setting activity) {
        return activity.networkChecker;
    }

    public static boolean isResultChanged(Setting activity) {
        return activity.resultChanged;
    }
    
    /**
     * Only ever sets the flag to true and nothing here clears it, so once it is set, every later
     * back press returns RESULT_OK.
     */
    public static void setResultChanged(Setting activity) {
        activity.resultChanged = true;
    }
}
