/*
 * Runs the note search screen: the user types text or draws ink into a search field, the query is
 * stored in a search history list and handed to a background worker, and the results fill a
 * thumbnail grid from which a single memo can be opened and paged through. onCreate wires every
 * view to listener and handler objects that are built with this activity and read or change its
 * private state only through the static accessor methods. Searching runs in SearchWorkerThread and
 * memo loading runs in a SearchFileLoader thread, and both report back through messageHandler. Pen
 * width, pen colour and input mode are read from shared preferences at start and written back on
 * pause and on release.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.util.Utils;
import com.cylazo.inktextedit.editview.InkTextEdit;
import com.cylazo.inktextedit.editview.InkTextView;
import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MemoRecordColumns;
import unnamed.SearchHistoryUri;
import unnamed.SearchFocusHandler;
import unnamed.SearchMessageHandler;
import unnamed.SearchMemoSelectionListener;
import unnamed.SearchItemClickListener;
import unnamed.SearchResultsObserver;
import unnamed.SearchEditorActionListener;
import unnamed.SearchFlingGestureListener;
import unnamed.SearchDropDownClickListener;
import unnamed.SearchBackPressHandler;
import unnamed.SearchViewTouchListener;
import unnamed.SearchOverlayTouchListener;
import unnamed.SearchDropDownShowListener;
import unnamed.SearchTouchListener;
import unnamed.SearchStringCallback;
import unnamed.SearchActivityHolder;
import unnamed.SearchFadeOutListener;
import unnamed.SearchFadeInListener;
import unnamed.SearchCancelListener;
import unnamed.SearchFileLoader;
import unnamed.SearchProgressListener;
import unnamed.NotebookPickListener;
import unnamed.SearchInkModeListener;
import unnamed.SearchNavigationListener;
import unnamed.SearchMemoOpenListener;
import unnamed.SearchResultClickListener;
import unnamed.SearchSeekBarListener;
import unnamed.SearchWorkerThread;
import unnamed.SearchViewMode;
import unnamed.AbstractThumbnailAdapter;
import unnamed.SearchHistoryAdapter;
import unnamed.SearchHistoryListener;
import unnamed.SpinnerCursorAdapter;
import unnamed.SearchResultGridAdapter;
import unnamed.MemoRecordStore;
import unnamed.NotebookManager;
import unnamed.SearchHistoryDb;
import unnamed.SearchColumns;
import unnamed.InputType;
import unnamed.ToastCache;
import unnamed.HaasListener;
import unnamed.EditState;
import unnamed.TextBuffer;
import unnamed.TextChar;
import unnamed.IntChecker;
import unnamed.EditorListener;
import unnamed.InkModeCallback;
import unnamed.CanvasCodec;

public class SearchActivity extends MonitoredActivity {
	public EditState editState;
	public int searchState;
	private ToastCache toastCache;

	private Button settingButton;
	private LinearLayout inputModeHandle;
	private ImageButton topHandleButton;
	private ImageButton searchCancelButton;
	private Button clearButton;
	private Button closeButton;
	private GridView resultGrid;
	private RelativeLayout emptyLayout;
	private LinearLayout resultLayout;
	private RelativeLayout filterLayout;
	private RelativeLayout memoLayout;
	private ScrollView memoViewWrap;
	private InkTextView memoView;
	private Button movePrevButton;
	private Button moveNextButton;
	private TextView memoCountView;
	private TextView currentMemoIndexView;
	private Button notebookSpinner;
	private InputPanelLayout inputPanel;
	private InkTextEdit searchEdit;
	private LinearLayout guideInkLayout;
	private TextView guideText;
	private LinearLayout guideTextLayout;
	private LinearLayout guideWrapLayout;
	private TextView accuracyText;
	private TextView accuracyHighText;
	private TextView accuracyLowText;
	private TextView emptyViewText;
	private SeekBar accuracySeekBar;
	private ImageView alphaBlendingView;
	private ListView historyList;
	private ListView notebookList;
	private PopupWindow historyPopup;
	private PopupWindow notebookPopup;
	private ImageView guideImage;
	private int notebookId;
	/**
	 * Defaults to 4, the same fallback onCreate uses when the intent carries no sort type; the
	 * value is passed to NotebookManager to order the notebook list.
	 */
	private int sortType = 4;
	/**
	 * Starts at 5, and resetSearchState puts both this field and the accuracy seek bar back to 5;
	 * other classes change it through setAccuracy.
	 */
	private int accuracy = 5;
	/**
	 * Position in memoIds of the memo being opened, worked out by refreshSearchResults, whereas
	 * currentPosition is the zero-based place that updateCurrentMemoIndex shows counted from one.
	 */
	private int currentIndex;
	private int currentPosition = 0;
	private String notebookDir;
	/**
	 * -1 means no grid cell is chosen; clearResults puts it back to -1, and refreshSearchResults
	 * uses it as an index into matchIds, so it must be a valid index by then.
	 */
	private int foundIndex = -1;
	private int memoCount = 0;
	private boolean ready = false;
	/**
	 * Set from the intent; when true, a back press that finishes the screen first sets RESULT_OK.
	 */
	private boolean fromEditActivity = false;
	private int touchX;
	private int touchY;

	private int savedMode = 0;
	private int savedIndex = 0;

	private SearchViewMode viewMode;
	private SearchHistoryDb searchHistoryDb;
	private SearchWorkerThread searchWorker = null;
	private ArrayList<Integer> matchIds;
	private ArrayList<Integer> memoIds;
	private ArrayList<Integer> notebookIds;
	private ArrayList<String> notebookTitles;
	private NotebookManager notebookManager;
	/**
	 * Opened in onCreate and kept open, because both the notebook popup adapter and dialog 8194
	 * read from it; releaseResources closes it.
	 */
	private Cursor notebookCursor = null;
	private MemoRecordStore memoRecordStore;

	/**
	 * Raw list cleared at the start of each performSearch; other classes reach it through
	 * getItems.
	 */
	private ArrayList items = new ArrayList();

	private AbstractThumbnailAdapter thumbnailAdapter;
	/**
	 * Thread running SearchFileLoader; startFileLoading waits for a running one to end before it
	 * starts the next, so only one loader runs at a time.
	 */
	private Thread searchThread;

	private static final int WHITE_COLOR = Color.rgb(255, 255, 255);
	private static final int TEXT_COLOR = Color.rgb(120,120,120);

	private String notebookTitle;
	private Animation slideUpAnim = null;
	private Animation slideDownAnim = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Set in onCreate and cleared by the first onWindowFocusChanged, so the delayed focus message
	 * is sent only once per creation.
	 */
	private boolean focusPending = false;
	/**
	 * Display density read in onCreate and used to size both popups.
	 */
	private float density = 0f;

	private static final int MSG_SET_FOCUS = 0;

	// variables for ink text use
	private CanvasCodec canvasCodec = new CanvasCodec();

	/**
	 * Each handler and listener below is built with this activity and acts on it through the
	 * static accessors that follow.
	 */
	private Handler focusHandler = new SearchFocusHandler(this);
	private View.OnClickListener notebookClickListener = new SearchDropDownShowListener(this);
	private EditorListener editorListener = new SearchProgressListener(this);
	private DialogInterface.OnClickListener dialogClickListener = new NotebookPickListener(this);
	private InkModeCallback inkModeCallback = new SearchInkModeListener(this);
	private View.OnClickListener clickListener = new SearchNavigationListener(this);
	private View.OnClickListener memoOpenListener = new SearchMemoOpenListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(this);
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SearchSeekBarListener(this);
	private Handler messageHandler = new SearchMessageHandler(this);
	private SearchHistoryListener historyListener = new SearchMemoSelectionListener(this);
	private SearchHistoryListener notebookListener = new SearchItemClickListener(this);
	private HaasListener haasListener = new SearchResultsObserver(this);
	private IntChecker editorActionListener = new SearchEditorActionListener(this);
	private GestureDetector.SimpleOnGestureListener flingListener = new SearchFlingGestureListener(this);

	/**
	 * Static accessor pairs take the activity as their first argument so that the listener and
	 * handler classes can reach private views and state; they only read or assign and never check
	 * for null.
	 */
	public static InputPanelLayout getInputPanel(SearchActivity activity) {
		return activity.inputPanel;
	}

	public static InkTextEdit getSearchEdit(SearchActivity activity) {
		return activity.searchEdit;
	}

	public static ImageButton getSearchCancelButton(SearchActivity activity) {
		return activity.searchCancelButton;
	}

	public static Button getClearButton(SearchActivity activity) {
		return activity.clearButton;
	}

	public static Button getCloseButton(SearchActivity activity) {
		return activity.closeButton;
	}

	public static SearchHistoryDb getSearchHistoryDb(SearchActivity activity) {
		return activity.searchHistoryDb;
	}

	public static SearchWorkerThread getSearchWorker(SearchActivity activity) {
		return activity.searchWorker;
	}

	public static void clearSearchWorker(SearchActivity activity) {
		activity.searchWorker = null;
	}

	public static ArrayList getItems(SearchActivity activity) {
		return activity.items;
	}

	public static GridView getResultGrid(SearchActivity activity) {
		return activity.resultGrid;
	}

	public static LinearLayout getResultLayout(SearchActivity activity) {
		return activity.resultLayout;
	}

	public static RelativeLayout getFilterLayout(SearchActivity activity) {
		return activity.filterLayout;
	}

	public static AbstractThumbnailAdapter getThumbnailAdapter(SearchActivity activity) {
		return activity.thumbnailAdapter;
	}

	public static void setThumbnailAdapter(SearchActivity activity, AbstractThumbnailAdapter adapter) {
		activity.thumbnailAdapter = adapter;
	}

	public static NotebookManager getNotebookManager(SearchActivity activity) {
		return activity.notebookManager;
	}

	public static MemoRecordStore getMemoRecordStore(SearchActivity activity) {
		return activity.memoRecordStore;
	}

	public static void setMemoRecordStore(SearchActivity activity, MemoRecordStore store) {
		activity.memoRecordStore = store;
	}

	public static ToastCache getToastCache(SearchActivity activity) {
		return activity.toastCache;
	}

	public static ScrollView getMemoViewWrap(SearchActivity activity) {
		return activity.memoViewWrap;
	}

	public static RelativeLayout getMemoLayout(SearchActivity activity) {
		return activity.memoLayout;
	}

	public static InkTextView getMemoView(SearchActivity activity) {
		return activity.memoView;
	}

	public static Button getMovePrevButton(SearchActivity activity) {
		return activity.movePrevButton;
	}

	public static Button getMoveNextButton(SearchActivity activity) {
		return activity.moveNextButton;
	}

	public static void setNotebookDir(SearchActivity activity, String dir) {
		activity.notebookDir = dir;
	}

	public static int getCurrentIndex(SearchActivity activity) {
		return activity.currentIndex;
	}

	public static void setCurrentIndex(SearchActivity activity, int index) {
		activity.currentIndex = index;
	}

	public static int getFoundIndex(SearchActivity activity) {
		return activity.foundIndex;
	}

	public static void setFoundIndex(SearchActivity activity, int index) {
		activity.foundIndex = index;
	}

	public static void setCurrentPosition(SearchActivity activity, int position) {
		activity.currentPosition = position;
	}

	public static int getCurrentPosition(SearchActivity activity) {
		return activity.currentPosition;
	}

	public static void setMemoCount(SearchActivity activity, int count) {
		activity.memoCount = count;
	}

	public static int getMemoCount(SearchActivity activity) {
		return activity.memoCount;
	}

	public static void setNotebookId(SearchActivity activity, int id) {
		activity.notebookId = id;
	}

	public static int getNotebookId(SearchActivity activity) {
		return activity.notebookId;
	}

	public static ArrayList getMatchIds(SearchActivity activity) {
		return activity.matchIds;
	}

	public static void setMatchIds(SearchActivity activity, ArrayList list) {
		activity.matchIds = list;
	}

	public static ArrayList getMemoIds(SearchActivity activity) {
		return activity.memoIds;
	}

	public static void setMemoIds(SearchActivity activity, ArrayList list) {
		activity.memoIds = list;
	}

	public static ArrayList getNotebookIds(SearchActivity activity) {
		return activity.notebookIds;
	}

	public static void setNotebookIds(SearchActivity activity, ArrayList list) {
		activity.notebookIds = list;
	}

	public static ArrayList getNotebookTitles(SearchActivity activity) {
		return activity.notebookTitles;
	}

	public static void setNotebookTitles(SearchActivity activity, ArrayList list) {
		activity.notebookTitles = list;
	}

	public static TextView getMemoCountView(SearchActivity activity) {
		return activity.memoCountView;
	}

	public static Button getNotebookSpinner(SearchActivity activity) {
		return activity.notebookSpinner;
	}

	public static ImageView getAlphaBlendingView(SearchActivity activity) {
		return activity.alphaBlendingView;
	}

	public static PopupWindow getHistoryPopup(SearchActivity activity) {
		return activity.historyPopup;
	}

	public static PopupWindow getNotebookPopup(SearchActivity activity) {
		return activity.notebookPopup;
	}

	public static ListView getHistoryList(SearchActivity activity) {
		return activity.historyList;
	}

	public static ListView getNotebookList(SearchActivity activity) {
		return activity.notebookList;
	}

	public static Animation getSlideUpAnim(SearchActivity activity) {
		return activity.slideUpAnim;
	}

	public static Animation getSlideDownAnim(SearchActivity activity) {
		return activity.slideDownAnim;
	}

	public static GestureDetector getGestureDetector(SearchActivity activity) {
		return activity.gestureDetector;
	}

	public static ImageView getGuideImage(SearchActivity activity) {
		return activity.guideImage;
	}

	public static Cursor getNotebookCursor(SearchActivity activity) {
		return activity.notebookCursor;
	}

	public static void setNotebookTitle(SearchActivity activity, String title) {
		activity.notebookTitle = title;
	}

	public static String getNotebookTitle(SearchActivity activity) {
		return activity.notebookTitle;
	}

	public static void setViewMode(SearchActivity activity, SearchViewMode mode) {
		activity.viewMode = mode;
	}

	public static int getAccuracy(SearchActivity activity) {
		return activity.accuracy;
	}

	public static void setAccuracy(SearchActivity activity, int value) {
		activity.accuracy = value;
	}

	public static void setReady(SearchActivity activity, boolean value) {
		activity.ready = value;
	}

	public static boolean isReady(SearchActivity activity) {
		return activity.ready;
	}

	public static boolean isFromEditActivity(SearchActivity activity) {
		return activity.fromEditActivity;
	}

	public static int getSavedMode(SearchActivity activity) {
		return activity.savedMode;
	}

	public static void setSavedMode(SearchActivity activity, int mode) {
		activity.savedMode = mode;
	}

	public static int getSavedIndex(SearchActivity activity) {
		return activity.savedIndex;
	}

	public static void setSavedIndex(SearchActivity activity, int index) {
		activity.savedIndex = index;
	}

	public static Handler getMessageHandler(SearchActivity activity) {
		return activity.messageHandler;
	}

	/**
	 * Get handles of the child views from the relevant layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		Intent intent = getIntent();
		focusPending = true;
		// -1 means no notebook was given; the title lookup further down then falls back to the
		// first row of the notebook cursor.
		notebookId = intent.getIntExtra("INTENT_SEARCH_NOTEBOOK_ID", -1);
		sortType = intent.getIntExtra("INTENT_NOTEBOOK_SORT_TYPE", 4);
		fromEditActivity = intent.getBooleanExtra("INTENT_FROM_EDIT_ACTIVITY", false);

		density = getApplicationContext().getResources().getDisplayMetrics().density;

		try{
			// Sets ViewConfiguration's private sHasPermanentMenuKey field to false on this
			// configuration object; any reflection failure is only printed and creation goes on.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		inputPanel = (InputPanelLayout) findViewById(R.id.input_panel);
		inputModeHandle = (LinearLayout)findViewById(R.id.nc_inputmode_handle);

		settingButton = (Button) findViewById(R.id.btn_optmenu_setting);
		searchCancelButton = (ImageButton) findViewById(R.id.nc_et_search_cancel_x);
		searchCancelButton.setOnClickListener(clickListener);
		searchEdit = (InkTextEdit) findViewById(R.id.nc_et_search_text);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setUnderLineMode(false);
		searchEdit.setSingleLine();

		guideText = (TextView) findViewById(R.id.guide_search_text1);
		guideTextLayout = (LinearLayout) findViewById(R.id.guide_search_text_layout);
		guideInkLayout = (LinearLayout) findViewById(R.id.guide_search_ink_layout);
		topHandleButton = (ImageButton) findViewById(R.id.input_top_handle_main_btn);

		// The input mode saved in preferences (default 0) is passed in so the panel starts in the
		// last used mode, and setGuideMode then shows the guide that matches it.
		inputPanel.init(this, inputModeHandle, searchEdit, getSoftInputMode(), topHandleButton);
		setGuideMode(inputPanel.getInputMode());
		inputPanel.setSettingOptionBtn(settingButton);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.setLongClickable(true);
		searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		searchEdit.setTextColor(TEXT_COLOR);
		searchEdit.setSearchEditText();
		searchEdit.setOnClickListener(new SearchDropDownClickListener(this));
		searchEdit.setOnIMEBackListener(new SearchBackPressHandler(this));

		viewMode = SearchViewMode.SEARCH_LIST;
		// Pen settings come from preferences with defaults 12 and black; onPause and
		// releaseResources write them back.
		inputPanel.setPenWidthValue(getPenWidth());
		inputPanel.setPenColor(getPenColor());
		inputPanel.setOnChangeListener(editorListener);
		inputPanel.setOnSearchClickListener(inkModeCallback);

		clearButton = (Button) findViewById(R.id.nc_btn_search_clear);
		clearButton.setOnClickListener(clickListener);
		clearButton.setEnabled(false);
		closeButton = (Button) findViewById(R.id.nc_btn_search_cancel);
		closeButton.setOnClickListener(clickListener);
		toastCache = new ToastCache(this);
		memoRecordStore = MemoRecordStore.getInstance(this);
		searchHistoryDb = SearchHistoryDb.getInstance(this);

		emptyLayout = (RelativeLayout) findViewById(R.id.empty_notebook_search_layout);
		guideWrapLayout = (LinearLayout) findViewById(R.id.guide_search_text_wrap_layout);
		resultGrid = (GridView) findViewById(R.id.nc_grid_search_result);
		resultGrid.setOnItemClickListener(itemClickListener);
		resultGrid.setEmptyView((RelativeLayout) findViewById(R.id.empty_notebook_search_layout));
		resultGrid.setOnTouchListener(new SearchViewTouchListener(this));

		emptyLayout.setOnTouchListener(new SearchOverlayTouchListener(this));

		resultLayout = (LinearLayout) findViewById(R.id.wrap_result_memo_layout);
		filterLayout = (RelativeLayout) findViewById(R.id.memo_filter_layout);

		searchEdit.setHaasListener(haasListener);
		memoLayout = (RelativeLayout) findViewById(R.id.nc_layout_memo);
		memoLayout.setVisibility(View.GONE);

		movePrevButton = (Button) findViewById(R.id.move_prev);
		movePrevButton.setOnClickListener(clickListener);
		moveNextButton = (Button) findViewById(R.id.move_next);
		moveNextButton.setOnClickListener(clickListener);

		memoCountView = (TextView) findViewById(R.id.memo_count);
		currentMemoIndexView = (TextView) findViewById(R.id.current_memo_idx);

		memoView = (InkTextView) findViewById(R.id.memo_view_edit);
		memoView.setOnClickListener(memoOpenListener);
		memoView.setOnTouchListener(new SearchTouchListener(this));

		searchEdit.setOnHaasListener(new SearchStringCallback(this));
		inputPanel.setOnImeButtonListener(new SearchActivityHolder(this));

		memoViewWrap = (ScrollView) findViewById(R.id.memo_view_edit_wrap);
		notebookSpinner = (Button) findViewById(R.id.spinner_notebook);
		notebookSpinner.setOnClickListener(notebookClickListener);
		alphaBlendingView = (ImageView) findViewById(R.id.nc_alpha_blending_search);

		// The FIRST_START flag in its own preference file is true only until the first launch
		// clears it, so the ink input mode and the overlay are forced only once.
		SharedPreferences myPrefs = getSharedPreferences("firstStart_search", MODE_PRIVATE);
		SharedPreferences.Editor edit = myPrefs.edit();

		boolean firstStart = false;
		firstStart = myPrefs.getBoolean("FIRST_START", true);
		if (firstStart) {
			edit.putBoolean("FIRST_START", false);
			edit.commit();
		}

		boolean needInkInputMode = firstStart;
		if (needInkInputMode) {
			// On the first launch, start with the ink input mode
			inputPanel.setInputMode(1);
			alphaBlendingView.setVisibility(View.VISIBLE);
		} else {
			alphaBlendingView.setVisibility(View.GONE);
		}

		// Initialize the popup window that displays the search history
		Context ctx = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View historyPopupView = inflater.inflate(R.layout.popup_search_history, null);

		float historyPopupScale = 1.8F;
		// Width is the scaled base plus fixed margins; at density 2.0 it is (int)427.0 + 14 + 30 =
		// 471 pixels.
		historyPopup = new PopupWindow(historyPopupView, (int)(213.5 * density) + 14 + 30, LayoutParams.WRAP_CONTENT);
		historyList = (ListView) historyPopupView.findViewById(R.id.search_history_list);
		historyList.setDivider(getResources().getDrawable(R.drawable.divider));

		// Initialize the popup window that displays the notebook spinner
		View notebookPopupView = inflater.inflate(R.layout.popup_select_notebook, null);
		// Scaled by both density and the 1.8 factor; at density 2.0 this is (int)403.2 + 14 = 417
		// pixels.
		notebookPopup = new PopupWindow(
				notebookPopupView,
				(int)(112.0F * density * historyPopupScale) + 14,
				LayoutParams.WRAP_CONTENT);

		notebookList = (ListView) notebookPopupView.findViewById(R.id.select_notebook_list);
		notebookList.setDivider(getResources().getDrawable(R.drawable.divider));

		guideImage = (ImageView) findViewById(R.id.guide_search_image);
		updateGuidePadding();

		messageHandler.sendEmptyMessage(12292);

		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		slideUpAnim.setAnimationListener(new SearchFadeOutListener(this));

		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		slideDownAnim.setAnimationListener(new SearchFadeInListener(this));

		gestureDetector = new GestureDetector(getApplicationContext(), flingListener);
		accuracySeekBar = (SeekBar) findViewById(R.id.accuracy_seekbar);
		accuracySeekBar.setOnSeekBarChangeListener(seekBarListener);

		accuracyText = (TextView) findViewById(R.id.search_accuracy_text);
		accuracyHighText = (TextView) findViewById(R.id.accuracy_high_text);
		accuracyLowText = (TextView) findViewById(R.id.accuracy_low_text);
		emptyViewText = (TextView) findViewById(R.id.search_empty_view_text);

		// Creates an object of Notebook Managing class and retrieve notebook information
		notebookManager = new NotebookManager(this, sortType);

		// Initialize the search history and selected notebook
		Cursor historyCursor = searchHistoryDb.contentResolver.query(SearchHistoryUri.CONTENT_URI,
				searchHistoryDb.projection, null, null, "KEY_SEARCH_TIME DESC");
		// The history is sorted by KEY_SEARCH_TIME descending, so adapter position 0 is the newest
		// search and the last position is the oldest, which performSearch removes when the list is
		// full.
		SearchHistoryAdapter historyAdapter = (SearchHistoryAdapter)historyList.getAdapter();

		if (historyCursor != null) {
			if (historyAdapter == null) {
				historyAdapter = new SearchHistoryAdapter(this, historyCursor);
				historyAdapter.setListener(historyListener);
				historyList.setAdapter(historyAdapter);
			} else {
				// An adapter is already attached, so this second cursor is closed at once rather
				// than left open.
				historyCursor.close();
			}
		}

		// Moves to the first row so the fallback below can read that row's title directly.
		notebookCursor = notebookManager.notebookDb.queryNotebooks(null, null, notebookManager.sortOrder, true);
		notebookCursor.moveToFirst();

		// A notebook id passed in the intent selects that notebook's title
		if(notebookId != -1) {
			// An explicit notebook id wins, and its title comes from the memo record store.
			notebookTitle = memoRecordStore.getNotebookCoverTitle(notebookId);
		}

		// Otherwise fall back to the first notebook of the list
		else if(notebookCursor != null && notebookCursor.getCount() > 0) {
			// Without an id, the first notebook in the sort order is chosen and its id is looked
			// up from its title.
			notebookTitle = notebookCursor.getString(
					notebookCursor.getColumnIndex("KEY_COVER_TITLE_STRING"));
			notebookId = notebookManager.getNotebookIdByName(notebookTitle);
		}

		notebookSpinner.setText(notebookTitle);

		// Apply the notebook adapter to popup listview
		String from[] = { "KEY_COVER_TITLE_STRING" };
		int to[] = { R.id.text1 };
		SpinnerCursorAdapter notebookListAdapter = new SpinnerCursorAdapter(
				getApplicationContext(), notebookCursor, from, to);

		notebookListAdapter.setListener(notebookListener);
		notebookList.setAdapter(notebookListAdapter);

		// Fill the result grid with the memo summaries
		Cursor memoCursor = memoRecordStore.queryMemoSummaries(null, 1);
		SearchResultGridAdapter gridAdapter = (SearchResultGridAdapter) resultGrid.getAdapter(); 

		// thumbnailAdapter holds the existing grid adapter, or null, until a new adapter is
		// created below and replaces it.
		thumbnailAdapter = gridAdapter;
		if (memoCursor != null) {
			if (gridAdapter == null) {
				gridAdapter = new SearchResultGridAdapter(this, memoCursor, null);
				thumbnailAdapter = gridAdapter;
				resultGrid.setAdapter(gridAdapter);
			} else {
				memoCursor.close();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LaunchActivity.saveStartActivity(this, 5);

		// Redraws the open memo only when it is showing and has ink in it.
		if((memoLayout.getVisibility() == View.VISIBLE) && memoView.getInkCount() > 0) {
			memoView.refresh();
		}

		// The follow-up messages are sent only while the search field is visible; mode 1 adds
		// message 12294 at 100 ms, before 12292 at 200 ms.
		if (searchEdit.getVisibility() == View.VISIBLE) { 
			if(getSoftInputMode() == 1) {
				messageHandler.sendEmptyMessageDelayed(12294, 100);
			}
			messageHandler.sendEmptyMessageDelayed(12292, 200);
			inputPanel.setPenWidthValue(getPenWidth());
			inputPanel.setPenColor(getPenColor());			
		}

		// These are looked up again rather than reused, because onConfigurationChanged replaces
		// the last child of guideWrapLayout with a freshly inflated guide layout.
		guideInkLayout = (LinearLayout) findViewById(R.id.guide_search_ink_layout);
		guideTextLayout = (LinearLayout) findViewById(R.id.guide_search_text_layout);
		
		if(searchEdit != null) {
			searchEdit.setCursorVisible(true);
		}
	}

	@Override
	protected void onPause() {
		if(inputPanel != null) {
			// Saves the panel state so that onCreate and onResume can restore it.
			saveSoftInputMode(inputPanel.getInputMode());
			savePenWidth(inputPanel.getPenWidthValue());
			savePenColor(inputPanel.getPenColor());
		}

		messageHandler.sendEmptyMessage(12294);
		messageHandler.sendEmptyMessage(12290);

		// A running search is stopped by interrupting it and clearing its running flag, and the
		// reference is dropped so no later code waits on it.
		if (searchWorker != null && searchWorker.isRunning()) {
			searchWorker.interrupt();
			searchWorker.setRunning(false);
			searchWorker = null;
		}
		
		if(searchEdit != null) {
			searchEdit.setCursorVisible(false);
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}

	public static void applyGuideMode(SearchActivity activity, int editMode) {
		activity.setGuideMode(editMode);
	}

	private void setGuideMode(int editMode) {
		//set guide text
		if (editMode == 0) {
			guideText.setText(R.string.guide_search_text);
		} else {
			guideText.setText(R.string.guide_search_ink);
		}

		guideTextLayout.setVisibility(
				editMode == 0 ? View.VISIBLE : View.GONE);
		guideInkLayout.setVisibility(
				editMode == 1 ? View.VISIBLE : View.GONE);
	}

	public static void dismissHistoryPopup(SearchActivity activity) {
		if (activity.historyPopup != null && activity.historyPopup.isShowing()) {
			activity.historyPopup.dismiss();
		}
	}

	public static void dismissNotebookPopup(SearchActivity activity) {
		if (activity.notebookPopup != null && activity.notebookPopup.isShowing()) {
			activity.notebookPopup.dismiss();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// On gaining focus while the search field is gone or a memo is open, message 12294 is
			// sent.
			if (searchEdit.getVisibility() == View.GONE
					|| memoLayout.getVisibility() == View.VISIBLE) {
				messageHandler.sendEmptyMessage(12294);
			}
		}
		// Runs on the first focus change after onCreate, whether focus was gained or lost, and
		// sends MSG_SET_FOCUS after 300 ms.
		if (focusPending) {
			focusHandler.sendEmptyMessageDelayed(MSG_SET_FOCUS, 300);
			focusPending = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Refreshes the guide and the visible strings from resources, so they follow the new
		// configuration (for example a locale change) without the activity being recreated.
		setGuideMode(inputPanel.getInputMode());
		// Removes the last child of the guide wrapper and inflates a new guide layout in its
		// place.
		guideWrapLayout.removeViewAt(guideWrapLayout.getChildCount() -1);
		guideWrapLayout.addView(getLayoutInflater().inflate(R.layout.guide_search_layout, null));

		closeButton.setText(getApplicationContext().getResources().getString(R.string.close));
		searchEdit.setHint(getApplicationContext().getResources().getString(R.string.search));
		accuracyText.setText(getApplicationContext().getResources().getString(R.string.accuracy));
		accuracyHighText.setText(getApplicationContext().getResources().getString(R.string.acc_high));
		accuracyLowText.setText(getApplicationContext().getResources().getString(R.string.acc_low));
		emptyViewText.setText(getApplicationContext().getResources().getString(R.string.no_result));
		// The result count is formatted again from the stored memoCount, so the number stays the
		// same after the template changes.
		memoCountView.setText(String.format(getResources().getString(R.string.search_result_count), memoCount));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu key releases are consumed and never reach the framework.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		// Id 256 is the non-cancelable "loading" spinner that startFileLoading shows.
		case 256:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setCancelable(false);
			progress.setMessage(getResources().getString(R.string.loading));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		case 8194:
			// Id 8194 lists the notebooks straight from notebookCursor, so that cursor must still
			// be open when the dialog is built.
			dialog = new AlertDialog.Builder(this).setTitle("select notebook")
			.setCursor(notebookCursor, dialogClickListener,
					"KEY_COVER_TITLE_STRING").create();
			break;
		case 8193:
			// Id 8193 is the indeterminate "searching" dialog; it can be cancelled with back,
			// SearchCancelListener handles the cancel, and touches outside it do not close it.
			dialog = ProgressDialog.show(this,
					null,
					getString(R.string.searching),
					true,
					true,
					new SearchCancelListener(this));
			dialog.setCanceledOnTouchOutside(false);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
	}

	public static void notifyNoResult(SearchActivity activity) {
		activity.showNoResult();
	}

	private void showNoResult() {
		// Input mode 0 gets the text "no result" message; any other mode gets the ink version.
		if(inputPanel.getInputMode() == 0) {
			toastCache.getToastForResource(R.string.no_result).show();
		} else {
			toastCache.getToastForResource(R.string.no_ink_result).show();
		}
	}

	public static void startSearch(SearchActivity activity, InputType type) {
		activity.performSearch(type);
	}

	private void performSearch(InputType type) {
		// Earlier items are cleared before any check, so they are gone even when the method
		// returns early.
		items.clear();

		EditState state = searchEdit.getEditState();
		if (state == null) {
			return;
		}

		// The encoded canvas is both the history key and the stored data; a null or empty encoding
		// ends the search with no message.
		byte[] latestblob = CanvasCodec.encodeCanvas(state);
		if( latestblob == null || latestblob.length <= 0 ) {
			return;
		}

		// An edit state with no items shows the "no result" toast and adds nothing to the history.
		if(state.items.size() <= 0){
			updateGuidePadding();
			showNoResult();
			return;
		} else {
			int foundId = -1;
			// Text queries match a history row only by exact byte equality of the encoded data,
			// and the scan stops at the first (newest) match.
			if (type == InputType.Text) {
				Cursor c = ((CursorAdapter) historyList.getAdapter()).getCursor();
				if (c != null && c.moveToFirst()) {
					do {
						int id = c.getInt(SearchColumns.idColumn);  
						byte[] blob = c.getBlob(SearchColumns.dataColumn);
						if((Arrays.equals(latestblob, blob)) && (foundId == -1)){
							foundId = id;
							break;
						}
					} while (c.moveToNext());
				}
			} else {
				Cursor c = ((CursorAdapter) historyList.getAdapter()).getCursor();			
				if (c != null && c.moveToFirst()) {
					do {
						int id = c.getInt(SearchColumns.idColumn);  
						byte[] blob = c.getBlob(SearchColumns.dataColumn);

						// Ink queries match a history row by CanvasCodec.isSameCanvasLayout rather
						// than by byte equality.
						if(CanvasCodec.isSameCanvasLayout(latestblob, blob) && (foundId == -1)){
							foundId = id;
							break;
						}
					} while (c.moveToNext());
				}
			}

			// A repeated query only gets a new timestamp, which moves it to the top of the
			// time-sorted history.
			if(foundId != -1){
				long currentTimeMillis = System.currentTimeMillis();
				Uri uri = ContentUris.withAppendedId(SearchHistoryUri.CONTENT_URI, foundId);
				ContentValues values = new ContentValues();
				values.put("KEY_SEARCH_TIME", Long.valueOf(currentTimeMillis));
				searchHistoryDb.contentResolver.update(uri, values, null, null);
			} else {
				// Keep at most 7 history entries; drop the last one
				if (historyList.getAdapter().getCount() >= 7) {
					int deletingId = (int) historyList.getAdapter().getItemId(historyList.getAdapter().getCount() -1);
					searchHistoryDb.deleteRecord(deletingId);
				}

				long currentTimeMillis = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("KEY_SEARCH_TYPE", Integer.valueOf(type.ordinal()));
				values.put("KEY_SEARCH_TIME", Long.valueOf(currentTimeMillis));
				values.put("KEY_SEARCH_DATA", latestblob);
				Uri uri = searchHistoryDb.contentResolver.insert(SearchHistoryUri.CONTENT_URI, values);
				if (uri != null) {
					ContentUris.parseId(uri);
				}
			}
			((CursorAdapter) historyList.getAdapter()).notifyDataSetChanged();

			if (state != null) {
				// Non-ink queries are turned into a string by joining the text of every TextChar
				// in the edit state, for example "n","o","t","e" gives "note".
				if (type != InputType.Ink) {
					TextBuffer buffer = new TextBuffer(state.items);
					String result = "";
					for(int i=0; i<buffer.elements.length; i++) {
						TextChar element = (TextChar)buffer.getElement(i);
						result = result.concat(element.text);
					}

					if(result != null) {
						if (result.length() > 0) {
							// An older worker is interrupted and dropped before the new one
							// starts, so only the latest query keeps running.
							if(searchWorker != null) {
								searchWorker.interrupt();
								searchWorker.setRunning(false);
								searchWorker = null;
							}
							showDialog(8193);
							searchWorker = new SearchWorkerThread(SearchActivity.this, InputType.Text, result);
							searchWorker.setRunning(true);
							searchWorker.start();
						}
					}
				} else {
					// The searching dialog is shown before the ink count is checked; with no ink,
					// messages 12290 and 12291 are sent and no worker starts.
					showDialog(8193);
					if (searchEdit != null && searchEdit.getInkCount() > 0) {
						if (searchWorker != null) {
							searchWorker.interrupt();
							searchWorker.setRunning(false);
							searchWorker = null;
						}

						searchWorker = new SearchWorkerThread(SearchActivity.this, InputType.Ink, null);
						searchWorker.setRunning(true);
						searchWorker.start();
					} else {
						messageHandler.sendEmptyMessage(12290);
						messageHandler.sendEmptyMessage(12291);
					}
				}
			}
		}
	}

	/**
	 * Key event handler.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandled = true;

		// Only the key-up of back is acted on, and it closes one layer at a time: the notebook
		// popup, then the history popup, then the open memo (returning to the results), and only
		// then the screen.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (notebookPopup != null && notebookPopup.isShowing()) {
				notebookPopup.dismiss();
			} else if (historyPopup != null && historyPopup.isShowing()) {
				historyPopup.dismiss();
			} else if (memoLayout != null && memoLayout.getVisibility() == View.VISIBLE) {
				memoLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
			} else {
				if (fromEditActivity) {
					setResult(RESULT_OK);	
				} 
				finish();
			}
		} else {
			// Volume keys count as free when the phone is not in a call and no music is playing.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			boolean isAudioPlaying =  audioManager.getMode() == AudioManager.MODE_IN_CALL;
			if (audioManager.isMusicActive()) {          	
				isAudioPlaying = true;
			}

			// Both the down and up events of a free volume key are consumed, but only the up event
			// scrolls the memo: volume down scrolls by -1 and volume up by +1.
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && isAudioPlaying == false) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					memoView.scrollLine(-1);
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && isAudioPlaying == false) {					
				if (event.getAction() == KeyEvent.ACTION_UP) {
					memoView.scrollLine(1);
				}
			} else {
				// Every other key, including the key-down of back, goes to the normal dispatch.
				isHandled = super.dispatchKeyEvent(event);	
			}
		}

		return isHandled;
	}

	public static void resetSearchState(SearchActivity activity) {
		if (activity.filterLayout != null) {
			activity.filterLayout.setVisibility(View.GONE);			
		}
		if (activity.accuracySeekBar != null) {
			activity.accuracySeekBar.setProgress(5);
		}

		activity.accuracy = 5;
	}

	public static String buildSelectionString(ArrayList<Integer> ids) {
		String realSelection = null;

		// A null list gives null and an empty list gives ""; for [3, 7] the result is "_id = 3 OR
		// _id = 7".
		if (ids == null) {
			return null;
		} else {
			realSelection = "";
		}

		for (int i = 0; i < ids.size(); i++) {
			String idString = ids.get(i).intValue() != 0
					? "_id = " + ids.get(i)
					: "";
			realSelection += idString;

			if (i < ids.size() - 1) {
				realSelection += " OR ";	
			}
		}

		return realSelection;
	}

	public static void clearSearchResults(SearchActivity activity) {
		activity.clearResults();
	}

	private void clearResults() {
		// Does nothing until both result lists exist; after that it empties the lists, resets the
		// counters and indices to their starting values, hides the results and the memo, and
		// restores the guide.
		if(matchIds != null && notebookIds != null) {
			matchIds.clear(); 
			notebookIds.clear(); 
			notebookTitles.clear();
			currentPosition = 0;
			memoCount = 0;
			foundIndex = -1;
			currentIndex = 0;
			if(resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
				resultLayout.setVisibility(View.GONE);
			}
			if(memoLayout != null) {
				memoLayout.setVisibility(View.GONE);
			}
			updateGuidePadding();
			setGuideMode(inputPanel.getInputMode());
		}

	}

	@Override
	public void onBackPressed() {
		// Closes the history popup before the notebook popup, the opposite order from
		// dispatchKeyEvent.
		if(historyPopup != null && historyPopup.isShowing()) {
			historyPopup.dismiss();
		} else if(notebookPopup != null && notebookPopup.isShowing()) {
			notebookPopup.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	public static void requestFirstSearchHint(SearchActivity activity) {
		activity.showFirstSearchHint();
	}

	private void showFirstSearchHint() {
		SharedPreferences history = getSharedPreferences("DioNote_PREFERENCE", MODE_PRIVATE);
		boolean isFirst = history.getBoolean("firstSearch", true);
		// The hint is shown only when the "firstSearch" flag is still true and the current worker
		// is an ink search.
		boolean isFirstSearchHint = (isFirst == true) &&
				(SearchWorkerThread.getMode(searchWorker) == InputType.Ink);

		if (isFirstSearchHint) {
			// Slides the filter bar down and sends message 12296 after 2 seconds, then clears the
			// flag so the hint never shows again.
			filterLayout.startAnimation(slideDownAnim);
			messageHandler.sendEmptyMessageDelayed(12296, 2000);
		
			SharedPreferences.Editor edit = history.edit();
			edit.putBoolean("firstSearch", false);
			edit.commit();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean isHandled = true;

		// While the overlay is visible, a touch only hides it and is consumed, so it never reaches
		// the views underneath.
		if (alphaBlendingView.getVisibility() == View.VISIBLE) {
			alphaBlendingView.setVisibility(View.GONE);
		} else {
			// A touch down that closes an open popup is consumed, so the tap does not also act on
			// the view below it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (notebookPopup != null && notebookPopup.isShowing()) {
					notebookPopup.dismiss();
					return isHandled;
				}
				if (historyPopup != null && historyPopup.isShowing()) {
					historyPopup.dismiss();
					return isHandled;
				}
			}
			isHandled = super.dispatchTouchEvent(event);
		}

		return isHandled;
	}

	public static int getTouchX(SearchActivity activity) {
		return activity.touchX;
	}

	public static void setTouchX(SearchActivity activity, int x) {
		activity.touchX = x;
	}

	public static int getTouchY(SearchActivity activity) {
		return activity.touchY;
	}

	public static void setTouchY(SearchActivity activity, int y) {
		activity.touchY = y;
	}

	/**
	 * The search bar is the search input: hidden while a memo is shown, flipped back at once.
	 */
	public static void toggleSearchBar(SearchActivity activity) {
		activity.searchEdit.setVisibility(activity.searchEdit.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	/**
	 * foundIndex is the tapped cell of the (accuracy-filtered) grid, whose ids are matchIds;
	 * currentIndex becomes that memo's place in memoIds, which the file loader and the open
	 * listener read.
	 */
	public static void refreshSearchResults(SearchActivity activity) {
		// For example, with matchIds [12, 30], foundIndex 1 and memoIds [5, 30, 12], the chosen id
		// is 30 and currentIndex becomes 1.
		activity.currentIndex = activity.memoIds.indexOf(activity.matchIds.get(activity.foundIndex));
		startFileLoading(activity);
	}

	public static void startFileLoading(SearchActivity activity) {
		activity.showDialog(256);
		// join runs on the calling thread, so a caller on the UI thread blocks until the previous
		// loader has finished.
		if (activity.searchThread != null && activity.searchThread.isAlive()) {
			try {
				activity.searchThread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		// Every call starts a new loader thread, and the 256 dialog shown above stays up until
		// something dismisses it.
		activity.searchThread = new Thread(new SearchFileLoader(activity));
		activity.searchThread.start();
	}

	public static String getMemoFilePath(SearchActivity activity, int position) {
		String path = null;
		MemoRecordStore store = activity.memoRecordStore;
		// position must be a valid index into memoIds, otherwise get throws.
		int memoId = activity.memoIds.get(position);
		String[] projection = { "KEY_MEMO_TITLE" };
		String memoTitle = null;

		// Ids of zero or less skip the query, so memoTitle stays null and the method returns null.
		if (memoId > 0) {
			Cursor cursor = store.contentResolver.query(
					ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId), projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					memoTitle = cursor.getString(0);
				}
				cursor.close();
			}
		}

		if (activity.notebookDir != null && memoTitle != null) {
			// Builds appDataPath/notebookDir/memos/title.dat, for example directory "nb1" and
			// title "m3" give ".../nb1/memos/m3.dat"; if either the directory or the title is
			// missing, the result is null.
			path = DioNotePlusApp.appDataPath + "/" + activity.notebookDir + "/memos/" + memoTitle + ".dat";
		}
		return path;
	}

	public static void updateCurrentMemoIndex(SearchActivity activity) {
		// currentPosition is zero-based, so the first of 4 results shows as 1 and 4.
		activity.currentMemoIndexView.setText(String.format(
				activity.getResources().getString(R.string.current_memo_index),
				activity.currentPosition + 1, activity.memoCount));
	}

	/**
	 * Panel settings share the "DioNote_PREFERENCE" file and are written with commit, so each save
	 * finishes before the method returns.
	 */
	public final void saveSoftInputMode(int softInputMode) {
		SharedPreferences prefs = getSharedPreferences("DioNote_PREFERENCE", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Soft_Input_Mode", softInputMode);
		editor.commit();
	}

	private int getSoftInputMode() {
		SharedPreferences prefs = getSharedPreferences("DioNote_PREFERENCE", Activity.MODE_PRIVATE);
		// 0 is the input mode used when nothing has been saved yet.
		return prefs.getInt("Soft_Input_Mode", 0);
	}

	private void savePenWidth(int width) {
		SharedPreferences prefs = getSharedPreferences("DioNote_PREFERENCE", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Panel_PenWidth", width);
		editor.commit();
	}

	private int getPenWidth() {
		SharedPreferences prefs = getSharedPreferences("DioNote_PREFERENCE", Activity.MODE_PRIVATE);
		return prefs.getInt("Panel_PenWidth", 12);
	}
	
	private void savePenColor(int color) {
		SharedPreferences prefs = getSharedPreferences("DioNote_PREFERENCE", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Panel_PenColor", color);
		editor.commit();
	}

	private int getPenColor() {
		SharedPreferences prefs = getSharedPreferences("DioNote_PREFERENCE", Activity.MODE_PRIVATE);
		return prefs.getInt("Panel_PenColor", Color.BLACK);
	}

	public static void refreshGuidePadding(SearchActivity activity) {
		activity.updateGuidePadding();
	}

	private void updateGuidePadding() {
		if(guideImage != null && guideText != null) {
			// Hide the guide image on short screens
			if(Utils.tempGetEditHeight(this) < 900) {
				guideImage.setVisibility(View.GONE);
				guideText.setPadding(0, 172, 0, 0);
			} else {
				guideImage.setVisibility(View.VISIBLE);
				guideText.setPadding(0, 0, 0, 0);
			}
		}
	}

	public static void releaseActivityResources(SearchActivity activity) {
		activity.releaseResources();
	}

	private void releaseResources() {
		// Called from onDestroy and through releaseActivityResources; it closes the shared
		// notebook cursor, saves the panel settings and closes any open popup.
		if(notebookCursor != null) {
			notebookCursor.close();		
		}
		if(inputPanel != null) {
			saveSoftInputMode(inputPanel.getInputMode());
			savePenWidth(inputPanel.getPenWidthValue());
			savePenColor(inputPanel.getPenColor());
		}
	
		if(notebookPopup != null && notebookPopup.isShowing()) {
			notebookPopup.dismiss();
		}
		if(historyPopup != null && historyPopup.isShowing()) {
			historyPopup.dismiss();
		}
	}
}
