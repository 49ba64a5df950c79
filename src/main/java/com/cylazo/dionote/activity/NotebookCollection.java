/*
 * Main notebook screen: it shows notebooks as large covers or as a small list with a sliding memo
 * panel, or shows every memo in one grid, and it handles creating, renaming, re-covering,
 * importing and backing up notebooks. onCreate builds the views, queues startup work on
 * messageHandler and sets up network, analytics and terms handling. loadNotebooks then creates
 * NotebookManager, fills the large, small and memo adapters from its cursors, and applies the view
 * mode saved in preferences. viewMode, currentNotebookId and the visibility of memoGridWrap
 * together decide which adapter is live and what back, the menu and activity results do. The many
 * static accessors let the separate listener, handler and task classes read and change this same
 * state, so those classes and the methods here must agree on it. Dialogs are managed through
 * showDialog ids, and results from camera, picker, crop, memo editor, template chooser and
 * settings return through onActivityResult request codes.
 */
package com.cylazo.dionote.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.gstore.IabHelper.OnIabPurchaseFinishedListener;
import com.cylazo.dionote.iap.tstore.TStoreIAPManager;
import com.cylazo.dionote.util.NetworkInfoReceiver;
import com.cylazo.dionote.util.Utils;
import com.cylazo.dionote.util.sync.SyncManager;
import com.cylazo.dionote.util.sync.SyncManager.SyncCallback;
import com.cylazo.dionote.util.sync.SyncProgressDlg;
import com.cylazo.dionote.util.sync.SyncType;
import com.cylazo.dionote.util.sync.TermsOfUseDlg;
import com.skplanet.dodo.IapPlugin.RequestCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.AnalyticsTracker;
import unnamed.SlideAnimationListener;
import unnamed.NotebookListHandler;
import unnamed.NotebookCollectionHandler;
import unnamed.BackupRestoreHandler;
import unnamed.NotebookSyncCallback;
import unnamed.NotebookNetworkListener;
import unnamed.NotebookNameFilter;
import unnamed.ViewModeClickListener;
import unnamed.SideBarToggleListener;
import unnamed.DropDownClickListener;
import unnamed.LargeViewClickListener;
import unnamed.SwipeGestureListener;
import unnamed.NotebookSyncCancelListener;
import unnamed.PurchaseFinishedListener2;
import unnamed.IapResponseCallback;
import unnamed.TermsAgreeClickListener;
import unnamed.FinishClickListener;
import unnamed.GestureTouchListener;
import unnamed.ListTouchListener;
import unnamed.ItemPositionClickListener;
import unnamed.DeleteNotebookOkListener;
import unnamed.NotebookDialogShowListener;
import unnamed.NotebookItemClickListener;
import unnamed.RenameTitleClearListener;
import unnamed.RenameNotebookOkListener;
import unnamed.RenameDialogShowListener;
import unnamed.TitleTextWatcher;
import unnamed.ClearInputClickListener;
import unnamed.CreateNotebookOkListener;
import unnamed.CreateDialogShowListener;
import unnamed.CreateTitleTextWatcher;
import unnamed.SortOrderListener;
import unnamed.CloseDialogListener;
import unnamed.NoteLongClickListener;
import unnamed.ClearTextListener;
import unnamed.CancelDialogListener;
import unnamed.DialogShowListener;
import unnamed.ShortcutTitleWatcher;
import unnamed.NotebookMenuClickListener;
import unnamed.OptionClickListener;
import unnamed.MemoMenuClickListener;
import unnamed.MemoLoadClickListener;
import unnamed.DismissDialogListener;
import unnamed.SyncBackupClickListener;
import unnamed.NotebookOverflowClickListener;
import unnamed.ConfirmActionListener;
import unnamed.IgnoreDialogListener;
import unnamed.ConfirmYesListener;
import unnamed.ConfirmNoListener;
import unnamed.ShareListener;
import unnamed.NoActionDialogListener;
import unnamed.UpdateNoteTitleTask;
import unnamed.SaveMemoTask;
import unnamed.BackupRestoreTask;
import unnamed.ZipFileFilter;
import unnamed.NotebookShelfCallback;
import unnamed.MemoDataFileFilter;
import unnamed.ShareNotebookTask;
import unnamed.MemoGridClickListener;
import unnamed.NotebookItemLongClickListener;
import unnamed.NotebookScrollListener;
import unnamed.ItemChangeCallback;
import unnamed.NotebookViewType;
import unnamed.AbstractThumbnailAdapter;
import unnamed.MemoGalleryAdapter;
import unnamed.NoteListAdapter;
import unnamed.MemoGridAdapter;
import unnamed.NotebookListAdapter;
import unnamed.MemoItem;
import unnamed.MemoType;
import unnamed.NotebookInfo;
import unnamed.InkSearchUtils;
import unnamed.CharLimitFilter;
import unnamed.MemoRecordStore;
import unnamed.NetworkStateCallback;
import unnamed.NetworkChecker;
import unnamed.NotebookManager;
import unnamed.DioNoteRecordStore;
import unnamed.ColumnIndexes;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.NotebookXml;
import unnamed.FileUtils;
import unnamed.ToastCache;
import unnamed.ZipUtils;

public class NotebookCollection extends MonitoredActivity {
	
    /**
     * Cover texture drawables in index order, texture01 to texture06, six entries. Public and
     * static, so any class can read a texture by index without an instance of this activity.
     */
    public static final Integer[] textureResIds = new Integer[]{
        R.drawable.texture01,
        R.drawable.texture02,
        R.drawable.texture03,
        R.drawable.texture04,
        R.drawable.texture05,
        R.drawable.texture06
    };
    
    /**
     * Sort type handed to every NotebookManager query. It starts at 4 and is overwritten by
     * loadSortSettings from the saved sort dialog index through Utils.transformSortIdxToSortType.
     * updateAdapters and refreshNotebookList compare the adapters' stored position with it to
     * decide whether to requery.
     */
    private int sortType = 4;
    /**
     * Id of the notebook whose memos the memo panel shows. It starts at 0 in every new instance
     * and is set by selectNotebookAt, the 4118 result and onRestoreInstanceState. openSearch
     * passes it on while the panel is open.
     */
    private int currentNotebookId;
    /**
     * Adapter position of the notebook whose cover is being changed. The 4114 and 4117 results
     * read the item id at this position, and it is saved in instance state so it survives
     * recreation while the camera, crop or template activity runs.
     */
    private int notebookPosition;
    private int listSelectedIndex;
    private int lastPosition = 0;
    
    /**
     * Large-mode position whose memos are open, or -1 for none. setViewMode(NOTEBOOK_LARGE) resets
     * it to -1, onSaveInstanceState stores it as view_position, and openSettings reads that row's
     * title.
     */
    public int selectedLargePosition = -1;
    
    /**
     * Index checked in the sort dialog (8196). loadSortSettings reloads it from
     * SORT_DLG_SELECTED_IDX, and sortType is derived from it.
     */
    private int sortDialogIndex = 0;
    
    /**
     * Current display mode, changed only through setViewMode. It is null until loadNotebooks runs,
     * so every equality test against it fails before then and those methods take their fallback
     * branch.
     */
    private NotebookViewType viewMode;
    /**
     * File URI of the image to crop: the camera output temp.jpg, or the copy made from a picked
     * image. It is saved across recreation, and its file is deleted in the 4114 result.
     */
    private Uri insertImageUri;
    /**
     * Where the crop activity writes temp_crop.jpg; null when no crop is pending. The 4114 result
     * decodes it, deletes the file and sets this back to null.
     */
    private Uri cropImageUri = null;
    /**
     * Title of the open notebook captured by openSettings. The 4118 result looks the notebook up
     * again by this title; the empty string means nothing was captured.
     */
    private String selectedNotebookTitle = "";
    /**
     * Path of a notebook file handed in by the launching intent. Dialog 8210 shows its file name
     * without .dionotebook.
     */
    private String externalFilePath = null;
    
    /**
     * True when first launch finds the notebooks folder already present. Then the preload import
     * is skipped, and if the terms were already agreed onCreate posts message 12309 after 1100 ms.
     */
    public boolean hasDataDirectory = false;
    /**
     * Set while a memo editor launch is in flight. Each failure path in openCreateMemo and both
     * the OK and cancelled 4115 results clear it again.
     */
    private boolean isMemoCreating = false;
    /**
     * True from a first launch until clearNewInstall; while true, loadNotebooks skips repairing
     * the default notebook.
     */
    private boolean isNewInstall = false;
    private boolean openedFromOutside = false;
    /**
     * First press of the double-press exit; set in onBackPressed and cleared through
     * resetBackPressed.
     */
    private boolean backPressedOnce = false;
    /**
     * True when Utils.isFirstExcute reported a first execution during onCreate; other classes read
     * it through the static isFirstRun accessor.
     */
    private boolean isFirstRun = false;
    /**
     * When false, launchIapPurchase shows the unavailable toast instead of starting a purchase. It
     * starts true.
     */
    private boolean iapAvailable = true;
    
    /**
     * Sync targets listed in dialog 8202, reloaded from Utils.getConnectedSyncType each time that
     * dialog is built and readable through getSyncTypes.
     */
    private ArrayList syncTypes;
    
    /**
     * Loading image over the lists. It is hidden when launched with isExNoteBook and after a
     * restore, it is the only view given a context menu, and its drawable is cleared in onDestroy.
     */
    private ImageView loadingImage;
    /**
     * Overlay image. While it is visible, the next touch or back key release only hides it; see
     * dispatchTouchEvent and dispatchKeyEvent.
     */
    private ImageView alphaBlendingView = null;
    private ImageView viewModeButton = null;
    private ImageView createMemoButton = null;
    private ImageView moreButton = null;
    private ImageView backButton = null;
    /**
     * Slide-in and slide-out for the memo panel, loaded in onCreate. Only the slide-in gets
     * slideAnimationListener.
     */
    private Animation slideLeftAnimation = null;
    private Animation slideRightAnimation = null;
    /**
     * Fade from alpha 1 to 0, created once with the instance.
     */
    private final Animation fadeOutAnimation = new AlphaAnimation(1, 0);
    
    /**
     * Memo table access from MemoRecordStore.getInstance. queryMemoSummaries is called here with a
     * selection string or null and a second argument of 1 or 6.
     */
    private MemoRecordStore memoDatabase;

    /**
     * Source of the toasts shown here, either by resource id or by text.
     */
    private ToastCache messageToaster;
    private InputMethodManager inputMethodManager = null;
    private NetworkChecker dataLoader;
    /**
     * Connectivity receiver reporting to networkEventListener. It is registered in onResume and
     * unregistered in onPause, so it only listens while the screen is in front, and the two calls
     * must stay paired.
     */
    private NetworkInfoReceiver networkReceiver;
    
    private SyncManager syncManager;
    private Handler syncHandler;
    /**
     * Progress dialog and handler for sync, set and read only through the static accessors.
     */
    private SyncProgressDlg syncProgressDialog;
    /**
     * Terms of use dialog created in onCreate when no agreement is stored; onDestroy dismisses it
     * if it is still showing so its window is not left attached to a destroyed activity.
     */
    private TermsOfUseDlg termsDialog;
    
    /**
     * Labels of the large overflow popup (add, align, search, settings) and items of the small one
     * (search, settings), all wired to overflowItemClickListener by createOverflowMenus.
     */
    private TextView addLabel;
    private TextView alignLabel;
    private TextView searchLabel;
    private TextView settingLabel;
    private TextView searchItem;
    private TextView settingItem;
    private TextView titleText = null;
    private TextView gridTitle;
    private TextView memoCountText;
    
    /**
     * Overflow popups built by createOverflowMenus. They are null before that call, so every
     * dismiss check here tests for null first.
     */
    private PopupWindow largeOverflowMenu = null;
    private PopupWindow smallOverflowMenu = null;
    
    private NotebookManager notebookManager;

    /**
     * One shared layout params object for memoGridWrap, MATCH_PARENT both ways. setViewMode
     * changes its left margin per mode and sets it on the wrapper again.
     */
    private RelativeLayout.LayoutParams memoLayoutParams = null;
    private RelativeLayout largeNoteLayout;
    private RelativeLayout smallNoteLayout;
    private LinearLayout memoListLayout;
    private LinearLayout memoGridWrap;
    private RelativeLayout gridTitleLayout;
    private RelativeLayout titleBackLayout = null;
    private LinearLayout titleLayout = null;
    
    private ListView largeNoteList;
    private ListView smallNoteList;
    private GridView memoGrid;
    
    /**
     * largeAdapter is always a NoteListAdapter and smallAdapter a NotebookListAdapter; code here
     * casts them to those types. memoAdapter is the MemoGridAdapter on memoGrid and is replaced
     * when the view mode changes.
     */
    private AbstractThumbnailAdapter largeAdapter;
    private AbstractThumbnailAdapter smallAdapter = null;
    private AbstractThumbnailAdapter memoAdapter;

    /**
     * Created in loadNotebooks from gestureListener; other classes read it through
     * getGestureDetector.
     */
    private GestureDetector gestureDetector;
    
    /**
     * Billing helper. Every activity result goes to it first, and onDestroy disposes it and sets
     * it to null.
     */
    private IabHelper iabHelper;
    private TStoreIAPManager tStoreIapManager = null;
    
    /**
     * Exit warning toast built once in onCreate, so repeated back presses reuse the same toast.
     */
    private Toast exitToast;
    /**
     * Display density read at the end of onCreate. createOverflowMenus multiplies dp sizes by it,
     * so a value of 0 would give zero-sized popups.
     */
    private float screenDensity = 0;

    // Accessors for the listeners and tasks that work on this activity
    public static int getSortDialogIndex(NotebookCollection collection) {
        return collection.sortDialogIndex;
    }
    
    public static void setSortDialogIndex(NotebookCollection collection, int index) {
        collection.sortDialogIndex = index;
    }
    
    public static void setSortType(NotebookCollection collection, int sortType) {
        collection.sortType = sortType;
    }
    
    public static ImageView getLoadingImage(NotebookCollection collection) {
        return collection.loadingImage;
    }
    
    public static ImageView getAlphaBlendingView(NotebookCollection collection) {
        return collection.alphaBlendingView;
    }
    
    public static LinearLayout getMemoListLayout(NotebookCollection collection) {
        return collection.memoListLayout;
    }
    
    public static void setCurrentNotebookId(NotebookCollection collection, int notebookId) {
        collection.currentNotebookId = notebookId;
    }
    
    public static int getCurrentNotebookId(NotebookCollection collection) {
        return collection.currentNotebookId;
    }
    
    public static GridView getMemoGrid(NotebookCollection collection) {
        return collection.memoGrid;
    }
    
    public static AbstractThumbnailAdapter getMemoAdapter(NotebookCollection collection) {
        return collection.memoAdapter;
    }
    
    public static void setMemoAdapter(NotebookCollection collection, AbstractThumbnailAdapter adapter) {
        collection.memoAdapter = adapter;
    }
    
    public static MemoRecordStore getMemoDatabase(NotebookCollection collection) {
        return collection.memoDatabase;
    }
    
    public static NotebookManager getNotebookManager(NotebookCollection collection) {
        return collection.notebookManager;
    }
    
    public static ToastCache getMessageToaster(NotebookCollection collection) {
        return collection.messageToaster;
    }
    
    public static void setNotebookPosition(NotebookCollection collection, int position) {
        collection.notebookPosition = position;
    }
    
    public static NotebookViewType getViewMode(NotebookCollection collection) {
        return collection.viewMode;
    }
    
    public static int getListSelectedIndex(NotebookCollection collection) {
        return collection.listSelectedIndex;
    }
    
    public static void setListSelectedIndex(NotebookCollection collection, int index) {
        collection.listSelectedIndex = index;
    }
    
    public static Handler getSyncHandler(NotebookCollection collection) {
        return collection.syncHandler;
    }
    
    public static void setSyncHandler(NotebookCollection collection, Handler handler) {
        collection.syncHandler = handler;
    }
    
    public static SyncProgressDlg getSyncProgressDialog(NotebookCollection collection) {
        return collection.syncProgressDialog;
    }
    
    public static void setSyncProgressDialog(NotebookCollection collection, SyncProgressDlg dialog) {
        collection.syncProgressDialog = dialog;
    }
    
    public static TermsOfUseDlg getTermsDialog(NotebookCollection collection) {
        return collection.termsDialog;
    }
    
    public static void setSyncTypes(NotebookCollection collection, ArrayList syncTypes) {
        collection.syncTypes = syncTypes;
    }
    
    public static ArrayList getSyncTypes(NotebookCollection collection) {
        return collection.syncTypes;
    }
    
    public static SyncManager getSyncManager(NotebookCollection collection) {
        return collection.syncManager;
    }
    
    public static void setSyncManager(NotebookCollection collection, SyncManager syncManager) {
        collection.syncManager = syncManager;
    }
    
    public static NetworkChecker getDataLoader(NotebookCollection collection) {
        return collection.dataLoader;
    }
    
    public static boolean isFirstRun(NotebookCollection collection) {
        return collection.isFirstRun;
    }
    
    public static void setLastPosition(NotebookCollection collection, int position) {
        collection.lastPosition = position;
    }
    
    public static PopupWindow getSmallOverflowMenu(NotebookCollection collection) {
        return collection.smallOverflowMenu;
    }
    
    public static PopupWindow getLargeOverflowMenu(NotebookCollection collection) {
        return collection.largeOverflowMenu;
    }
    
    public static TextView getAddLabel(NotebookCollection collection) {
        return collection.addLabel;
    }
    
    public static TextView getAlignLabel(NotebookCollection collection) {
        return collection.alignLabel;
    }
    
    public static TextView getSearchLabel(NotebookCollection collection) {
        return collection.searchLabel;
    }
    
    public static TextView getSettingLabel(NotebookCollection collection) {
        return collection.settingLabel;
    }
    
    public static TextView getSearchItem(NotebookCollection collection) {
        return collection.searchItem;
    }
    
    public static TextView getSettingItem(NotebookCollection collection) {
        return collection.settingItem;
    }
    
    public static InputMethodManager getInputMethodManager(NotebookCollection collection) {
        return collection.inputMethodManager;
    }
    
    public static ListView getLargeNoteList(NotebookCollection collection) {
        return collection.largeNoteList;
    }
    
    public static AbstractThumbnailAdapter getLargeAdapter(NotebookCollection collection) {
        return collection.largeAdapter;
    }
    
    public static RelativeLayout getSmallNoteLayout(NotebookCollection collection) {
        return collection.smallNoteLayout;
    }
    
    public static LinearLayout getMemoGridWrap(NotebookCollection collection) {
        return collection.memoGridWrap;
    }
    
    public static TextView getGridTitle(NotebookCollection collection) {
        return collection.gridTitle;
    }
    
    public static TextView getMemoCountText(NotebookCollection collection) {
        return collection.memoCountText;
    }
    
    public static RelativeLayout getGridTitleLayout(NotebookCollection collection) {
        return collection.gridTitleLayout;
    }
    
    public static ListView getSmallNoteList(NotebookCollection collection) {
        return collection.smallNoteList;
    }
    
    public static GestureDetector getGestureDetector(NotebookCollection collection) {
        return collection.gestureDetector;
    }
    
    public static RelativeLayout.LayoutParams getMemoLayoutParams(NotebookCollection collection) {
        return collection.memoLayoutParams;
    }
    
    public static AbstractThumbnailAdapter getSmallAdapter(NotebookCollection collection) {
        return collection.smallAdapter;
    }
    
    public static TextView getTitleText(NotebookCollection collection) {
        return collection.titleText;
    }
    
    public static ImageView getViewModeButton(NotebookCollection collection) {
        return collection.viewModeButton;
    }
    
    public static ImageView getBackButton(NotebookCollection collection) {
        return collection.backButton;
    }
    
    public static RelativeLayout getTitleBackLayout(NotebookCollection collection) {
        return collection.titleBackLayout;
    }
    
    public static void clearNewInstall(NotebookCollection collection) {
        collection.isNewInstall = false;
    }
    
    public static IabHelper getIabHelper(NotebookCollection collection) {
        return collection.iabHelper;
    }
    
    public static String getExternalFilePath(NotebookCollection collection) {
        return collection.externalFilePath;
    }
    
    public static void resetBackPressed(NotebookCollection collection) {
        collection.backPressedOnce = false;
    }

    /**
     * A tap on a large-mode row opens that notebook, as a tap on its cover does.
     */
    public static void selectItemAt(NotebookCollection collection, int position) {
        collection.notebookItemCallback.onItemRemoved(position);
    }

    /**
     * Builds the screen and queues startup work. When external storage is not mounted it toasts
     * and finishes before any view or field is set; onDestroy still runs and null-checks every
     * field it touches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // External storage must be mounted prior to actual usage.
        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(this, R.string.not_excute_disable_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Stores the installed versionCode under VERSION when it is higher than the saved one (0
        // when absent), so the stored value only grows. Any lookup failure is logged and startup
        // continues.
        SharedPreferences prefs = getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVerionCode = packageInfo.versionCode;
            int saveVerionCode = prefs.getInt("VERSION", 0);
            
            if (saveVerionCode < currentVerionCode) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("VERSION", currentVerionCode);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        messageToaster = new ToastCache(this);
        
        // Memo store obtained before the layout so the grid adapter set up in loadNotebooks can
        // query it.
        memoDatabase = MemoRecordStore.getInstance(this);
        
        // set UI
        setContentView(R.layout.activity_notebook_collection);
        titleText = (TextView) findViewById(R.id.ab_title);
        viewModeButton = (ImageView) findViewById(R.id.ab_btn_view_mode);
        createMemoButton = (ImageView) findViewById(R.id.ab_btn_create_memo);
        titleLayout = (LinearLayout) findViewById(R.id.ab_title_layout);
        moreButton = (ImageView) findViewById(R.id.ab_btn_more);
        backButton = (ImageView) findViewById(R.id.ab_back);
        
        // Runs before any mode sets backButton visibility, so the margin follows the layout's
        // initial back button state.
        updateTitleLayoutMargin();
        
        titleBackLayout = (RelativeLayout) findViewById(R.id.ab_title_back_layout);
        
        titleText.setText(R.string.app_name);
        
        viewModeButton.setVisibility(View.VISIBLE);
        createMemoButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        
        // The view mode, create memo, more and title back controls share listener fields that
        // exist already, because field initializers run when the instance is constructed.
        viewModeButton.setOnClickListener(viewModeClickListener);
        createMemoButton.setOnClickListener(createMemoClickListener);
        moreButton.setOnClickListener(moreClickListener);
        titleBackLayout.setOnClickListener(backClickListener);
        
        // Treat the device as having no permanent menu key
        try {
            // Overwrites ViewConfiguration's private sHasPermanentMenuKey by reflection so
            // hasPermanentMenuKey reports false for the process. If the field is absent,
            // getDeclaredField throws and the catch only logs it.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                boolean hasPermanentMenu = false;
                menuKeyField.setBoolean(config, hasPermanentMenu);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        loadingImage = (ImageView) findViewById(R.id.nc_tv_loading);
        
        // A shared-notebook launch (isExNoteBook) hides the loading image at once; dialog 8203 is
        // shown for it further down.
        if(getIntent().getBooleanExtra("isExNoteBook", false) == true) {
        	loadingImage.setVisibility(View.GONE);
        }
        
        alphaBlendingView = (ImageView)findViewById(R.id.nc_alpha_blending_main);
        alphaBlendingView.setVisibility(View.GONE);
        
        // setting memo grid view
        memoListLayout = (LinearLayout)findViewById(R.id.lLayout_note_memo_main_list);
        // Full-size params created once; setViewMode only changes their margins afterwards.
        memoLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);


        memoGrid = (GridView) findViewById(R.id.nc_grid_memo);  
        memoGrid.setOnItemClickListener(gridItemClickListener);
        memoGrid.setOnItemLongClickListener(gridItemLongClickListener);
        memoGrid.setOnScrollListener(scrollListener);
        // Touches on the memo grid pass through GestureTouchListener, and those on the panel
        // wrapper below through ListTouchListener.
        memoGrid.setOnTouchListener(new GestureTouchListener(this));
        // The empty_notebook_layout view is shown in place of the grid while its adapter has no
        // rows.
        memoGrid.setEmptyView((RelativeLayout) findViewById(R.id.empty_notebook_layout));
        
        // small note
        smallNoteLayout = (RelativeLayout) findViewById(R.id.rLayout_small_note_list);
        smallNoteList = (ListView) findViewById(R.id.nc_list_notebook);
        
        // Loaded from the application context; the slide-in's listener reacts when the panel
        // finishes appearing.
        slideLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        slideLeftAnimation.setAnimationListener(slideAnimationListener);
        slideRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        
        //gallery memo view
        memoGridWrap = (LinearLayout) findViewById(R.id.nc_grid_memo_wrap);
        memoGridWrap.setOnTouchListener(new ListTouchListener(this));

        gridTitle = (TextView) findViewById(R.id.title_memo_gridview);
        memoCountText = (TextView) findViewById(R.id.title_memo_count);
        gridTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_memo_gridview);

        // Short toast with exit_warning, shown on the first back press of the double-press exit.
        exitToast = Toast.makeText(this, R.string.exit_warning, Toast.LENGTH_SHORT);

        // Replaces the app-wide analytics tracker on every onCreate; below, the first-launch
        // branch calls onFirstLaunch on it and the other branch onLaunch.
        DioNotePlusApp.analytics = new AnalyticsTracker(this, "YOUR_APP_ID", "YOUR_APP_KEY", (byte) 0);
        
        // First launch: reuse an existing notebooks folder or import the preloaded notebooks
        if (Utils.isFirstExcute(getApplicationContext())) {
            // Both isFirstRun and isNewInstall become true. An existing notebooks folder is kept
            // and only flagged in hasDataDirectory; otherwise startFirstRunImport(true) starts the
            // import on a background thread. Dialog 8203, the data loading progress, opens in both
            // cases.
            isFirstRun = true;
            isNewInstall = true;
            openedFromOutside = getIntent().getBooleanExtra("INTENT_FIRST_EXCUTE_FROM_OUTSIDE", false);
            File dataDir = new File(DioNotePlusApp.notebooksDir);
            if (dataDir.exists() && dataDir.isDirectory()) {
                hasDataDirectory = true;
            } else {
                startFirstRunImport(true);
            }
            DioNotePlusApp.isPurchaseSupported();
            DioNotePlusApp.analytics.onFirstLaunch();
            showDialog(8203);
        } else {
            DioNotePlusApp.isPurchaseSupported();
            DioNotePlusApp.analytics.onLaunch();
        }
        
        // mExternalFilePath may carry the path of a notebook file to import; it is only used when
        // isExNoteBook is set.
        Intent intent = getIntent();
        String filePath = intent.getStringExtra("mExternalFilePath");

        SharedPreferences shared = getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
        
        // Show terms of use dialog
        boolean termsOfUse = shared.getBoolean("isAgreedTermsOfUse", false);
        
        // Without a stored agreement the terms dialog opens, with FinishClickListener for refusal.
        // With one and a pre-existing notebooks folder, message 12309 is posted after 1100 ms.
        if (!termsOfUse) {
            termsDialog = new TermsOfUseDlg(this, termsAgreeListener, termsDisagreeListener);
            termsDialog.show();
        } else {
            if (hasDataDirectory) {
                messageHandler.sendEmptyMessageDelayed(12309, 1100);
            }
        }
        
        //backuped notebook
        if (intent.getBooleanExtra("isExNoteBook", false) == true) {
        	 // The path comes from mExternalFilePath unless it is null or ends with false, and
        	 // otherwise from the intent data path. Either way dialog 8203 shows and message 12310
        	 // is sent at once.
        	 if (filePath != null && !filePath.endsWith("false")) {
        		 externalFilePath = filePath;
        		 showDialog(8203);
                 messageHandler.sendEmptyMessage(12310);
             } else {
            	 externalFilePath = intent.getData().getPath();
            	 showDialog(8203);
                 messageHandler.sendEmptyMessage(12310);
             }
        }
        
        // Creates ".nomedia" file for disallowing the media scanner from scanning the notebooks folder
        File noMedia = new File(DioNotePlusApp.notebooksDir + "/.nomedia");
        // createNewFile does nothing and returns false when the path already exists; IO errors are
        // only logged.
        if (!noMedia.exists() || noMedia.isDirectory()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Message 12289 is sent after the views and listeners above are in place;
        // onRestoreInstanceState removes it again when state is restored.
        messageHandler.sendEmptyMessage(12289);
        dataLoader = new NetworkChecker(this);
        
        // The receiver is only created here; onResume registers it.
        networkReceiver = new NetworkInfoReceiver(networkEventListener);
        
        screenDensity = getApplicationContext().getResources().getDisplayMetrics().density;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records this screen through LaunchActivity.saveStartActivity(this, 0), and
        // registration of the connectivity receiver is undone in onPause.
        LaunchActivity.saveStartActivity(this, 0);
        
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        unregisterReceiver(networkReceiver);
    }
    
   @Override
    protected void onStart() {
        super.onStart();
        // Every start sends an open event to the analytics tracker set in onCreate.
        DioNotePlusApp.isPurchaseSupported();
        DioNotePlusApp.analytics.sendEvent("open");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Shuts down the MemoGridAdapter on the grid, when one is set, each time the screen stops.
        MemoGridAdapter gridAdapter = (MemoGridAdapter)memoGrid.getAdapter();
        
        if (gridAdapter != null) {
            gridAdapter.shutdown();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // view_position is the small list's highlighted row in small mode, selectedLargePosition
        // in large mode, and -1 otherwise; onRestoreInstanceState reopens that notebook from it.
        if (viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            outState.putInt("view_position",
                    ((NotebookListAdapter) smallAdapter).getSelectedPosition());
        } else if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
            outState.putInt("view_position", selectedLargePosition);
        } else {
            outState.putInt("view_position", -1);
        }
        
        // The pending image and crop URIs are saved only when set; getParcelable returns null for
        // the absent keys on restore.
        if (insertImageUri != null) {
            outState.putParcelable("insert_img_uri", insertImageUri);
        }
        if (cropImageUri != null) {
            outState.putParcelable("insert_crop_img_uri", cropImageUri);
        }
        outState.putInt("notebook_position", notebookPosition);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        int selectedPosition = savedInstanceState.getInt("view_position");
        // Removes the 12289 message still queued from onCreate and loads the notebooks directly,
        // so notebookManager, the adapters and viewMode exist before the saved position is applied
        // below.
        messageHandler.removeMessages(12289);
        loadNotebooks();
        loadingImage.setVisibility(View.GONE);
        
        if (selectedPosition != -1) {
            // In large mode the saved position goes to notebookItemCallback.onItemRemoved, the
            // same call selectItemAt makes.
            if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
                notebookItemCallback.onItemRemoved(selectedPosition);
            } else if (viewMode == NotebookViewType.NOTEBOOK_SMALL) {
                // In small mode the id and title are read from the row at the saved position.
                // Since currentNotebookId starts at 0 in a new instance, the first branch normally
                // runs: the panel loads that notebook's memos, shows its title and count, becomes
                // visible and the row is highlighted.
                AdapterView view = smallNoteList;
                int itemId = ((Cursor)view.getItemAtPosition(selectedPosition)).getInt(ColumnIndexes.idIndex);
                String title = ((Cursor)view.getItemAtPosition(selectedPosition)).getString(ColumnIndexes.coverTitleIndex);
                int memoCount = notebookManager.getNotebookMemoCount(itemId);
                
                if (currentNotebookId != itemId) {
                    // Selection string with the id quoted, for example KEY_NOTEBOOK_ID='12' for
                    // notebook 12; the same form is used wherever the panel loads one notebook's
                    // memos.
                    String selection = "KEY_NOTEBOOK_ID='" + itemId + "'";
                    Cursor newCursor = memoDatabase.queryMemoSummaries(selection, 1);
                    
                    // setScrolling(true) is applied while the panel is still hidden, before the
                    // new cursor arrives.
                    if (memoGridWrap.getVisibility() != View.VISIBLE) {
                        memoAdapter.setScrolling(true);
                    }
                    memoAdapter.changeCursor(newCursor);
                    memoAdapter.notifyDataSetChanged();
                    currentNotebookId = itemId;
                    
                    if (gridTitle != null) {
                        gridTitle.setText(title);
                    }
                    if (memoCountText != null) {
                        memoCountText.setText(String.valueOf(memoCount));
                    }
                    if (memoGridWrap.getVisibility() != View.VISIBLE) {
                        memoGridWrap.setVisibility(View.VISIBLE);
                    }
                    selectSmallItem(selectedPosition);
                } 
                else {
                    // Same notebook as already shown: the panel is toggled, hiding it and clearing
                    // the highlight (-1) when visible, or showing it again with the row
                    // highlighted.
                    if (memoGridWrap.getVisibility() == View.VISIBLE) {
                        memoGridWrap.setVisibility(View.GONE);
                        selectSmallItem(-1);
                    } else {
                        memoAdapter.setScrolling(true);
                        memoGridWrap.setVisibility(View.VISIBLE);

                        selectSmallItem(selectedPosition);
                    }
                }
            }
        }
        // The URIs and notebookPosition are read back after the view work, and super runs last.
        insertImageUri = (Uri) savedInstanceState.getParcelable("insert_img_uri");
        cropImageUri = (Uri) savedInstanceState.getParcelable("insert_crop_img_uri");
        notebookPosition = savedInstanceState.getInt("notebook_position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Detaches the grid's cursor; CursorAdapter.changeCursor(null) releases the current one.
        if (memoGrid != null) {
            CursorAdapter adapter = (CursorAdapter)memoGrid.getAdapter();
            if (adapter != null) {
                adapter.changeCursor(null);
            }
        }
        
        // Each per-notebook MemoGalleryAdapter held by the large adapter gets its cache cleared
        // and cursor detached before the map is emptied, then the large adapter's own cache is
        // cleared.
        if (largeAdapter != null) {
            HashMap adapters = ((NoteListAdapter)largeAdapter).getAdapters();
            
            for (Object entry : adapters.entrySet()) {
                MemoGalleryAdapter galleryAdapter = (MemoGalleryAdapter)((Map.Entry)entry).getValue();
                
                galleryAdapter.clearCache();
                galleryAdapter.changeCursor(null);
            }
            adapters.clear();
            largeAdapter.clearCache();
        }
        if (smallAdapter != null) {
            smallAdapter.clearCache();
        }
        if (memoAdapter != null) {
            memoAdapter.clearCache();
        }
        if (loadingImage != null) {
            loadingImage.setImageDrawable(null);
        }
        // Billing helper and the second purchase manager are released and nulled so nothing uses
        // them after destruction.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        if (tStoreIapManager != null) {
            tStoreIapManager.closeIapPlusin();
            tStoreIapManager = null;
        }
        
        
        // Writes firstSearch=true to the firstSearch preferences on every destroy, with a
        // synchronous commit.
        SharedPreferences firstSearch = getSharedPreferences("firstSearch", 0);
        SharedPreferences.Editor editor = firstSearch.edit();
        editor.putBoolean("firstSearch", true);
        editor.commit();
        
        if(termsDialog != null && termsDialog.isShowing()) {
            termsDialog.dismiss();
        }
        
    }
    
    public static void loadNotebooks(NotebookCollection collection) {
        collection.loadNotebooks();
    }
    
    /**
     * Builds a NotebookManager with the saved sort, repairs the default notebook, wires the three
     * adapters and applies the saved view mode. Each call makes a new manager and new list
     * adapters; the memo grid adapter is kept when one exists.
     */
    private void loadNotebooks() {
        loadSortSettings();
        
        // Instance of NotebookManager
        notebookManager = new NotebookManager(this, sortType);
        
        // Default notebook repair, skipped on a new install and when no default id is stored (-1).
        // A record whose folder is gone is deleted and recreated. A missing record is resolved by
        // the localized default title: a folder without a record is deleted and recreated, a
        // folder with one makes that id the default, a record without folder is deleted and
        // recreated, and with neither a fresh default notebook is made.
        if (!isNewInstall) {
            int defaultNotebookID = Utils.getDefaultNotebookID(getApplicationContext());
            
            if (defaultNotebookID != -1) {
                NotebookInfo defaultNb = notebookManager.getNotebook(defaultNotebookID);
                if (defaultNb != null && NotebookManager.isNotebookDirectory(defaultNb.folderName) == false) {
                    notebookManager.deleteNotebook(defaultNotebookID, true);
                    createDefaultNotebook();
                } else if (defaultNb == null) {
                    String defaultNotebookTitle = getResources().getString(R.string.default_notebook_title);
                    
                    if (NotebookManager.isNotebookDirectory(defaultNotebookTitle)) {
                        int notebookId = notebookManager.getNotebookIdByName(defaultNotebookTitle);
                        
                        if (notebookId == -1) {
                            NotebookManager.deleteNotebookDirectory(defaultNotebookTitle);
                            createDefaultNotebook();
                        } else {
                            Utils.setPreferencesDefaultNotebookID(getApplicationContext(), notebookId);
                        }
                    } else if (notebookManager.notebookExists(defaultNotebookTitle)) {
                        int notebookId = notebookManager.getNotebookIdByName(defaultNotebookTitle);
                        notebookManager.deleteNotebook(notebookId, true);
                        createDefaultNotebook();
                    } else {
                        createDefaultNotebook();
                    }
                }
            }
        }
        
        largeNoteLayout = (RelativeLayout) findViewById(R.id.rlayout_large_note_list);
        largeNoteList = (ListView) findViewById(R.id.listView_large_note);
        
        // setting large mode view
        Cursor largeModeSource = notebookManager.queryNotebooks(sortType);
        // Two cursors per list: one becomes the adapter's data and the other feeds preloadCovers
        // or startThumbnailLoading, so the adapter's cursor and the loading cursor move
        // independently.
        largeAdapter = new NoteListAdapter(this, largeModeSource, notebookManager);
        Cursor preloadSource = notebookManager.queryNotebooks(sortType);
        ((NoteListAdapter)largeAdapter).preloadCovers(preloadSource);
        // setPosition records which sort order the adapter's cursor was built with; updateAdapters
        // and refreshNotebookList compare it with sortType.
        largeAdapter.setPosition(notebookManager.sortOrder);
        ((NoteListAdapter)largeAdapter).setCallback(notebookItemCallback);
        largeNoteList.setAdapter(largeAdapter);
        largeNoteList.setOnScrollListener(scrollListener);
        // Row taps in large mode go through ItemPositionClickListener, which calls back into this
        // activity.
        largeNoteList.setOnItemClickListener(new ItemPositionClickListener(this));
        
        // setting small mode view
        Cursor smallModeSource = notebookManager.queryNotebooks(sortType);
        // The small list gets its own click and long-click listeners, while both lists share
        // scrollListener for the scroll timers.
        smallAdapter = new NotebookListAdapter(this, smallModeSource);
        Cursor thumbnailSource = notebookManager.queryNotebooks(sortType);
        ((NotebookListAdapter)smallAdapter).startThumbnailLoading(thumbnailSource);
        smallAdapter.setPosition(notebookManager.sortOrder);
        smallNoteList.setAdapter(smallAdapter);
        smallNoteList.setOnScrollListener(scrollListener);
        smallNoteList.setOnItemClickListener(mainItemClickListener);
        smallNoteList.setOnItemLongClickListener(mainItemLongClickListener);
        
        // Built from the SwipeGestureListener field; GestureTouchListener on the grid reads it
        // through getGestureDetector.
        gestureDetector = new GestureDetector(gestureListener);        
        
        //get memo list. and set memo grid view
        Cursor cursor = memoDatabase.queryMemoSummaries(null, 1);
        
        // All memo summaries are queried with argument 1. If the grid already has an adapter, as
        // on a second loadNotebooks call, it is kept and the new cursor closed; otherwise a
        // MemoGridAdapter takes the cursor. applyViewMode below may still replace it.
        memoAdapter = (MemoGridAdapter)memoGrid.getAdapter();
        
        if(cursor != null) {
            if (memoAdapter == null) {
                memoAdapter = new MemoGridAdapter(this, cursor);
                memoGrid.setAdapter(memoAdapter);
            } else {
                cursor.close();
            }
        }
        
        SharedPreferences shared = getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
        int viewModeOrdinal = shared.getInt("VIEW_MODE_ORDINAL", 0);
        
        // The stored value must match NotebookViewType ordinals, because applyViewMode compares
        // the same number with NOTEBOOK_SMALL.ordinal() and MEMO.ordinal(). Reordering the enum
        // would make the two disagree. Unknown values fall back to large mode in both places.
        switch(viewModeOrdinal) {
        case 0 : 
            viewMode = NotebookViewType.NOTEBOOK_LARGE;
            break;
        case 1 : 
            viewMode = NotebookViewType.NOTEBOOK_SMALL;
            break;
        case 2 : 
            viewMode = NotebookViewType.MEMO;
            break;
        default : 
            viewMode = NotebookViewType.NOTEBOOK_LARGE;
            break;
        }
        
        // Button icon per mode: view_mode01 for large, 03 for small, 02 for memo.
        if(viewMode != null) {
            switch(viewMode) {
            case NOTEBOOK_LARGE: 
                viewModeButton.setImageResource(R.drawable.btn_view_mode01);
                break;
            case NOTEBOOK_SMALL: 
                viewModeButton.setImageResource(R.drawable.btn_view_mode03);
                break;
            case MEMO: 
                viewModeButton.setImageResource(R.drawable.btn_view_mode02);
                break;
            default :
                break;
            }
        }
        applyViewMode(viewModeOrdinal);
    }
    
    public static void selectSmallItem(NotebookCollection collection, int index) {
        collection.selectSmallItem(index);
    }
    
    /**
     * Marks the row in NotebookListAdapter and redraws the list; -1 clears the highlight.
     */
    private void selectSmallItem(int index) {
        ((NotebookListAdapter)smallAdapter).setSelectedPosition(index);
        smallAdapter.notifyDataSetChanged();
    }
    
    public static void showMemoPanel(NotebookCollection collection, boolean isShow) {
        collection.showMemoPanel(isShow);
    }
    
    /**
     * Showing enables the grid, makes the wrapper visible and starts the slide-in, whose listener
     * runs on completion. Hiding disables the grid, starts the slide-out and sets the wrapper GONE
     * in the same call.
     */
    private void showMemoPanel(boolean isShow) {
        if (isShow) {
            memoGrid.setEnabled(true);
            memoGridWrap.setVisibility(View.VISIBLE);
            memoGridWrap.startAnimation(slideLeftAnimation);
        } else {
            memoGrid.setEnabled(false);
            memoGridWrap.startAnimation(slideRightAnimation);
            memoGridWrap.setVisibility(View.GONE);
        }
    }
        
    /**
     * Takes a NotebookViewType ordinal. Small mode starts with an empty memo grid, using a null
     * cursor, until a notebook is picked. Memo mode lists all memos. The options menu is
     * invalidated so onPrepareOptionsMenu sees the new mode.
     */
    public final void applyViewMode(int viewMode) {
    	// Leaving large mode detaches the grid's current cursor before a new adapter is set.
    	if(viewMode != NotebookViewType.NOTEBOOK_LARGE.ordinal() && memoGrid.getAdapter() != null) {
            ((CursorAdapter)memoGrid.getAdapter()).changeCursor(null);
        }
    	if(viewMode == NotebookViewType.NOTEBOOK_SMALL.ordinal()) {
            memoAdapter = new MemoGridAdapter(this, null);
            memoGrid.setAdapter(memoAdapter);
            setViewMode(NotebookViewType.NOTEBOOK_SMALL);
        } else if(viewMode == NotebookViewType.MEMO.ordinal()) {
        	// Memo mode queries with argument 6 here; setViewMode(MEMO) then queries again and
        	// swaps that cursor onto the same adapter.
        	Cursor cursor = memoDatabase.queryMemoSummaries(null, 6);
        	memoAdapter = new MemoGridAdapter(this, cursor);
            memoGrid.setAdapter(memoAdapter);
            
            setViewMode(NotebookViewType.MEMO);
        } else {   
            setViewMode(NotebookViewType.NOTEBOOK_LARGE);
        }
        // updateAdapters requeries a notebook list only when its stored sort differs from
        // sortType, and does nothing in memo mode.
        updateAdapters();
        invalidateOptionsMenu();
    }
    
    /**
     * Persists the ordinal under VIEW_MODE_ORDINAL with a synchronous commit; loadNotebooks reads
     * it back on the next load.
     */
    public static void saveViewModeOrdinal(NotebookCollection collection, int viewModeOrdinal) {
        SharedPreferences sharedPrefs = collection.getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putInt("VIEW_MODE_ORDINAL", viewModeOrdinal);
        prefEditor.commit();
    }
    
    /**
     * Persists the sort dialog choice under SORT_DLG_SELECTED_IDX; loadSortSettings turns it back
     * into sortType.
     */
    public static void saveSortDialogSelection(NotebookCollection collection, int selectedIdx) {
        SharedPreferences sharedPrefs = collection.getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putInt("SORT_DLG_SELECTED_IDX", selectedIdx);
        prefEditor.commit();
    }
    
    /**
     * Reads SORT_DLG_SELECTED_IDX, default 0, and maps it to sortType. It runs before each
     * NotebookManager is built and before dialog 8196, so the checked item matches the saved
     * choice.
     */
    private void loadSortSettings() {
        SharedPreferences sharedPrefs = getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
        sortDialogIndex = sharedPrefs.getInt("SORT_DLG_SELECTED_IDX", 0);
        sortType = Utils.transformSortIdxToSortType(sortDialogIndex);
    }
    
    /**
     * Saves a notebook with the localized default title and type 3, creating notebookManager first
     * when it is null. The returned id is stored as the default only when positive, so a result of
     * 0 or less leaves the stored default as it was; the id is returned either way.
     */
    private int createDefaultNotebook() {
        String defaultTitle = getResources().getString(R.string.default_notebook_title);
        NotebookInfo notebook = new NotebookInfo("Selvy Note 1.3", defaultTitle, 3, new ArrayList());
        if(notebookManager == null) {
            notebookManager = new NotebookManager(this, sortType);
        }
        int notebookId = notebookManager.saveNotebook(notebook);
        
        if (notebookId > 0) {
            Utils.setPreferencesDefaultNotebookID(getApplicationContext(), notebookId);
        }
        
        return notebookId;
    }
    
    public static void setViewMode(NotebookCollection collection, NotebookViewType viewMode) {
        collection.setViewMode(viewMode);
    }
    
    /**
     * Switches visible containers and grid geometry for the mode. It only changes adapter state in
     * memo mode, and both the small and memo branches cast memoAdapter to MemoGridAdapter, so
     * callers set the grid adapter first as applyViewMode does.
     */
    private void setViewMode(NotebookViewType viewMode) {
    	this.viewMode = viewMode;
    	// The title back area is disabled in every mode, and the grid is re-enabled because
    	// showMemoPanel(false) disables it.
    	titleBackLayout.setEnabled(false);
    	memoGrid.setEnabled(true);
        
        if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
        	// Large mode clears the open notebook position, hides the small list and memo panel,
        	// resets the title to the app name and recomputes the title margin.
        	selectedLargePosition = -1;
            
            memoListLayout.setVisibility(View.VISIBLE);
            largeNoteLayout.setVisibility(View.VISIBLE);
            largeNoteList.setVisibility(View.VISIBLE);
            smallNoteLayout.setVisibility(View.GONE);
            memoGridWrap.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            updateTitleLayoutMargin();
            titleText.setText(R.string.app_name);
            viewModeButton.setVisibility(View.VISIBLE);
        } else if(viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            // Small mode takes column count, spacing and padding from resources; the panel sits at
            // the small_note_grid_memo_left_magin offset with the slide_bg background and stays
            // hidden until a notebook is picked.
            memoGrid.setNumColumns(getResources().getInteger(R.integer.small_note_grid_view_colum_count));
            memoGrid.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.small_note_grid_view_vertical_spacing));
            memoGrid.setPadding(getResources().getDimensionPixelOffset(R.dimen.small_note_grid_view_padding_left),
                    getResources().getDimensionPixelOffset(R.dimen.small_note_grid_view_padding_top),
                    getResources().getDimensionPixelOffset(R.dimen.small_note_grid_view_padding_right),
                    0);
            
            memoListLayout.setVisibility(View.VISIBLE);
            largeNoteLayout.setVisibility(View.VISIBLE);
            largeNoteList.setVisibility(View.GONE);
            smallNoteLayout.setVisibility(View.VISIBLE);
            smallNoteList.setVisibility(View.VISIBLE);
            gridTitleLayout.setVisibility(View.VISIBLE);

            int memoLeft = getResources().getDimensionPixelOffset(R.dimen.small_note_grid_memo_left_magin);
            memoLayoutParams.setMargins(memoLeft, 0, 0, 0);
            memoGridWrap.setLayoutParams(memoLayoutParams);
            memoGridWrap.setPadding(0,0,0,0);
            memoGridWrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_bg));
            memoGridWrap.setVisibility(View.GONE);
            ((MemoGridAdapter)memoAdapter).setSmallMode(true);
            
        } else if(viewMode == NotebookViewType.MEMO) {
        	
        	// Memo mode uses the full grid geometry; the panel fills the area with zero margins
        	// and the bg background, and the title row is hidden.
        	memoGrid.setNumColumns(getResources().getInteger(R.integer.memo_grid_view_colum_count));
        	memoGrid.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.memo_grid_view_vertical_spacing));
        	memoGrid.setPadding(getResources().getDimensionPixelOffset(R.dimen.memo_grid_view_padding_left),
                    getResources().getDimensionPixelOffset(R.dimen.memo_grid_view_padding_top),
                    getResources().getDimensionPixelOffset(R.dimen.memo_grid_view_padding_right),
                    0);
            ((MemoGridAdapter)memoAdapter).setSmallMode(false);
        	
        	// All memos are queried again with argument 6 and set on the adapter that is on the
        	// grid.
        	Cursor cursor = memoDatabase.queryMemoSummaries(null, 6);
        	memoAdapter = (MemoGridAdapter)memoGrid.getAdapter();
        	memoAdapter.changeCursor(cursor);
        	memoAdapter.notifyDataSetChanged();
            
            memoListLayout.setVisibility(View.VISIBLE);
            largeNoteLayout.setVisibility(View.VISIBLE);
            largeNoteList.setVisibility(View.GONE);
            smallNoteLayout.setVisibility(View.VISIBLE);
            smallNoteList.setVisibility(View.GONE);
            memoLayoutParams.setMargins(0, 0, 0, 0);
            memoGridWrap.setLayoutParams(memoLayoutParams);
            memoGridWrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
            memoGridWrap.setVisibility(View.VISIBLE);
            gridTitleLayout.setVisibility(View.GONE);
        }
    }
        
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                View v,
                ContextMenu.ContextMenuInfo menuInfo) {
        
    	// Only loadingImage gets a context menu: the insert-image menu with an add_image header.
    	// clear() drops any items already present.
    	if (v == loadingImage) {
            if (menu != null) {
                menu.clear();
            }
            getMenuInflater().inflate(R.menu.contextmenu_insert_image, menu);
            
            if (menu != null) {
                menu.setHeaderTitle(R.string.add_image);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first; only when it is absent or does not handle the
        // request code does the switch below run.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // The camera wrote to insertImageUri, the temp.jpg set in startImageAction
                    // case 0; break leaves the switch and reaches the crop request below.
                    case 4112: // picture taken, cropped below
                        break;
                    // The picked content is copied into tempsDir/tempFile.jpg and insertImageUri
                    // points at that file before cropping; a copy failure returns without
                    // cropping.
                    case 4113: { // image picked, copied and cropped below
                        insertImageUri = data.getData();
                        
                        File tempFile;
                        try {
                            tempFile = copyUriToTempFile(this, insertImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        insertImageUri = Uri.fromFile(tempFile);
                        break;
                    }
                    case 4114: { // cropped cover image
                        // Without data or a pending crop URI, crop stays null and saveCover still
                        // runs with a null bitmap. The insert temp file is deleted in every case.
                        Bitmap crop = null;
                        
                        if (data != null && cropImageUri != null) {
                            crop = BitmapFactory.decodeFile(cropImageUri.getPath());
                            
                            File cropTempFile = new File(cropImageUri.getPath());
                            if (cropTempFile.exists()) {
                                cropTempFile.delete();
                            }
                            cropImageUri = null;
                        }
                        
                        File insertTempFile = new File(insertImageUri.getPath());
                        if (insertTempFile.exists()) {
                            insertTempFile.delete();
                        }
                        
                        int currentItemId;
                        
                        // The item id is column 0 of the row at notebookPosition in the current
                        // mode's list; every mode other than large uses the small adapter.
                        if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
                            currentItemId = ((Cursor)(largeAdapter.getItem(notebookPosition))).getInt(0);                            
                        } else {
                            currentItemId = ((Cursor)smallAdapter.getItem(notebookPosition)).getInt(0);                            
                        }
                        
                        ((NoteListAdapter)largeAdapter).recycleCover(currentItemId);
                        ((NotebookListAdapter)smallAdapter).recycleThumbnail(currentItemId);
                        String title = notebookManager.getNotebookName(currentItemId);
                        
                        // Type 6 is the type saved with a cropped bitmap; startImageAction case 2
                        // passes no template extra for it. The list is then reloaded and redrawn.
                        notebookManager.saveCover(currentItemId, title, 6, crop);
                        notebookManager.loadNotebooks();
                        refreshNotebookList();
                        return;
                    }
                    case 4115: // memo edit finished
                        // With refreshAll and a notebook id of 0 or more, the refresh depends on
                        // the mode; without refreshAll only an id above 0 redraws both notebook
                        // lists. Without data nothing is refreshed.
                        isMemoCreating = false;
                        
                        if (data != null) {
                            int notebookId = data.getIntExtra("notebookID", -1);
                            boolean refreshAll = data.getBooleanExtra("isAllRefresh", false);
                            if (refreshAll == true) {
                                if (notebookId >= 0) {
                                    boolean isCreatedQuickMemo = data.getBooleanExtra("isCreatedQuickMemo", false);
                                    
                                    if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
                                        if (largeAdapter != null) {
                                            largeAdapter.notifyDataSetChanged();
                                            
                                            // After a quick memo, the large list scrolls to the
                                            // default notebook's row found by walking the
                                            // adapter's cursor; no match leaves the scroll
                                            // unchanged.
                                            if (isCreatedQuickMemo == true) {
                                                int resultNotebookId = Utils.getDefaultNotebookID(getApplicationContext());
                                                Cursor cursor = largeAdapter.getCursor();
                                                if (cursor != null && cursor.moveToFirst()) {
                                                    do {
                                                        int itemId = cursor.getInt(ColumnIndexes.idIndex);
                                                        if (resultNotebookId == itemId) {
                                                            int index = cursor.getPosition();
                                                            largeNoteList.setSelection(index);
                                                            break;
                                                        }
                                                    } while (cursor.moveToNext() == true);
                                                }
                                            }
                                        }
                                    } else if (viewMode == NotebookViewType.NOTEBOOK_SMALL) {
                                        if (smallAdapter != null) {
                                            int memoCount = memoDatabase.countMemos(notebookId);
                                            memoCountText.setText(String.valueOf(memoCount));
                                            
                                            // Small mode refreshes the memo count label; with
                                            // stored sort position 6 and the panel open,
                                            // scrollToNotebookPosition highlights the row holding
                                            // notebookId again.
                                            if (smallAdapter.getPosition() == 6 && memoGridWrap.getVisibility() == View.VISIBLE) {
                                                scrollToNotebookPosition(notebookId);
                                            }
                                            smallAdapter.notifyDataSetChanged();
                                            if (memoGrid.getVisibility() == View.VISIBLE && memoAdapter != null) {
                                                memoAdapter.notifyDataSetChanged();
                                            }
                                            // With the panel closed, a quick memo scrolls the
                                            // small list to the default notebook's row, as in
                                            // large mode.
                                            if (memoGridWrap.getVisibility() != View.VISIBLE) {
                                                if (isCreatedQuickMemo == true) {
                                                    int resultNotebookId = Utils.getDefaultNotebookID(getApplicationContext());
                                                    Cursor cursor = smallAdapter.getCursor();
                                                    if (cursor != null && cursor.moveToFirst()) {
                                                        do {
                                                            int itemId = cursor.getInt(ColumnIndexes.idIndex);
                                                            if (resultNotebookId == itemId) {
                                                                int index = cursor.getPosition();
                                                                smallNoteList.setSelection(index);
                                                                break;
                                                            }
                                                        } while (cursor.moveToNext() == true);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Memo mode only redraws the memo grid.
                                        if (memoAdapter != null) {
                                            memoAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                if (notebookId > 0) {
                                    if (largeAdapter != null) {
                                        largeAdapter.notifyDataSetChanged();
                                    }
                                    if (smallAdapter != null) {
                                        smallAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } 
                        return;
                    case 4117: { // notebook template chosen
                        // The template extra minus one becomes the cover type: an extra of 3 gives
                        // type 2, and a missing extra gives -1. The cover is saved with no bitmap,
                        // then the list is reloaded and redrawn.
                        int newNotebookType = data.getIntExtra("selectNotebookTemplate", 0) - 1;
                        
                        int selectedItemId;
                        
                        if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
                            selectedItemId = ((Cursor)largeAdapter.getItem(notebookPosition)).getInt(0);                            
                        } else {
                            selectedItemId = ((Cursor)smallAdapter.getItem(notebookPosition)).getInt(0);                            
                        }
                        
                        ((NoteListAdapter)largeAdapter).recycleCover(selectedItemId);
                        ((NotebookListAdapter)smallAdapter).recycleThumbnail(selectedItemId);
                        String notebookTitle = notebookManager.getNotebookName(selectedItemId);
                        
                        notebookManager.saveCover(selectedItemId, notebookTitle, newNotebookType, null);
                        notebookManager.loadNotebooks();
                        refreshNotebookList();
                        return;
                    }
                    case 4118: // back from settings
                        // Back from settings. In large mode with the panel open, the notebook is
                        // looked up by the title captured in openSettings.
                        if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
                            if (memoGridWrap.getVisibility() == View.VISIBLE && memoAdapter != null) {
                                int newCurrentNotebookId = -1;
                                
                                if (selectedNotebookTitle != null && !selectedNotebookTitle.isEmpty()) {
                                    newCurrentNotebookId = notebookManager.getNotebookIdByName(selectedNotebookTitle);
                                }
                                
                                // -1 means no notebook has that title now, or none was captured,
                                // and large mode is applied again, which hides the panel. A
                                // different id switches the panel to that notebook's memos.
                                if (newCurrentNotebookId == -1) {
                                    setViewMode(NotebookViewType.NOTEBOOK_LARGE);
                                } else if (newCurrentNotebookId != -1 && newCurrentNotebookId != currentNotebookId) {
                                    currentNotebookId = newCurrentNotebookId;
                                    
                                    String selection = "KEY_NOTEBOOK_ID='" + newCurrentNotebookId + "'";
                                    Cursor cursor = memoDatabase.queryMemoSummaries(selection, 1);
                                    memoAdapter.setScrolling(false);
                                    memoAdapter.changeCursor(cursor);
                                    memoAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (viewMode == NotebookViewType.NOTEBOOK_SMALL) {
                            // Small mode falls back to the highlighted row's id and title when the
                            // title no longer matches, then always reloads the panel, its title
                            // and count, and highlights the row again.
                            if (memoGridWrap.getVisibility() == View.VISIBLE && smallAdapter != null && memoAdapter != null) {
                                int newCurrentNotebookId = -1;
                                
                                if (selectedNotebookTitle != null && !selectedNotebookTitle.isEmpty()) {
                                    newCurrentNotebookId = notebookManager.getNotebookIdByName(selectedNotebookTitle);
                                }
                                
                                String title = selectedNotebookTitle;
                                
                                if (newCurrentNotebookId == -1) {
                                	int selectedItemViewPosition = ((NotebookListAdapter)smallAdapter).getSelectedPosition();
                                    title = ((Cursor)smallNoteList.getItemAtPosition(selectedItemViewPosition)).getString(ColumnIndexes.coverTitleIndex);
                                    newCurrentNotebookId = ((Cursor)smallNoteList.getItemAtPosition(selectedItemViewPosition)).getInt(ColumnIndexes.idIndex);
                                }
                                
                                int memoCount = notebookManager.getNotebookMemoCount(newCurrentNotebookId);
                                
                                String selection = "KEY_NOTEBOOK_ID='" + newCurrentNotebookId + "'";
                                Cursor cursor = memoDatabase.queryMemoSummaries(selection, 1);
                                memoAdapter.setScrolling(false);
                                memoAdapter.changeCursor(cursor);
                                memoAdapter.notifyDataSetChanged();
                                
                                currentNotebookId = newCurrentNotebookId;
                                
                                if (gridTitle != null) {
                                    gridTitle.setText(title);
                                }
                                if (memoCountText != null) {
                                    memoCountText.setText(String.valueOf(memoCount));
                                }
                                scrollToNotebookPosition(currentNotebookId);
                            }
                        }
                        return;
                    default:
                        return;
                }
                
                // Crop the taken or picked image to the notebook cover size
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(insertImageUri, "image/*");
                intent.putExtra("outputX", getResources().getDimensionPixelSize(R.dimen.notebook_item_width));
                intent.putExtra("outputY", getResources().getDimensionPixelSize(R.dimen.notebook_item_height));
                intent.putExtra("aspectX", 7);
                intent.putExtra("aspectY", 10);
                intent.putExtra("scale", true);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                
                File tempDir = new File(DioNotePlusApp.tempsDir);
                if (!tempDir.exists() || tempDir.isFile()) {
                    tempDir.mkdirs();
                }
                // Any previous temp_crop.jpg is deleted so only what the crop writes is read back;
                // its URI goes to cropImageUri for the 4114 result and instance state.
                File tempFile2 = new File(tempDir, "temp_crop.jpg");
                if (tempFile2.exists()) {
                    tempFile2.delete();
                }
                cropImageUri = Uri.fromFile(tempFile2);
                intent.putExtra("output", cropImageUri);

                startActivityForResult(intent, 4114);
            } else if (resultCode == RESULT_CANCELED) {
                switch (requestCode) {
                    // A cancelled memo editor clears isMemoCreating, as the OK path does.
                    case 4115:
                        isMemoCreating = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back is handled in this order: open popups, then an open small-mode memo panel, then a
        // large-mode screen still showing the small layout, and only then the exit logic.
        if (smallOverflowMenu != null && smallOverflowMenu.isShowing()) {
            smallOverflowMenu.dismiss();
        } else if (largeOverflowMenu != null && largeOverflowMenu.isShowing()) {
            largeOverflowMenu.dismiss();
        } else {
            if(viewMode == NotebookViewType.NOTEBOOK_SMALL && memoGridWrap.getVisibility() == View.VISIBLE) {
                showMemoPanel(false);
                selectSmallItem(-1);
                memoGridWrap.getVisibility();
                
                // The highlighted small-list row gets its background removed, the default text
                // color and the normal arrow image back.
                if (selectedItemView != null) {
                    selectedItemView.setBackgroundDrawable(null);
                    ((TextView)selectedItemView.findViewById(R.id.nl_item_name)).setTextColor(NotebookListAdapter.DEFAULT_TEXT_COLOR);
                    ((ImageView)selectedItemView.findViewById(R.id.nl_item_arrow)).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_arrow_nor));
                }
                selectedItemView = null;
                    
            } else if(viewMode == NotebookViewType.NOTEBOOK_LARGE && smallNoteLayout.getVisibility() == View.VISIBLE ) {
                setViewMode(NotebookViewType.NOTEBOOK_LARGE);
                updateAdapters();
            } else {
                exitToast.getView();
                
                // Exit only on a second back press within the delay
                if(backPressedOnce) {
                    super.onBackPressed();
                } else {
                    // Any pending 12311 is removed before a new one is posted 2000 ms later, so at
                    // most one is queued; resetBackPressed clears the flag.
                    messageHandler.removeMessages(12311);
                    backPressedOnce = true;
                    exitToast.show();
                    messageHandler.sendEmptyMessageDelayed(12311, 2000);
                }
            }
        }
    }
    
    /**
     * Stores the id and current title as dialog args; dialog 8194 is rebuilt from them on each
     * show.
     */
    public static void showRenameNotebookDialog(NotebookCollection collection, int notebookId, String title) {
        Bundle dlgArgs = new Bundle();
        dlgArgs.putInt("KEY_NOTE_ID", notebookId);
        dlgArgs.putString("KEY_NOTE_TITLE", title);
        
        collection.showDialog(8194, dlgArgs);
    }
    
    /**
     * Null, empty and already used titles reopen dialog 8194. A valid rename of the default
     * notebook first clears the stored default id to -1, then renames, updates the panel title
     * when the small list shows that notebook, and refreshes the list.
     */
    public static void renameNotebook(NotebookCollection collection, int notebookId, String title) {
        if (title != null && !title.isEmpty()) {
            if (collection.notebookManager.notebookExists(title)) {
                // The duplicate message is the duplicated_notebook_title format filled with the
                // title, shown centered.
                String text = String.format(collection.getResources().getString(R.string.duplicated_notebook_title), title);
                Toast toast = collection.messageToaster.getToastForText(text);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
                collection.removeDialog(8194);
                collection.showDialog(8194);
            } else {
                if (collection.isDefaultNotebook(notebookId) == true) {
                    Utils.setPreferencesDefaultNotebookID(collection.getApplicationContext(), -1);
                }
                
                collection.notebookManager.renameNotebook(notebookId, title);
                
                if (collection.smallNoteList.getVisibility() == View.VISIBLE && 
                    collection.gridTitle != null &&
                    notebookId == collection.currentNotebookId) {
                    collection.gridTitle.setText(title);
                }
                
                collection.refreshNotebookList();
            }
        } else {
            collection.removeDialog(8194);
            collection.showDialog(8194);
        }
    }
    
    /**
     * Dialog 8195 args: memo id, type and name, with KEY_IS_ONLY_TEXT_MEMO always false.
     */
    public static void showShortcutMemoDialog(NotebookCollection collection, int memoId, int memoType, String title) {
        Bundle dlgArgs = new Bundle();
        dlgArgs.putInt("KEY_SHORTCUT_ID", memoId);
        dlgArgs.putInt("KEY_MEMO_TYPE", memoType);
        dlgArgs.putBoolean("KEY_IS_ONLY_TEXT_MEMO", false);
        dlgArgs.putString("KEY_SHORTCUT_NAME", title);
        
        collection.showDialog(8195, dlgArgs);
    }
    
    /**
     * Broadcasts the launcher INSTALL_SHORTCUT intent. The shortcut opens LaunchActivity with
     * ACTION_VIEW and EXTRA_SHORTCUT_MEMO_ID; duplicate false asks the launcher not to add a
     * second copy. Every memo type maps to the same icon.
     */
    public static void createShortcut(Context collection, int memoId, int memoType, String name) {
        Intent shortcutIntent = new Intent(collection, LaunchActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra("EXTRA_SHORTCUT_MEMO_ID", memoId);

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        
        switch (memoType) {
            case 1:
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(collection, R.drawable.shortcut_inktext_memo));
                break;
            default:
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(collection, R.drawable.shortcut_inktext_memo));
                break;
        }
        
        collection.sendBroadcast(intent);
    }
    
    /**
     * Scroll timers: message 0 for a ListView and 2 for the grid, posted 300 ms ahead only when
     * not already pending, so steady scroll events do not push it back.
     */
    public static void startScrollTimer(NotebookCollection collection, AbsListView view) {
        if (view instanceof ListView) {
            if (collection.scrollHandler.hasMessages(0) == false)  {
                collection.scrollHandler.sendEmptyMessageDelayed(0, 300);
            }
        } else {
            if (collection.scrollHandler.hasMessages(2) == false) {
                collection.scrollHandler.sendEmptyMessageDelayed(2, 300);
            }
        }
    }
    
    /**
     * Cancels the pending timer for that view kind and sends 1 for a ListView or 3 for the grid at
     * once.
     */
    public static void cancelScrollTimer(NotebookCollection collection, AbsListView view) {
        if (view instanceof ListView) {
            collection.scrollHandler.removeMessages(0);
            collection.scrollHandler.sendEmptyMessage(1);
        } else {
            collection.scrollHandler.removeMessages(2);
            collection.scrollHandler.sendEmptyMessage(3);
        }
    }
    
    /**
     * Increments SHORTCUT_NUM, treating an absent value as 0, so the first call stores 1.
     */
    public final void incrementShortcutCount() {
        SharedPreferences sharedPrefs = getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
        int shortcutNum = sharedPrefs.getInt("SHORTCUT_NUM", 0);
        shortcutNum = shortcutNum + 1;
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putInt("SHORTCUT_NUM", shortcutNum);
        prefEditor.commit();
    }
    
    public static void createOverflowMenus(NotebookCollection collection) {
        View view = View.inflate(collection.getApplicationContext(), R.layout.overflow_menu_popup, null);
        
        // Sizes are dp times screenDensity, truncated: at density 2.0 the large popup is 365 by
        // 344 pixels and the small one below 365 by 186.
        collection.largeOverflowMenu = new PopupWindow(view, (int)(182.5 * collection.screenDensity), (int)(172 * collection.screenDensity));
        collection.largeOverflowMenu.setBackgroundDrawable(new BitmapDrawable());
        
        collection.addLabel = (TextView)collection.largeOverflowMenu.getContentView().findViewById(R.id.of_add_l);
        collection.addLabel.setOnClickListener(collection.overflowItemClickListener);
        collection.alignLabel = (TextView)collection.largeOverflowMenu.getContentView().findViewById(R.id.of_align_l);
        collection.alignLabel.setOnClickListener(collection.overflowItemClickListener);
        collection.searchLabel = (TextView)collection.largeOverflowMenu.getContentView().findViewById(R.id.of_search_l);
        collection.searchLabel.setOnClickListener(collection.overflowItemClickListener);
        collection.settingLabel = (TextView)collection.largeOverflowMenu.getContentView().findViewById(R.id.of_setting_l);
        collection.settingLabel.setOnClickListener(collection.overflowItemClickListener);
        
        View view2 = View.inflate(collection.getApplicationContext(), R.layout.overflow_menu_popup2, null);
        
        collection.smallOverflowMenu = new PopupWindow(view2, (int)(182.5 * collection.screenDensity), (int)(93 * collection.screenDensity));
        collection.smallOverflowMenu.setBackgroundDrawable(new BitmapDrawable());
        
        collection.searchItem = (TextView)collection.smallOverflowMenu.getContentView().findViewById(R.id.of_search);
        collection.searchItem.setOnClickListener(collection.overflowItemClickListener);
        collection.settingItem = (TextView)collection.smallOverflowMenu.getContentView().findViewById(R.id.of_setting);
        collection.settingItem.setOnClickListener(collection.overflowItemClickListener);
    }
    
    public static void showCreateNotebookDialog(NotebookCollection collection) {
        collection.showCreateNotebookDialog();
    }
    
    /**
     * Needs mounted storage and FileUtils.hasEnoughStorage(3L), each failure giving its own toast;
     * in memo mode nothing happens.
     */
    private void showCreateNotebookDialog() {
        if (!FileUtils.isExternalStorageMounted()) {
            Toast toast = messageToaster.getToastForResource(R.string.sdcard_not_available);
            toast.show();
        } else if (viewMode == NotebookViewType.NOTEBOOK_LARGE ||
            viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            if (!FileUtils.hasEnoughStorage(3L)) {
                Toast toast = messageToaster.getToastForResource(R.string.sdcard_memory_is_full);
                toast.show();
            } else {
                showDialog(8199);
            }
        }
    }
    
    public static void openSearch(NotebookCollection collection) {
        collection.openSearch();
    }
    
    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        
        // The search is limited to the open notebook only when the memo panel is visible in a
        // notebook mode; the sort type always goes along.
        if (memoGridWrap.getVisibility() == View.VISIBLE) {
            if (viewMode == NotebookViewType.NOTEBOOK_LARGE ||
                viewMode == NotebookViewType.NOTEBOOK_SMALL) {
                intent.putExtra("INTENT_SEARCH_NOTEBOOK_ID", currentNotebookId);
            }
        }
        
        intent.putExtra("INTENT_NOTEBOOK_SORT_TYPE", sortType);
        intent.putExtra("INTENT_FROM_EDIT_ACTIVITY", false);
        startActivity(intent);
    }
    
    public static void openSettings(NotebookCollection collection) {
        collection.openSettings();
    }
    
    private void openSettings() {
        // Captures the open notebook's title before opening settings so the 4118 result can find
        // it again; in large mode it reads the row at selectedLargePosition.
        if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
            if (memoGridWrap.getVisibility() == View.VISIBLE && largeAdapter != null && memoAdapter != null) {
            	selectedNotebookTitle = ((Cursor)largeAdapter.getItem(selectedLargePosition)).getString(ColumnIndexes.coverTitleIndex);
            }
        } else if (viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            if (memoGridWrap.getVisibility() == View.VISIBLE && smallAdapter != null && memoAdapter != null) {
            	int selectedItemViewPosition = ((NotebookListAdapter)smallAdapter).getSelectedPosition();
            	selectedNotebookTitle = ((Cursor)smallNoteList.getItemAtPosition(selectedItemViewPosition)).getString(ColumnIndexes.coverTitleIndex);
            }
        }
        
        Intent intent = new Intent(this, Setting.class);
        startActivityForResult(intent, 4118);
    }
        
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }
        
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        
        switch (id) {
        // Export wait progress: indeterminate and not cancelable; importNotebookFromIntent removes
        // it when it has no path.
        case 26:
            dialog = ProgressDialog.show(this, null, getString(R.string.export_wait), true, false);
            break;
        // Delete notebook confirmation, built only with args; the title is read from
        // notebookManager by id.
        case 8193:
            if (args != null) {
                int itemId = args.getInt("KEY_NOTE_ID");
                int itemPos = args.getInt("KEY_NOTE_POS");
                String title = notebookManager.getNotebookName(itemId);
                
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_note)
                    .setMessage(String.format(getResources().getString(R.string.notebook_delete), title))
                    .setPositiveButton(R.string.ok, new DeleteNotebookOkListener(this))
                    .setNegativeButton(R.string.cancel, null).create();
                dialog.setOnShowListener(new NotebookDialogShowListener(this, dialog, itemId, itemPos, title));
            }
            break;
        // Rename: the current title is prefilled and fully selected, and the clear button shows
        // only for a non-empty title. Input passes nameInputFilter, then CharLimitFilter; the
        // watcher and show listener both receive the dialog.
        case 8194: {
            int itemId = args.getInt("KEY_NOTE_ID");
            String title = args.getString("KEY_NOTE_TITLE");
            
            LayoutInflater factory = getLayoutInflater();
            View view = factory.inflate(R.layout.dialog_edit_text, null);
            EditText input = (EditText) view.findViewById(R.id.et_et_dialog_input);
            ImageView input_clear_all = (ImageView) view.findViewById(R.id.et_clear_all);
            
            if (title != null && !title.isEmpty()) {
                input_clear_all.setVisibility(View.VISIBLE);
            }
            input_clear_all.setOnClickListener(new RenameTitleClearListener(this, input));
            
            input.setText(title);
            input.setFilters(new InputFilter[] {nameInputFilter, new CharLimitFilter(getApplicationContext())});
            input.setCursorVisible(true);
            
            if (input.length() > 0) {
                input.setSelection(0, input.getText().length());
            }
            
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.change_note_title).setView(view)
                .setPositiveButton(R.string.ok, new RenameNotebookOkListener(this))
                .setNegativeButton(R.string.cancel, null).create();
            dialog.setOnShowListener(new RenameDialogShowListener(this, dialog, input, title, itemId));
            input.addTextChangedListener(new TitleTextWatcher(this, input_clear_all, dialog));
            break;
        }
        // Shortcut naming: the input starts empty with a hint, and the memo id and type go to
        // DialogShowListener.
        case 8195:
            if (args != null) {
                int shortcutId = args.getInt("KEY_SHORTCUT_ID");
                int memoType = args.getInt("KEY_MEMO_TYPE");
                args.getBoolean("KEY_IS_ONLY_TEXT_MEMO");
                args.getString("KEY_SHORTCUT_NAME");
                
                LayoutInflater factory = getLayoutInflater();
                View view = factory.inflate(R.layout.dialog_edit_text, null);
                EditText input = (EditText) view.findViewById(R.id.et_et_dialog_input);
                input.setText(""); 
                input.setHint(R.string.name_setting_desc);

                ImageView input_clear_all = (ImageView) view.findViewById(R.id.et_clear_all);
                input_clear_all.setOnClickListener(new ClearTextListener(this, input));
                
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.create_shortcut_memo).setTitle(R.string.create_shortcut_memo).setView(view)
                .setPositiveButton(R.string.ok, new CancelDialogListener(this)).setNegativeButton(R.string.cancel, null).create();
                dialog.setOnShowListener(new DialogShowListener(this, dialog, input, shortcutId, memoType));
                input.addTextChangedListener(new ShortcutTitleWatcher(this, input_clear_all, dialog));
            }
            break;
        // Reloads the saved index first so the checked radio item is current; SortOrderListener
        // handles the choice and CloseDialogListener the cancel.
        case 8196:
           
            loadSortSettings();
            
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getResources().getString(R.string.align_Notebook))
                .setSingleChoiceItems(getResources().getStringArray(R.array.sort_by), sortDialogIndex, new SortOrderListener(this))
                .setNegativeButton(R.string.cancel, new CloseDialogListener(this))
                .create();
            break;
        // When the notebook's folder is missing, modify_notebook_items_except_null is offered in
        // place of modify_notebook_items.
        case 8197:
            if (args != null) {
                int modNotebookId = args.getInt("KEY_NOTE_ID");
                int modNotebookPos = args.getInt("KEY_NOTE_POS");
                int stringResource = R.array.modify_notebook_items;
                String notebookName = notebookManager.getNotebookName(modNotebookId);
                
                if (notebookManager != null && !NotebookManager.isNotebookDirectory(notebookName)) {
                    stringResource = R.array.modify_notebook_items_except_null;
                }
                
                dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_modify)
                                .setItems(stringResource, new NotebookMenuClickListener(this, notebookName, modNotebookId, modNotebookPos))
                                .create();
            }
            break;
        // Cover change choices for the given notebook, handled by OptionClickListener.
        case 8198:
            if (args != null) {
                int editNotebookId = args.getInt("KEY_NOTE_ID");
                
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cover_change)
                    .setItems(R.array.change_notebook_cover, new OptionClickListener(this, editNotebookId))
                    .create();
            }
            break;
        // Create notebook: built once and reused, since onPrepareDialog only clears its text
        // instead of removing it.
        case 8199: {
            LayoutInflater factory3 = getLayoutInflater();
            View view3 = factory3.inflate(R.layout.dialog_edit_text, null);
            EditText input = (EditText) view3.findViewById(R.id.et_et_dialog_input);
            input.setHint(R.string.create_notebook_msg);
            
            ImageView input_clear_all = (ImageView) view3.findViewById(R.id.et_clear_all);
            input_clear_all.setOnClickListener(new ClearInputClickListener(this, input));
            
            input.setFilters(new InputFilter[] {nameInputFilter, new CharLimitFilter(getApplicationContext())});
            
            input.setCursorVisible(true);
            
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.create_notebook)
                .setView(view3)
                .setPositiveButton(R.string.ok, new CreateNotebookOkListener(this))
                .setNegativeButton(R.string.cancel, null)
                .create();
            dialog.setOnShowListener(new CreateDialogShowListener(this, dialog, input));
            
            input.addTextChangedListener(new CreateTitleTextWatcher(this, input_clear_all, dialog));
            break;
        }
        // isExist is true when the memo's file is not intact, checked only when notebookManager
        // exists. That, or an SDK level above 22, selects edit_memo_null, and the same flag goes
        // to MemoMenuClickListener.
        case 8200:
            if (args != null) {
                int itemId = args.getInt("KEY_MEMO_ID");
                boolean isMemoItemNull = false;
                boolean isExist = false;
                int sdkVersion = Build.VERSION.SDK_INT;
                
                if (notebookManager != null) {
                    if (!memoDatabase.isMemoFileIntact(itemId)) {
                        isExist = true;
                    } 
                } 
                
                if (isExist || sdkVersion > 22) {
                    isMemoItemNull = true;
                }
                
                int stringArray = isMemoItemNull ? R.array.edit_memo_null : R.array.edit_memo;
                
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.edit_memo)
                    .setItems(stringArray, new MemoMenuClickListener(this, isMemoItemNull,itemId))
                    .create();
            }
            break;
        // Delete memo confirmation; OK goes to MemoLoadClickListener with the memo id.
        case 8201:
            if (args != null) {
                int itemId = args.getInt("KEY_MEMO_ID");
                
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_memo)
                    .setMessage(R.string.memo_delete)
                    .setPositiveButton(R.string.ok, new MemoLoadClickListener(this, itemId))
                    .setNegativeButton(R.string.cancel, new DismissDialogListener(this)).create();
            }
            break;
        // Reloads notebooks, then builds one label per connected sync type: SDCard as internal
        // storage, SDCard_ex only when DioNotePlusApp.findExternalSdPath finds a path, and other
        // types by enum name.
        case 8202:
            if (args != null) {
                if(notebookManager!=null) {
                    notebookManager.loadNotebooks();
                }
                String title =args.getString("KEY_NOTE_TITLE");
                ArrayList<String> appName = new ArrayList<String>();
                appName.add(title);
                ArrayList<String> accounts = new ArrayList<String>();
                syncTypes = Utils.getConnectedSyncType(this);
                
                for (SyncType type : (ArrayList<SyncType>) syncTypes) {
                    if (type.name().equals("SDCard")) {
                        accounts.add(getString(R.string.sdcard_internal));
                    } else if (type.name().equals("SDCard_ex")) {
                        String sdCardPath = DioNotePlusApp.findExternalSdPath();
                        if (sdCardPath != null) {
                            accounts.add(getString(R.string.sdcard_external));
                        }
                    } else {
                        accounts.add(type.name());
                    }
                }
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.select_account)
                    .setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, accounts), new SyncBackupClickListener(this, appName))
                    .create();
            }
            break;
        // Loading and deleting progress dialogs, indeterminate and not cancelable.
        case 8203:
            dialog = ProgressDialog.show(this, null, getString(R.string.data_loading), true, false);
            break;
        case 8204:
            dialog = ProgressDialog.show(this, null, getString(R.string.deleting_note), true, false);
            break;
        // Purchase prompt with agree and disagree buttons.
        case 8205:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.IAP_dialog_title)
                .setMessage(R.string.IAP_dialog_text)
                .setPositiveButton(R.string.agree, new ConfirmActionListener(this))
                .setNegativeButton(R.string.disagree, new IgnoreDialogListener(this))
                .create();
            break;
        // Restore prompt that cannot be cancelled by back, so one of its two buttons must close
        // it.
        case 8207:
        	dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_memo_restore_title)
            .setMessage(R.string.dialog_memo_restore_text)
            .setNegativeButton(R.string.cancel, new ConfirmYesListener(this))
            .setPositiveButton(R.string.ok, new ConfirmNoListener(this))
            .setCancelable(false)
            .create();
        	break;
        // The message names the file without .dionotebook, so /x/Trip.dionotebook shows Trip; it
        // cannot be cancelled by back.
        case 8210: {
        	String filepath = externalFilePath;
        	String filename = new File(filepath).getName().replace(".dionotebook", "");
        	String textaddnotebook = String.format(getResources().getString(R.string.dialog_notebook_add_text),filename);
        	
        	dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_notebook_add_title).setMessage(textaddnotebook)
                    .setPositiveButton(R.string.ok, new ShareListener(this))
                    .setNegativeButton(R.string.cancel, new NoActionDialogListener(this))
                    .setCancelable(false).create();
        	break;
        }
        default:
            dialog = null;
            break;
        }
        return dialog;
    }    
    
    /**
     * Runs UpdateNoteTitleTask on a new thread each call.
     */
    public static void startMemoTask(NotebookCollection collection, int notebookId, int memoId, String memo) {
        Thread memoThread = new Thread(new UpdateNoteTitleTask(collection, notebookId, memoId, memo));
        memoThread.start();
    }
    
    /**
     * Returns false for a null item; otherwise starts SaveMemoTask on a new thread and returns
     * true at once, before the task finishes.
     */
    public static boolean deleteNotebookAsync(NotebookCollection collection, MemoItem itemId) {
        boolean isStarted;
        
        if (itemId == null) {
            isStarted = false;
        } else {
            Thread memoThread = new Thread(new SaveMemoTask(collection, itemId));
            memoThread.start();
            
            isStarted = true;
        }
        
        return isStarted;
    }
    
    /**
     * Deletes the preview, saved file and thumbnail, and for sketch memos the drawings folder
     * named after the title with its files, then deletes the record with deleteMemo(id, isEmpty)
     * and returns its count. isEmpty is true when the string read for the memo is null or empty.
     */
    public static int deleteNotebookFiles(NotebookCollection collection, MemoItem memoItem) {
        int memoId = memoItem.id;
        String memoText = collection.memoDatabase.getEvernoteId(memoId);
        
        boolean isEmpty = false;
        
        if (memoText == null || memoText.isEmpty() || memoText.split("\n").length <= 0) {
            isEmpty = true;
        }
        File exportFile = new File(memoItem.getPreviewImagePath());
        if (exportFile.exists()) {
            exportFile.delete();
        }
        
        File savedFile = new File(memoItem.getSavedFilePath());
        if (savedFile.exists()) {
            savedFile.delete();
        }
        
        File thumbFile = new File(memoItem.getThumbImagePath());
        if (thumbFile.exists()) {
            thumbFile.delete();
        }
        
        if (memoItem.memoType == MemoType.SKETCH_MEMO) {
            File drawingDir = new File(memoItem.getDrawingsPath() + "/" + memoItem.title);
            
            if (drawingDir.exists() && drawingDir.isDirectory()) {
                File[] drawingFiles = drawingDir.listFiles();

                for (File file : drawingFiles) {
                    file.delete();
                }
                drawingDir.delete();
            }
        }
        
        int memoCount = collection.memoDatabase.deleteMemo(memoId, isEmpty);
        
        return memoCount;
    }
    
    // Dialogs that depend on their arguments are rebuilt on every show
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        EditText editText;
        // removeDialog drops the cached copy of each argument-driven dialog, so the next
        // showDialog rebuilds it through onCreateDialog with its new args; 8199 is kept and only
        // has its text cleared.
        switch (id) {
            case 8193:
                removeDialog(8193);
                break;
            case 8194:
                if (id == 8194) {
                    removeDialog(8194);
                }
                break;
            case 8195:
                removeDialog(8195);
                break;
            case 8197:
                removeDialog(8197);
                break;
            case 8198:
                if (id == 8198) {
                    removeDialog(8198);
                }
                break;
            case 8200:
                if (id == 8200) {
                    removeDialog(8200);
                }
                break;
            case 8199:
                editText = (EditText)dialog.findViewById(R.id.et_et_dialog_input);
                editText.setText("");
                editText.setCursorVisible(true);
                break;
            case 8201:
                if (id == 8201) {
                    removeDialog(8201);
                }
                break;
            case 8202:
                if (id == 8202) {
                	removeDialog(8202);
                }
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }
    
    public static void refreshNotebookList(NotebookCollection collection) {
        collection.refreshNotebookList();
    }
    
    private void refreshNotebookList() {
        Cursor cursor = notebookManager.queryNotebooks(sortType);
        // The new cursor goes to the current mode's adapter along with the sort; when no adapter
        // takes it, it is closed here.
        if (viewMode == NotebookViewType.NOTEBOOK_LARGE) {
            if (largeAdapter != null) {
                notebookManager.sortOrder = sortType;
                largeAdapter.setPosition(sortType);
                largeAdapter.changeCursor(cursor);
                largeAdapter.notifyDataSetChanged();
            } else if (cursor != null) {
                cursor.close();
            }
        } else if (viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            if (smallAdapter != null) {
                notebookManager.sortOrder = sortType;
                smallAdapter.setPosition(sortType);
                smallAdapter.changeCursor(cursor);
                
                // With the panel open, the small list highlights the current notebook's row again;
                // selectSmallItem also redraws it.
                if (memoGridWrap.getVisibility() == View.VISIBLE) {
                    scrollToNotebookPosition(currentNotebookId);
                } else {
                    smallAdapter.notifyDataSetChanged();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * With a non-empty title, saves a notebook of the chosen template, saves a cover for id 0 with
     * the texture01 bitmap, then sends message 12305.
     */
    public static void importNotebookFile(NotebookCollection collection, String title, int selectedTemplate) {
        if (!FileUtils.isExternalStorageMounted()) {
            Toast toast = collection.messageToaster.getToastForResource(R.string.sdcard_not_available);
            toast.show();
        } else {
            if (title != null && title.length() > 0 && !title.isEmpty()) {
                NotebookInfo compiledNotebook = new NotebookInfo("Selvy Note 1.3", title, selectedTemplate, new ArrayList());
                collection.notebookManager.saveNotebook(compiledNotebook);
                collection.notebookManager.saveCover(0, title, 0, ((BitmapDrawable)collection.getResources().getDrawable(R.drawable.texture01)).getBitmap());
                collection.messageHandler.sendEmptyMessage(12305);
            }
        }
    }
    
    /**
     * Only in small mode with the panel open. An index equal to the list size steps back one, so
     * with five rows an index of 5 selects row 4; an empty list or an id of 0 or less changes
     * nothing.
     */
    public final void selectNotebookAt(int selectedViewIndex) {
        if (viewMode == NotebookViewType.NOTEBOOK_SMALL && memoGridWrap.getVisibility() == View.VISIBLE) {
            int listSize = smallNoteList.getCount();
            
            if (listSize != 0) {
                if (selectedViewIndex == listSize) {
                    --selectedViewIndex;
                }
                
                int itemId = ((Cursor)smallNoteList.getItemAtPosition(selectedViewIndex)).getInt(ColumnIndexes.idIndex);
                
                // The chosen notebook becomes current, its row highlighted, and the panel loads
                // its memos, title and count.
                if (itemId > 0) {
                    currentNotebookId = itemId;
                    ((NotebookListAdapter)smallAdapter).setSelectedPosition(selectedViewIndex);
                    smallAdapter.notifyDataSetInvalidated();
                    
                    String selection = "KEY_NOTEBOOK_ID='" + itemId + "'";
                    Cursor cursor = memoDatabase.queryMemoSummaries(selection, 1);
                    memoAdapter.changeCursor(cursor);
                    memoAdapter.notifyDataSetChanged();
                    
                    if (gridTitle != null) {
                        gridTitle.setText(notebookManager.getNotebookName(itemId));
                    }
                    if (memoCountText != null) {
                        memoCountText.setText(String.valueOf(notebookManager.getNotebookMemoCount(itemId)));
                    }
                }            
            }
        }
    }
    
    /**
     * Returns the adapter of the current mode, or null while viewMode is null.
     */
    public static AbstractThumbnailAdapter getCurrentAdapter(NotebookCollection collection) {
    	AbstractThumbnailAdapter currentAdapter = null;

        if (collection.viewMode == NotebookViewType.NOTEBOOK_LARGE) {
            currentAdapter = collection.largeAdapter;
        } else if (collection.viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            currentAdapter = collection.smallAdapter;
        } else if (collection.viewMode == NotebookViewType.MEMO) {
            currentAdapter = collection.memoAdapter;
        } 
        
        return currentAdapter;
    }
    
    public static Handler getMessageHandler(NotebookCollection collection) {
        return collection.messageHandler;
    }
    
    public static Handler getProgressHandler(NotebookCollection collection) {
        return collection.progressHandler;
    }
    
    public static SyncCallback getSyncCallback(NotebookCollection collection) {
        return collection.syncCallback;
    }
    
    /**
     * Needs mounted storage, FileUtils.hasEnoughStorage(2L) and an existing notebook folder; each
     * failure toasts and clears isMemoCreating. Success starts MemoEditActivity for result 4115,
     * whose handler clears the flag.
     */
    public final void openCreateMemo(int notebookId) {
        if (!FileUtils.isExternalStorageMounted()) {
            Toast toast = messageToaster.getToastForResource(R.string.sdcard_not_available);
            toast.show();
            isMemoCreating = false;
        } else if (!FileUtils.hasEnoughStorage(2L)) {
            Toast toast = messageToaster.getToastForResource(R.string.sdcard_memory_is_full);
            toast.show();
            isMemoCreating = false;
        } else {
            NotebookInfo notebook = notebookManager.getNotebook(notebookId);
            if (notebook != null && NotebookManager.isNotebookDirectory(notebook.folderName)) {
                Intent intent = new Intent(this, MemoEditActivity.class);
                intent.putExtra("INTENT_NOTEBOOK_ID", notebookId);
                intent.putExtra("INTENT_IS_CREATE_MEMO", true);
                startActivityForResult(intent, 4115);
                return;
            }
            Toast toast = messageToaster.getToastForResource(R.string.notebook_not_exist);
            toast.show();
            isMemoCreating = false;
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = true;
        
        // A visible overlay swallows the touch and is hidden, and the event goes no further.
        if (alphaBlendingView.getVisibility() == View.VISIBLE) {
            alphaBlendingView.setVisibility(View.GONE);
        } else if (event.getPointerCount() > 1) {
            // Multi-touch is delivered as a cancelled gesture
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // The copy carries the same coordinates with ACTION_CANCEL, so views see the gesture
            // cancelled; the copy is recycled after dispatch.
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            handled = super.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
        } else {
            // A single-finger down first closes any open popup and is consumed; later events of
            // that gesture are dispatched normally.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (smallOverflowMenu != null && smallOverflowMenu.isShowing()) {
                    smallOverflowMenu.dismiss();
                    return handled;
                }
                if (largeOverflowMenu != null && largeOverflowMenu.isShowing()) {
                    largeOverflowMenu.dismiss();
                    return handled;
                }
            }
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        
        // Consuming the back key release here keeps Activity.onKeyUp from calling onBackPressed,
        // so closing the overlay or a popup takes one press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (alphaBlendingView.getVisibility() == View.VISIBLE) {
                alphaBlendingView.setVisibility(View.GONE);
                return handled;
            }
            if (smallOverflowMenu != null && smallOverflowMenu.isShowing()) {
                smallOverflowMenu.dismiss();
                return handled;
            }
            if (largeOverflowMenu != null && largeOverflowMenu.isShowing()) {
                largeOverflowMenu.dismiss();
                return handled;
            }
        }
        handled = super.dispatchKeyEvent(event);
        return handled;
    }
    
    public static void startImageAction(NotebookCollection collection, int itemPosition, int position) {
        switch (itemPosition) {
            // Case 0 resets temp.jpg in tempsDir and asks the camera to write there; the URI is
            // kept for the crop in onActivityResult.
            case 0:
                File tempDir = new File(DioNotePlusApp.tempsDir);
                if (!tempDir.exists() || tempDir.isFile()) {
                    tempDir.mkdirs();
                }
                File tempFile = new File(tempDir, "temp.jpg");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                collection.insertImageUri = Uri.fromFile(tempFile);
                
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, collection.insertImageUri);

                collection.startActivityForResult(intent, 4112);
                break;
            case 1:
                // Case 1 opens an image picker that returns openable content for the 4113 result.
                Intent it =  new Intent(Intent.ACTION_GET_CONTENT);
                it.setType("image/*");
                it.addCategory("android.intent.category.OPENABLE");
                collection.startActivityForResult(it , 4113);
                break;
            case 2:
                // Case 2 opens the template chooser, preselecting the current type unless it is 6,
                // the type saved with a cropped image.
                int notebookType = collection.notebookManager.getNotebookType(position);
                Intent renameIntent = new Intent(collection, CreateNotebookActivity.class);
                
                if (notebookType != 6) {
                    renameIntent.putExtra("Intent_Notebook_Template_Type", notebookType);
                }
                
                collection.startActivityForResult(renameIntent, 4117); 
                break;
            default:
                break;
        }
    }
    
    public static boolean isDefaultNotebook(NotebookCollection collection, int notebookId) {
        return collection.isDefaultNotebook(notebookId);
    }
    
    /**
     * Compares with the stored default id, so with none stored (-1) no positive id matches.
     */
    private boolean isDefaultNotebook(int notebookId) {
        boolean isDefaultNotebook = notebookId == Utils.getDefaultNotebookID(getApplicationContext());
        
        return isDefaultNotebook;
    }
    
    public static void updateTitleLayoutMargin(NotebookCollection collection) {
        collection.updateTitleLayoutMargin();
    }
    
    private void updateTitleLayoutMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        
        // Left margin in raw pixels: 5 when the back button shows, 18 otherwise.
        layoutParams.leftMargin = (backButton.getVisibility() == View.VISIBLE) ? 5 : 18;
        titleLayout.setLayoutParams(layoutParams);
    }
    
    public static boolean isMemoCreating(NotebookCollection collection) {
        return collection.isMemoCreating;
    }
    
    public static void setMemoCreating(NotebookCollection collection, boolean isMemoCreating) {
        collection.isMemoCreating = isMemoCreating;
    }
    
    public static void initializeDefaultNotebooks(NotebookCollection collection) {
        // With no stored default, the default title's folder is used when a record exists, deleted
        // and recreated when none does, and a fresh default is made when there is no folder.
        if (Utils.getDefaultNotebookID(collection.getApplicationContext()) == -1) {
            String defaultNotebookTitle = collection.getResources().getString(R.string.default_notebook_title);
            
            if (NotebookManager.isNotebookDirectory(defaultNotebookTitle)) {
                int notebookId = collection.notebookManager.getNotebookIdByName(defaultNotebookTitle);
                
                if (notebookId == -1) {
                    NotebookManager.deleteNotebookDirectory(defaultNotebookTitle);
                    collection.createDefaultNotebook();
                } else {
                    Utils.setPreferencesDefaultNotebookID(collection.getApplicationContext(), notebookId);
                }
            } else {
                collection.createDefaultNotebook();
            }
        }
        
        int creationNotebookId;
        
        // On first execution the flag is written and three notebooks are saved with types 3, 0 and
        // 5; the first becomes the default and the memo opens in the third. Otherwise the memo
        // opens in the default notebook.
        if (Utils.isFirstExcute(collection.getApplicationContext())) {
            Utils.setPreferencesFirstExcute(collection.getApplicationContext());
            
            String defaultTitle = collection.getResources().getString(R.string.default_notebook_title);
            
            String defaultTitle2 = collection.getResources().getString(R.string.default_notebook_title2);
            String defaultTitle3 = collection.getResources().getString(R.string.default_notebook_title3);
            NotebookInfo notebook = new NotebookInfo("Selvy Note 1.3", defaultTitle, 3, new ArrayList());
            
            NotebookInfo notebook2 = new NotebookInfo("Selvy Note 1.3", defaultTitle2, 0, new ArrayList());
            
            NotebookInfo notebook3 = new NotebookInfo("Selvy Note 1.3", defaultTitle3, 5, new ArrayList());
            
            int defaultNotebookId = collection.notebookManager.saveNotebook(notebook);
            Utils.setPreferencesDefaultNotebookID(collection.getApplicationContext(), defaultNotebookId);
            collection.notebookManager.saveNotebook(notebook2);
            creationNotebookId = collection.notebookManager.saveNotebook(notebook3);
        } else {
            creationNotebookId = Utils.getDefaultNotebookID(collection.getApplicationContext());
        }
        
        collection.openCreateMemo(creationNotebookId);
    }
    
    public static void updateAdapters(NotebookCollection collection) {
        collection.updateAdapters();
    }
    
    /**
     * Requeries only when the adapter's stored sort differs from sortType, then always redraws the
     * current mode's list; memo mode is left alone.
     */
    private void updateAdapters() {
        Cursor cursor;
        
        if(viewMode == NotebookViewType.NOTEBOOK_LARGE) {
            if (largeAdapter != null) {
                if (largeAdapter.getPosition() != sortType) {
                    cursor = notebookManager.queryNotebooks(sortType);
                    largeAdapter.setPosition(sortType);
                    largeAdapter.changeCursor(cursor);
                }
                largeAdapter.notifyDataSetChanged();
            }
        } else if(viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            if (smallAdapter != null) {
                if (smallAdapter.getPosition() != sortType) {
                    cursor = notebookManager.queryNotebooks(sortType);
                    smallAdapter.setPosition(sortType);
                    smallAdapter.changeCursor(cursor);
                }
                smallAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key closes any open popup before the normal handling runs.
                if (smallOverflowMenu != null && smallOverflowMenu.isShowing()) {
                    smallOverflowMenu.dismiss();
                }
                if (largeOverflowMenu != null && largeOverflowMenu.isShowing()) {
                    largeOverflowMenu.dismiss();
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Highlights the small-list row holding notebookId by walking the adapter's cursor; when no
     * row matches, row 0 is highlighted.
     */
    private void scrollToNotebookPosition(int notebookId) {
        if (smallAdapter != null) {
            int position = 0;
            Cursor cursor = smallAdapter.getCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (notebookId == cursor.getInt(ColumnIndexes.idIndex)) {
                        position = cursor.getPosition();
                        break;
                    }
                } while (cursor.moveToNext());
            }
            selectSmallItem(position);
        }
    }
    
    public static View.OnClickListener getNotebookActionClickListener(NotebookCollection collection) {
        return collection.notebookActionClickListener;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 4 sit at menu indexes 0 to 3, which onPrepareOptionsMenu uses.
        menu.add(0, 1, 0, R.string.add_notebook);
        menu.add(0, 2, 0, R.string.align_Notebook);
        menu.add(0, 3, 0, R.string.search_memo);
        menu.add(0, 4, 0, R.string.setting);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // && binds before ||: add and align show in large mode with the panel hidden, or in small
        // mode. Search shows only when notebooks exist, and settings always shows.
        if (viewMode == NotebookViewType.NOTEBOOK_LARGE && memoGridWrap.getVisibility() != View.VISIBLE
                || viewMode == NotebookViewType.NOTEBOOK_SMALL) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        if (notebookManager.getNotebookCount() > 0) {
            menu.getItem(2).setVisible(true);
        } else {
            menu.getItem(2).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showCreateNotebookDialog();
                break;
            case 2:
                showDialog(8196);
                break;
            case 3:
                openSearch();
                break;
            case 4:
                openSettings();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    // Event Listener
    private Animation.AnimationListener slideAnimationListener = new SlideAnimationListener(this);
    
    /**
     * These fields are initialized at construction, before onCreate, so every listener and handler
     * exists when onCreate wires the views; each keeps a reference to this activity.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new SwipeGestureListener(this);
    
    /**
     * Highlighted row view in the small list; onBackPressed restores its normal look and clears
     * it.
     */
    private View selectedItemView = null;
    
    private AdapterView.OnItemClickListener mainItemClickListener = new NotebookItemClickListener(this);
    
    private AdapterView.OnItemLongClickListener mainItemLongClickListener = new NoteLongClickListener(this);
    
    private View.OnClickListener overflowItemClickListener = new NotebookOverflowClickListener(this);
    
    private ItemChangeCallback notebookItemCallback = new NotebookShelfCallback(this);
    
    private AdapterView.OnItemClickListener gridItemClickListener = new MemoGridClickListener(this);
    
    private AdapterView.OnItemLongClickListener gridItemLongClickListener = new NotebookItemLongClickListener(this);
    
    private AbsListView.OnScrollListener scrollListener = new NotebookScrollListener(this);
    
    // Handlers
    private Handler scrollHandler = new NotebookListHandler(this);
    
    /**
     * messageHandler takes the numbered startup and import messages; progressHandler serves backup
     * and restore progress.
     */
    private Handler messageHandler = new NotebookCollectionHandler(this);
    
    private Handler progressHandler = new BackupRestoreHandler(this);
    
    private SyncCallback syncCallback = new NotebookSyncCallback(this);
    
    private NetworkStateCallback networkEventListener = new NotebookNetworkListener(this);
    
    /**
     * Name filter applied before CharLimitFilter in the rename and create dialogs.
     */
    private InputFilter nameInputFilter = new NotebookNameFilter(this);
    
    private View.OnClickListener viewModeClickListener = new ViewModeClickListener(this);
   
    private View.OnClickListener createMemoClickListener = new SideBarToggleListener(this);
    
    private View.OnClickListener moreClickListener = new DropDownClickListener(this);
    
    private View.OnClickListener backClickListener = new LargeViewClickListener(this);
    
    private View.OnClickListener notebookActionClickListener = new NotebookSyncCancelListener(this);
    
    /**
     * Package-private; passed to launchPurchaseFlow and called when a purchase ends.
     */
    OnIabPurchaseFinishedListener iapPurchaseListener = new PurchaseFinishedListener2(this);
    
    private RequestCallback tStoreCallback = new IapResponseCallback(this);
    
    private View.OnClickListener termsAgreeListener = new TermsAgreeClickListener(this);

    private View.OnClickListener termsDisagreeListener = new FinishClickListener(this);
    
    public static void startFirstRunImport(NotebookCollection collection, boolean isExternal) {
        collection.startFirstRunImport(isExternal);
    }
    
    /**
     * Writes the first execution flag through Utils, then runs BackupRestoreTask with isExternal
     * on a new thread and returns at once.
     */
    private void startFirstRunImport(boolean isExternal) {
        Utils.setPreferencesFirstExcute(getApplicationContext());
        
        new Thread(new BackupRestoreTask(this, isExternal)).start();
    }
    
    public static boolean importPreloadNotebooks(NotebookCollection collection) {
        return collection.importPreloadNotebooks();
    }
    
    /**
     * Copies the bundled preload files to storage and imports each archive found in preloadDir as
     * a notebook with its memos. Returns false when the copy fails or a folder cannot be created,
     * true after a full pass, and false when preloadDir is missing.
     */
    private boolean importPreloadNotebooks() {
        File preloadDir = new File(DioNotePlusApp.preloadDir);
        boolean status = false;
        boolean canBeExtracted = Utils.copyPreloadFileToStorage(getApplicationContext());
        
        if (!canBeExtracted) {
            return false;
        }
        
        if (preloadDir.exists() && preloadDir.isDirectory()) {
            status = true;
            // Only files accepted by ZipFileFilter are imported; each is registered through the
            // shared DioNoteRecordStore.
            File[] files = preloadDir.listFiles(new ZipFileFilter(this));
            DioNoteRecordStore store = DioNoteRecordStoreHolder.getInstance(getApplicationContext());
            for (File file : files) {
                // Drops the last four characters of the file name, so Travel.zip gives Travel.
                String notebookName = file.getName().substring(0, file.getName().length() - 4);
                // Names already present, including other-language forms of the default notebooks,
                // are skipped.
                if (!notebookNameExists(notebookName)) {
                    File ziped = new File(DioNotePlusApp.notebooksDir + "/" + notebookName);
                    // A folder that cannot be created ends the whole import with false; notebooks
                    // already imported stay.
                    if (!FileUtils.createPath(DioNotePlusApp.notebooksDir + "/" + notebookName, false, true)){
                        return false;
                    }
                    
                    // A failed unzip is logged and that archive skipped; the created folder is
                    // left as it is.
                    try {
                        ZipUtils.unzip(file, ziped);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    
                    // The image type is the order read from the notebook's notebook.xml, or 0 when
                    // it cannot be read.
                    int imageType = 0;
                    try {
                        NotebookInfo compiledNotebook = NotebookXml.loadNotebook(DioNotePlusApp.notebooksDir + "/" + notebookName + "/notebook.xml");
                        imageType = compiledNotebook.order;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    
                    long time = System.currentTimeMillis();
                    // Created and modified times share one timestamp, and the new record takes the
                    // next order index.
                    int id = store.insertNotebook(store.nextOrderIdx(), time, time, notebookName, imageType);
                    if (id > 0) {
                        // set default notebook ID
                        if (notebookName.equalsIgnoreCase(getString(R.string.default_notebook_title))) {
                            Utils.setPreferencesDefaultNotebookID(getApplicationContext(), id);
                        }
                        
                        String memosDirPath = DioNotePlusApp.notebooksDir + "/" + notebookName + "/memos";
                        File memosDir = new File(memosDirPath);
                        if (memosDir.exists() && memosDir.isDirectory()) {
                            File[] memos = memosDir.listFiles(new MemoDataFileFilter(this));
                            
                            for (final File memo : memos) {
                                // The memo name is the file name before its last dot, so a.b.c
                                // gives a.b.
                                String memoNameExt = memo.getName().substring(0, memo.getName().lastIndexOf("."));
                                int type = MemoType.INK_TEXT_MEMO.ordinal();
                                
                                final String drawingDirPath = DioNotePlusApp.notebooksDir + "/" + notebookName + "/drawings";
                                File drawingDir = new File(drawingDirPath + "/" + memoNameExt);
                                // A memo with a drawings folder of its name is a sketch only when
                                // both fixedStroke.png and sprites.raw exist, and is skipped
                                // otherwise; without that folder it is an ink text memo.
                                if (drawingDir.exists() && drawingDir.isDirectory()) {
                                    File fixedImgFile = new File(drawingDir, "fixedStroke.png");
                                    File spritesFile = new File(drawingDir, "sprites.raw");
                                    if (!fixedImgFile.exists() || !spritesFile.exists()) {
                                        continue;
                                    }
                                    type = MemoType.SKETCH_MEMO.ordinal();
                                }
                                
                                int memoID;
                                // The last argument is 1 for sketch memos and 0 for ink text memos
                                // in this import.
                                memoID = memoDatabase.insertMemo(id, memoNameExt, time, time, type, (type == MemoType.SKETCH_MEMO.ordinal() ? 1 : 0));
                                
                                // Ink text memos have their stroke data added to the ink search
                                // index, skipped when the new record cannot be read back.
                                if (type == MemoType.INK_TEXT_MEMO.ordinal()) {
                                	if (memoDatabase.getMemo(memoID) == null) continue;
                                    getApplicationContext();
                                    InkSearchUtils.addMemoInk(memoID, memoDatabase.getMemo(memoID).strokeData, id);
                                }
                            }
                        }
                    }
                }
            }
            
            // Creates ".nomedia" file for disallowing the media scanner from scanning the notebooks folder
            File noMedia = new File(DioNotePlusApp.notebooksDir + "/.nomedia");
            if (!noMedia.exists() || noMedia.isDirectory()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            }
            
            // set default notebook ID
            if (Utils.getDefaultNotebookID(getApplicationContext()) == -1) {
                // With no default stored after the import, the default title is resolved as in
                // initializeDefaultNotebooks, but the folder lookup runs only when notebookManager
                // exists.
                String defaultNotebookTitle = getResources().getString(R.string.default_notebook_title);
                
                if (notebookManager != null && NotebookManager.isNotebookDirectory(defaultNotebookTitle)) {
                    int notebookId = notebookManager.getNotebookIdByName(defaultNotebookTitle);
                    
                    if (notebookId == -1) {
                        NotebookManager.deleteNotebookDirectory(defaultNotebookTitle);
                        createDefaultNotebook();
                    } else {
                        Utils.setPreferencesDefaultNotebookID(getApplicationContext(), notebookId);
                    }
                } else {
                    createDefaultNotebook();
                }
            }
        }
        
        return status;
    }
    
    public static boolean importDataDirectoryNotebooks(NotebookCollection collection) {
        return collection.importDataDirectoryNotebooks();
    }
    
    /**
     * Registers every existing notebook folder that holds a notebook.xml, with its memos, and
     * renames known default notebooks to the current language. Returns false when the notebooks
     * folder is missing.
     */
    private boolean importDataDirectoryNotebooks() {
        File dataDir = new File(DioNotePlusApp.notebooksDir);
        boolean status = false;
        
        if (dataDir.exists() && dataDir.isDirectory()) {
            status = true;
            DioNoteRecordStore store = DioNoteRecordStoreHolder.getInstance(getApplicationContext());
            for (File file : dataDir.listFiles()) {
                if (!file.isDirectory()) {
                    continue;
                }
                boolean status2 = false;
                File[] sub = file.listFiles();
                
                for (File subFile : sub) {
                    if (subFile.getName() != null && subFile.getName().equals("notebook.xml")) {
                        status2 = true;
                        break;
                    }
                }
                // Folders without notebook.xml are deleted with all their contents.
                if (!status2) {
                    FileUtils.deleteRecursive(file.getPath());
                    continue;
                }
                
                String tempName;
                String notebookName = file.getName();
                tempName = "";
                // Uncategorized and Travel in any of the three languages get the current
                // language's name for the rename at the end of the loop.
                if(notebookName.equals("미분류") || notebookName.equals("Uncategorized") || notebookName.equals("未分類")) {
                	tempName = getLocalizedNotebookName(notebookName, 0);
                }
                if(notebookName.equals("여행") || notebookName.equals("Travel") || notebookName.equals("旅行")) {
                	tempName = getLocalizedNotebookName(notebookName, 1);
                }
                // The image type is read from notebook.xml, or 0 when it cannot be read.
                int imageType = 0;
                try {
                    NotebookInfo compiledNotebook = NotebookXml.loadNotebook(DioNotePlusApp.notebooksDir + "/" + notebookName + "/notebook.xml");
                    imageType = compiledNotebook.order;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                
                long time = System.currentTimeMillis();
                int notebookId = store.insertNotebook(store.nextOrderIdx(), time, time, notebookName, imageType);
                if (notebookId > 0) {
                    // set default notebook ID
                    if (notebookName.equals("미분류") || notebookName.equals("Uncategorized") || notebookName.equals("未分類")) {
                        // Any language form of the uncategorized notebook becomes the default.
                        Utils.setPreferencesDefaultNotebookID(getApplicationContext(), notebookId);
                    }
                    
                    String memosDirPath = DioNotePlusApp.notebooksDir + "/" + notebookName + "/memos";
                    File memosDir = new File(memosDirPath);
                    // A notebook without a memos folder skips both the memos and the rename below.
                    if (!memosDir.exists() || !memosDir.isDirectory()) {
                        continue;
                    }
                    File[] memos = memosDir.listFiles(new MemoDataFileFilter(this));
                    
                    for (final File memo : memos) {
                        String memoNameExt = memo.getName().substring(0, memo.getName().lastIndexOf("."));
                        int type = MemoType.INK_TEXT_MEMO.ordinal();
                        
                        final String drawingDirPath = DioNotePlusApp.notebooksDir + "/" + notebookName + "/drawings";
                        File drawingDir = new File(drawingDirPath + "/" + memoNameExt);
                        if (drawingDir.exists() && drawingDir.isDirectory()) {
                            File fixedImgFile = new File(drawingDir, "fixedStroke.png");
                            File spritesFile = new File(drawingDir, "sprites.raw");
                            if (!fixedImgFile.exists() || !spritesFile.exists()) {
                                continue;
                            }
                            type = MemoType.SKETCH_MEMO.ordinal();
                        }
                        
                        // In this import the last argument is 1 for sketch memos and -1 for ink
                        // text memos.
                        int memoID = memoDatabase.insertMemo(notebookId, memoNameExt, time, time, type, (type == MemoType.SKETCH_MEMO.ordinal() ? 1 : -1));
                        
                        if (type == MemoType.INK_TEXT_MEMO.ordinal()) {
                        	if (memoDatabase.getMemo(memoID) == null) continue;
                            getApplicationContext();
                            InkSearchUtils.addMemoInk(memoID, memoDatabase.getMemo(memoID).strokeData, notebookId);
                        }
                    }
                }
                // Rename default notebooks to the current language
                if(!(tempName.equals("")) && !(notebookName.equals(tempName)) && tempName!=null && !tempName.isEmpty() &&! (notebookManager.notebookExists(tempName))) {
                    // The rename runs only when the localized name differs from the folder name
                    // and no notebook already uses it; the panel title follows when it shows that
                    // notebook.
                    notebookManager.renameNotebook(notebookId, tempName);
                    
                    if (smallNoteList.getVisibility() == View.VISIBLE && 
                        gridTitle != null &&
                        notebookId == currentNotebookId) {
                        gridTitle.setText(tempName);
                    }
                }
            }
            
            // Creates ".nomedia" file for disallowing the media scanner from scanning the notebooks folder
            File noMedia = new File(DioNotePlusApp.notebooksDir + "/.nomedia");
            if (!noMedia.exists() || noMedia.isDirectory()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return status;
    }
    
    /**
     * Returns true when a folder has the same name, or when both names are language forms of the
     * same default notebook, so importing Travel while 旅行 exists counts as existing. Returns false
     * when the notebooks folder is missing.
     */
    private static boolean notebookNameExists(String notebookName) {
        File dataDir = new File(DioNotePlusApp.notebooksDir);
        boolean status = true;
        
        if (dataDir.exists() && dataDir.isDirectory()) {
            for (File file : dataDir.listFiles()) {
                if (notebookName.equals(file.getName())
                    || ((notebookName.equals("미분류") || notebookName.equals("Uncategorized") || notebookName.equals("未分類")) && (file.getName().equals("미분류") || file.getName().equals("Uncategorized") || file.getName().equals("未分類")))
                    || ((notebookName.equals("여행") || notebookName.equals("Travel") || notebookName.equals("旅行")) && (file.getName().equals("여행") || file.getName().equals("Travel") || file.getName().equals("旅行")))) {
                    
                    return status;
                    }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Maps index 0 to the uncategorized name and 1 to the travel name in the device's display
     * language, for Korean, English and Japanese; any other language returns notebookName
     * unchanged. Comparing display languages makes KOREA and KOREAN, and US, UK and ENGLISH,
     * equivalent.
     */
    private String getLocalizedNotebookName(String notebookName, int index) {
    	
    	if(getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.KOREA.getDisplayLanguage())
        		|| getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.KOREAN.getDisplayLanguage())) {
        	if(index == 0) notebookName = "미분류";
        	else if(index == 1) notebookName = "여행";
        }
    	if(getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())
        		||getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.US.getDisplayLanguage()) || 
        		getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.UK.getDisplayLanguage())) {
        	if(index == 0) notebookName = "Uncategorized";
        	else if(index == 1) notebookName = "Travel";
        }
    	
    	if(getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.JAPAN.getDisplayLanguage()) 
    			|| getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage())) {
    		if(index == 0) notebookName = "未分類";
        	else if(index == 1) notebookName = "旅行";
    	}
    	
    	return notebookName;
    }
    
    /**
     * Angle in degrees from the first point to the second, from -180 to 180; (0,0) to (1,1) gives
     * 45, and (0,0) to (-1,0) gives 180.
     */
    public static double computeAngle(double x1, double y1, double x2, double y2) {
    	double angle = Math.atan2(y2 - y1, x2 - x1) * 180.0 / Math.PI;
    	
    	return angle;
    }
    
    /**
     * Does nothing without a billing helper; otherwise starts the dionote_premium purchase with
     * request code 10001, which reaches the helper through onActivityResult. An
     * IllegalStateException shows fail_purchase.
     */
    public static void launchIapPurchase(NotebookCollection collection) {
        if (collection.iabHelper != null) {
            if (collection.iapAvailable == false) {
                collection.messageToaster.getToastForResource(R.string.unavailable_iap).show();
            } else {
                try {
                    collection.iabHelper.launchPurchaseFlow(collection, "dionote_premium", 10001, collection.iapPurchaseListener, "");
                } catch(IllegalStateException e) {
                    collection.messageToaster.getToastForResource(R.string.fail_purchase).show();
                }
            }
        }
    }
    
    /**
     * A null path removes progress dialog 26 and returns false; otherwise ShareNotebookTask runs
     * on a new thread and true returns before it finishes.
     */
    public final boolean importNotebookFromIntent(Intent intent, String eNoteBookPath) {
        boolean status;
        if (eNoteBookPath == null) {
            removeDialog(26);
            status = false;
        } else {
            Thread memoThread = new Thread(new ShareNotebookTask(this, intent, eNoteBookPath));
            memoThread.start();
            status = true;
        }
        return status;
    }
    
    /**
     * Unzips a .dionotebook file into a new folder, registers it and its memos, then shows a
     * centered custom toast with the notebook name. A failed unzip deletes the source file and
     * still ends with the toast and true; false comes only from a missing notebooks folder or a
     * registered notebook without a memos folder.
     */
    public final boolean importNotebookFile(String fullPath) {
        File dataDir = new File(DioNotePlusApp.notebooksDir);
        
        if (dataDir.exists() && dataDir.isDirectory()) {
            DioNoteRecordStore store = DioNoteRecordStoreHolder.getInstance(getApplicationContext());
            File file = new File(fullPath);
            String fileName = file.getName().replace(".dionotebook", "");
            String notebookName = file.getName().replace(".dionotebook", "");
            // Counter for name clashes: with Trip taken the folder becomes Trip(2), then Trip(3),
            // until a free name is found.
            int fileCount = 2;
            // Append a counter when a notebook folder with the same name exists
            while (new File(dataDir, notebookName).exists()) {
            	notebookName = fileName + "(" + fileCount + ")";
            	fileCount++;
            }
            File ziped = new File(DioNotePlusApp.notebooksDir + "/" + notebookName);
            try {
                ZipUtils.unzip(file, ziped);
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
            
            // Registration runs only when the unzipped folder holds notebook.xml; otherwise the
            // toast still shows.
            if (ziped.isDirectory()) {
                boolean status2 = false;
                File[] sub = ziped.listFiles();
                
                for (File subFile : sub) {
                    if (subFile.getName() != null && subFile.getName().equals("notebook.xml")) {
                        status2 = true;
                        break;
                    }
                }
                if (status2) {
	                int imageType = 0;
	                try {
	                    NotebookInfo compiledNotebook = NotebookXml.loadNotebook(DioNotePlusApp.notebooksDir + "/" + notebookName + "/notebook.xml");
	                    imageType = compiledNotebook.order;
	                } catch (IOException e) {
	                    e.printStackTrace();
	                } catch (XmlPullParserException e) {
	                    e.printStackTrace();
	                }
	                
	                long time = System.currentTimeMillis();
	                int notebookId = store.insertNotebook(store.nextOrderIdx(), time, time, notebookName, imageType);
	                // Registered like a data folder import: the uncategorized forms become the
	                // default, and memo type and search indexing follow the same rules.
	                if (notebookId > 0) {
	                    // set default notebook ID
	                    if (notebookName.equals("미분류") || notebookName.equals("Uncategorized") || notebookName.equals("未分類")) {
	                        Utils.setPreferencesDefaultNotebookID(getApplicationContext(), notebookId);
	                    }
	                    
	                    String memosDirPath = DioNotePlusApp.notebooksDir + "/" + notebookName + "/memos";
	                    File memosDir = new File(memosDirPath);
	                    if (!memosDir.exists() || !memosDir.isDirectory()) {
	                        return false;
	                    }
	                    File[] memos = memosDir.listFiles(new MemoDataFileFilter(this));
	                    
	                    for (final File memo : memos) {
	                        String memoNameExt = memo.getName().substring(0, memo.getName().lastIndexOf("."));
	                        int type = MemoType.INK_TEXT_MEMO.ordinal();
	                        
	                        final String drawingDirPath = DioNotePlusApp.notebooksDir + "/" + notebookName + "/drawings";
	                        File drawingDir = new File(drawingDirPath + "/" + memoNameExt);
	                        if (drawingDir.exists() && drawingDir.isDirectory()) {
	                            File fixedImgFile = new File(drawingDir, "fixedStroke.png");
	                            File spritesFile = new File(drawingDir, "sprites.raw");
	                            if (!fixedImgFile.exists() || !spritesFile.exists()) {
	                                continue;
	                            }
	                            type = MemoType.SKETCH_MEMO.ordinal();
	                        }
	                        
	                        // The last argument is 1 for sketch memos and -1 for ink text memos.
	                        int memoID = memoDatabase.insertMemo(notebookId, memoNameExt, time, time, type, (type == MemoType.SKETCH_MEMO.ordinal() ? 1 : -1));
	                        
	                        if (type == MemoType.INK_TEXT_MEMO.ordinal()) {
	                        	if (memoDatabase.getMemo(memoID) == null) continue;
	                            getApplicationContext();
	                            InkSearchUtils.addMemoInk(memoID, memoDatabase.getMemo(memoID).strokeData, notebookId);
	                        }
	                    }
	                }
                }
            }
            
            // Creates ".nomedia" file for disallowing the media scanner from scanning the notebooks folder
            File noMedia = new File(DioNotePlusApp.notebooksDir + "/.nomedia");
            if (!noMedia.exists() || noMedia.isDirectory()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String text = getResources().getString(R.string.dialog_notebook_add_complete);
            LinearLayout toastLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.toast_message, null);
            toastLayout.findViewById(R.id.toast_memo_move_msg).setVisibility(View.VISIBLE);
            
            ((TextView) toastLayout.findViewById(R.id.memo_move_message_text1)).setText(notebookName);
            ((TextView) toastLayout.findViewById(R.id.memo_move_message_text2)).setText(text);
            
            // The TOAST text is replaced by setView with the inflated layout showing the name and
            // the completion text.
            Toast toast = Toast.makeText(this, "TOAST", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastLayout);
            toast.show();
            return true;
        }
        
        return false;
    }
    
    /**
     * Copies the content behind sourceUri into tempsDir/tempFile.jpg, overwriting the previous
     * copy, and creates .nomedia in tempsDir. Open and copy errors are logged and then thrown, so
     * no empty or partly written file is returned.
     */
    private static File copyUriToTempFile(Context context, Uri sourceUri) throws IOException {
        // Both streams start null so the finally block closes only those that were opened.
        InputStream inputStream = null;
        FileOutputStream fos = null;
        
        File tempDir = new File(DioNotePlusApp.tempsDir);
        File tempFile = new File(DioNotePlusApp.tempsDir, "tempFile.jpg");
        
        File noMedia = new File(DioNotePlusApp.tempsDir + "/.nomedia");
        
        try {
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            if (!noMedia.exists() || noMedia.isDirectory()) {
                noMedia.createNewFile();
            }
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            
            inputStream = context.getContentResolver().openInputStream(sourceUri);
            fos = new FileOutputStream(tempFile);

            // Copies in 1024-byte chunks until read returns 0 or -1.
            byte[] buffer = new byte[1024];
            int read;
            
            while ((read = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Both streams are closed whether or not the copy failed; an error from close also
            // propagates as IOException.
            if (fos != null) {
                fos.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return tempFile;
    }
}
