/*
 * Runs the memo editor screen and keeps all its state in private fields. The split-out listener,
 * task and handler classes read and write that state through the public static accessors and
 * operations further down. onCreate builds the handler, save worker and stores and wires every
 * button, popup and seek bar to those classes. openFromIntent then either loads an existing memo
 * through LoadMemoTask or starts a new one, possibly filled from shared data. A memo is either ink
 * text, edited in the InkTextEdit and encoded with CanvasCodec, or a sketch drawn on the
 * DizzyView, and the show and init methods switch the containers between the two. The saves in
 * this class go through saveMemo, which hands the memo, previews and pending MemoAction to
 * MemoSaveWorker.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.diodraw.DizzyView;
import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.sketch.ColorSelectView;
import com.cylazo.dionote.sketch.StrokePreview;
import com.cylazo.dionote.util.NetworkInfoReceiver;
import com.cylazo.dionote.util.Utils;
import com.cylazo.dionote.util.sync.SyncManager;
import com.cylazo.dionote.util.sync.memo.IMemoSyncTarget;
import com.cylazo.dionote.widget.PreviewListView;
import com.cylazo.inktextedit.editview.InkTextEdit;
import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.ActivityHolder;
import unnamed.BackClickListener;
import unnamed.CanvasCodec;
import unnamed.CaptureChoiceClickListener;
import unnamed.ClearAllDialogListener;
import unnamed.ClearFlagClickListener;
import unnamed.ClearTextClickListener;
import unnamed.DeleteMemoDialogListener;
import unnamed.DialogCancelListener;
import unnamed.DialogDismissListener;
import unnamed.DoneClickListener;
import unnamed.EditModeClickListener;
import unnamed.EditState;
import unnamed.EditorEventListener;
import unnamed.FileUtils;
import unnamed.FlickDirection;
import unnamed.FontSizeDecreaseClickListener;
import unnamed.FontSizeIncreaseClickListener;
import unnamed.ForwardClickListener;
import unnamed.HidePopupClickListener;
import unnamed.HideSecondPopupClickListener;
import unnamed.HistoryChangeListener;
import unnamed.InkTextDelayClickListener;
import unnamed.InputDialogShowListener;
import unnamed.InputTextWatcher;
import unnamed.InsertImageClickListener;
import unnamed.LoadMemoTask;
import unnamed.LoadMemoThread;
import unnamed.MemoAction;
import unnamed.MemoContent;
import unnamed.MemoEditActionInterface;
import unnamed.MemoEditActionListener;
import unnamed.MemoEditCallbackA;
import unnamed.MemoEditCallbackB;
import unnamed.MemoEditHandler;
import unnamed.MemoEditPageListener;
import unnamed.MemoEditTouchListener;
import unnamed.MemoGestureListener;
import unnamed.MemoItem;
import unnamed.MemoItemClickListener;
import unnamed.MemoMoveClickListener;
import unnamed.MemoPageListener;
import unnamed.MemoRecordStore;
import unnamed.MemoReorderListener;
import unnamed.MemoSaveWorker;
import unnamed.MemoThumbnailAdapter;
import unnamed.MemoType;
import unnamed.MenuToggleClickListener;
import unnamed.SaveCompleteListener;
import unnamed.ModeChangeListener;
import unnamed.NetworkChecker;
import unnamed.ClearAllCancelListener;
import unnamed.NoOpDialogClickListener;
import unnamed.NotebookInfo;
import unnamed.NotebookManager;
import unnamed.OnMemoActionListener;
import unnamed.PageNavigateClickListener;
import unnamed.PenPreferences;
import unnamed.PenSizeListener;
import unnamed.PenTouchListener;
import unnamed.EraserSeekTouchListener;
import unnamed.PenWidthSeekListener;
import unnamed.EraserWidthSeekListener;
import unnamed.PopupDismissClickListener;
import unnamed.ReloadRunnable;
import unnamed.SeekBarChangeListener;
import unnamed.SeekBarDecreaseClickListener;
import unnamed.SeekBarIncreaseClickListener;
import unnamed.ShareMemoTask;
import unnamed.ShowDialogClickListener;
import unnamed.SketchLoadFinishListener;
import unnamed.SpacingDecreaseClickListener;
import unnamed.SpacingIncreaseClickListener;
import unnamed.SubmenuHideListener;
import unnamed.SyncCancelCallback;
import unnamed.TextBuffer;
import unnamed.TextSelectListener;
import unnamed.ToastCache;
import unnamed.ToolbarClickListener;
import unnamed.MemoPopupMenuClickListener;
import unnamed.ToolbarLongClickListener;
import unnamed.UndoRedoClickListener;

/**
 * The memo editor: an ink text memo in an InkTextEdit over the InputPanelLayout pen panel, or a
 * sketch memo on a DizzyView. The split-out listeners reach its state through the static
 * accessors below; MemoEditHandler runs the actions they post.
 */
public class MemoEditActivity extends Activity {
	/**
	 * Request code for the gallery pick. onActivityResult also handles the literal codes 2, 3 and
	 * 5.
	 */
	private static final int REQUEST_GALLERY = 1;

	/**
	 * MemoEditHandler built in onCreate on the main thread. Messages sent to it, such as 1 for a
	 * new memo or a type switch, are handled there.
	 */
	private Handler handler;
	/**
	 * Runs the save off the UI thread. onDestroy stops it.
	 */
	private MemoSaveWorker saveWorker;
	private MemoRecordStore memoStore;
	private NotebookManager notebookManager;
	private ToastCache toastCache;
	private PenPreferences penPreferences;
	private InputMethodManager inputMethodManager;
	private GestureDetector gestureDetector;
	private OnMemoActionListener memoActionListener;
	private MemoEditActionInterface editAction;
	private View.OnClickListener saveClickListener;
	private NetworkInfoReceiver networkReceiver;
	private NetworkChecker networkInfo;
	private IMemoSyncTarget syncTask;

	private InputPanelLayout slidingView;
	private ViewGroup panelContent;
	private InkTextEdit inkTextView;
	private DizzyView canvasView;
	private View titleBar, editToolbar, submenuView, pageListLayout, textContainer, sketchContainer;
	private ImageView previewImage, sketchView;
	private TextView pageIndicator;
	private PreviewListView memoList;
	private View prevButton, nextButton, pageListButton, typeButton, saveButton, doneButton, menuButton;
	private View penButton, markerButton, brushButton, eraserButton, undoButton, redoButton, insertImageButton, clearButton;
	private View copyItem, deleteItem, shareItem, searchItem, exportItem, importItem, shortcutItem, settingsItem;
	private PopupWindow menuPopup, penPopup, eraserPopup;
	private StrokePreview penPreview;
	private SeekBar penWidthSeek, eraserWidthSeek, fontSizeSeek, spacingSeek;

	/**
	 * The memo in the editor. An id below 0 marks a memo not yet stored, which isNewMemoFlag,
	 * hasSketchData, updateActionBar, runAction and saveMemo all test.
	 */
	private MemoItem currentMemo = new MemoItem();
	/**
	 * The action to run with the next non-silent save. saveMemo resets it to NORMAL, so each
	 * action is passed on once.
	 */
	private MemoAction memoAction = MemoAction.NORMAL;
	private FlickDirection flickDirection = FlickDirection.FLICK_NONE;
	private Bitmap previewBitmap, pendingImage;
	private File captureFile, selectedFile;
	private MotionEvent pendingTouchEvent;
	private EditState loadedState;
	/**
	 * -1 means unset: no notebook chosen yet, no memo id to load, no cursor position to restore.
	 */
	private int notebookId = -1, pendingMemoId = -1, cursorIndex = -1, currentNotebookIndex;
	/**
	 * The font size starts at 12. saveMemo copies it into the memo, and showInkTextView takes it
	 * back from the memo.
	 */
	private int editMode, openMode, viewMode, fontSize = 12, touchX, touchY;
	private int captureWidth, captureHeight, currentIndex, currentPage, currentPageIndex, editIndex, pageListState, scrollOffset;
	/**
	 * dirty is set by onContentModified and, together with the save button's enabled state, makes
	 * up hasUnsavedChanges. saveMemo and initMemoViews clear both modified and dirty.
	 */
	private boolean allRefresh, dirty, modified, editing, saving, moveMode, needsRefresh, exitConfirmed, quickMemo;
	/**
	 * drawViewReady stays false until onDrawViewReady. Until then an image given to insertImage
	 * waits in pendingImage, and showSketchMode loads no sketch data.
	 */
	private boolean pendingTouch, switchMemoType, drawViewReady, imageInsertPending, importedMemo, panelReady;
	/**
	 * saving is set by saveMemo and cleared by hideSaveProgress. isMoveAllowed refuses moves while
	 * it is set.
	 */
	private boolean dragging, moving, pagingEnabled, previewMode, saveNeeded, saveResult, locked, resolutionDifferent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memo_edit);
		// The handler and save worker are created before any listener, because the type button,
		// the save listener and openFromIntent all use them.
		handler = new MemoEditHandler(this);
		saveWorker = new MemoSaveWorker(this, handler);
		saveWorker.listener = new SaveCompleteListener(this);
		memoStore = MemoRecordStore.getInstance(this);
		notebookManager = new NotebookManager(this);
		toastCache = new ToastCache(this);
		penPreferences = new PenPreferences(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		gestureDetector = new GestureDetector(this, new MemoGestureListener(this));
		memoActionListener = new MemoPageListener(this);
		editAction = new MemoEditActionListener(this);
		networkInfo = new NetworkChecker(this);
		networkReceiver = new NetworkInfoReceiver(new SyncCancelCallback(this));

		slidingView = (InputPanelLayout) findViewById(R.id.input_panel);
		panelContent = (ViewGroup) findViewById(R.id.input_panel_content);
		inkTextView = (InkTextEdit) findViewById(R.id.ink_text);
		canvasView = (DizzyView) findViewById(R.id.sketch_canvas);
		titleBar = findViewById(R.id.title_bar);
		editToolbar = findViewById(R.id.edit_toolbar);
		submenuView = findViewById(R.id.submenu);
		pageListLayout = findViewById(R.id.page_list_layout);
		textContainer = findViewById(R.id.text_container);
		sketchContainer = findViewById(R.id.sketch_container);
		previewImage = (ImageView) findViewById(R.id.preview_image);
		sketchView = (ImageView) findViewById(R.id.sketch_view);
		pageIndicator = (TextView) findViewById(R.id.page_indicator);
		memoList = (PreviewListView) findViewById(R.id.memo_list);
		fontSizeSeek = (SeekBar) findViewById(R.id.font_size_seek);
		spacingSeek = (SeekBar) findViewById(R.id.spacing_seek);

		// The pen panel's callbacks each get their own listener object, and each object holds this
		// activity.
		slidingView.setOnImeButtonListener(new MemoEditCallbackA(this));
		slidingView.setOnPenSettingListener(new MemoEditCallbackB(this));
		slidingView.setOnAutoSlidingActionListener(new ActivityHolder(this));
		slidingView.setOnChangeListener(new EditorEventListener(this));
		inkTextView.setOnTouchListener(new MemoEditTouchListener(this));
		inkTextView.setStorageInfoListener(new MemoEditPageListener(this));
		inkTextView.setOnIMEBackListener(new SubmenuHideListener(this));
		inkTextView.setOnHaasListener(new TextSelectListener(this));
		canvasView.setOnHistoryChangeListener(new HistoryChangeListener(this));
		canvasView.setOnModeChangedListener(new ModeChangeListener(this));
		canvasView.setOnInitializeFinishListener(new SketchLoadFinishListener(this));
		// The strip starts empty, and updatePage fills it from the store.
		memoList.setAdapter(new MemoThumbnailAdapter(this, new ArrayList<MemoItem>()));
		memoList.setOnPreviewListEventListener(new MemoReorderListener(this));
		memoList.setOnItemClickListener(new MemoItemClickListener(this));
		memoList.setDropFlashable(true);

		bind(R.id.back_button, new BackClickListener(this));
		View.OnClickListener pageNavigator = new PageNavigateClickListener(this);
		prevButton = bind(R.id.prev_button, pageNavigator);
		nextButton = bind(R.id.next_button, pageNavigator);
		pageListButton = bind(R.id.page_list_button, pageNavigator);
		bind(R.id.new_button, new EditModeClickListener(this));
		// The type button only raises switchMemoType and sends message 1; the switch itself is
		// left to the handler.
		typeButton = bind(R.id.type_button, v -> {
			switchMemoType = true;
			handler.sendEmptyMessage(1);
		});
		// Kept in a field so the split-out classes can start a normal, non-silent save through
		// getSaveClickListener.
		saveClickListener = v -> saveMemo(this, false);
		saveButton = bind(R.id.save_button, saveClickListener);
		doneButton = bind(R.id.done_button, new DoneClickListener(this));
		menuButton = bind(R.id.menu_button, new MenuToggleClickListener(this));
		// One click listener and one long-click listener are shared by all four tool buttons.
		View.OnClickListener tool = new ToolbarClickListener(this);
		View.OnLongClickListener toolLong = new ToolbarLongClickListener(this);
		penButton = bindTool(R.id.pen_button, tool, toolLong);
		markerButton = bindTool(R.id.marker_button, tool, toolLong);
		brushButton = bindTool(R.id.brush_button, tool, toolLong);
		eraserButton = bindTool(R.id.eraser_button, tool, toolLong);
		View.OnClickListener undoRedo = new UndoRedoClickListener(this);
		undoButton = bind(R.id.undo_button, undoRedo);
		redoButton = bind(R.id.redo_button, undoRedo);
		insertImageButton = bind(R.id.insert_image_button, new InsertImageClickListener(this));
		bind(R.id.font_size_down, new FontSizeDecreaseClickListener(this));
		bind(R.id.font_size_up, new FontSizeIncreaseClickListener(this));
		bind(R.id.spacing_down, new SpacingDecreaseClickListener(this));
		bind(R.id.spacing_up, new SpacingIncreaseClickListener(this));
		fontSizeSeek.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		// The spacing bar's value is the space added below each line, as the memo format keeps it.
		spacingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				inkTextView.setLineSpacing(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The menu layout is inflated without a parent and shown in a focusable popup. Its root
		// view also gets a click listener of its own.
		View menu = View.inflate(this, R.layout.memo_edit_menu, null);
		menuPopup = popup(menu);
		menu.setOnClickListener(new PopupDismissClickListener(this));
		View.OnClickListener menuItem = new MemoPopupMenuClickListener(this);
		copyItem = bind(menu, R.id.copy_item, menuItem);
		deleteItem = bind(menu, R.id.delete_item, menuItem);
		shareItem = bind(menu, R.id.share_item, menuItem);
		searchItem = bind(menu, R.id.search_item, menuItem);
		exportItem = bind(menu, R.id.export_item, menuItem);
		importItem = bind(menu, R.id.import_item, menuItem);
		shortcutItem = bind(menu, R.id.shortcut_item, menuItem);
		settingsItem = bind(menu, R.id.settings_item, menuItem);
		// The dialog is removed before it is shown, so onCreateDialog rebuilds the notebook list,
		// which depends on the current memo's notebook.
		bind(menu, R.id.move_item, v -> {
			menuPopup.dismiss();
			moveMode = true;
			removeDialog(9);
			showDialog(9);
		});

		View pen = View.inflate(this, R.layout.memo_edit_pen_popup, null);
		penPopup = popup(pen);
		penPreview = (StrokePreview) pen.findViewById(R.id.pen_preview);
		// The stroke preview is tied to the sketch canvas.
		penPreview.setCanvas(canvasView);
		penWidthSeek = (SeekBar) pen.findViewById(R.id.pen_width_seek);
		penWidthSeek.setOnSeekBarChangeListener(new PenWidthSeekListener(this));
		penWidthSeek.setOnTouchListener(new PenTouchListener(this));
		bind(pen, R.id.pen_width_down, new SeekBarDecreaseClickListener(this));
		bind(pen, R.id.pen_width_up, new SeekBarIncreaseClickListener(this));
		((ColorSelectView) pen.findViewById(R.id.pen_color)).setInitialValue(new PenSizeListener(this), null, penPreferences.getSolidPenColor());
		bind(pen, R.id.pen_popup_close, new HidePopupClickListener(this));
		// The eraser popup has its own width seek bar and the clear button, which opens a dialog
		// through ShowDialogClickListener.
		View eraser = View.inflate(this, R.layout.memo_edit_eraser_popup, null);
		eraserPopup = popup(eraser);
		eraserWidthSeek = (SeekBar) eraser.findViewById(R.id.eraser_width_seek);
		eraserWidthSeek.setOnSeekBarChangeListener(new EraserWidthSeekListener(this));
		eraserWidthSeek.setOnTouchListener(new EraserSeekTouchListener(this));
		clearButton = bind(eraser, R.id.clear_button, new ShowDialogClickListener(this));
		bind(eraser, R.id.eraser_popup_close, new HideSecondPopupClickListener(this));

		// Sets up the pen panel once, guarded by panelReady, before any memo is opened.
		initSlidingView(this);
		slidingView.setSettingOptionBtn((Button) findViewById(R.id.panel_setting_button));
		// Runs last, once every view and listener exists, because it may load a memo or start a
		// save straight away.
		openFromIntent(getIntent());
	}

	/**
	 * Searches the whole window. The id must exist, because the view found is used without a null
	 * check.
	 */
	private View bind(int id, View.OnClickListener listener) {
		return bind(getWindow().getDecorView(), id, listener);
	}

	private static View bind(View parent, int id, View.OnClickListener listener) {
		View view = parent.findViewById(id);
		view.setOnClickListener(listener);
		return view;
	}

	private View bindTool(int id, View.OnClickListener listener, View.OnLongClickListener longListener) {
		View view = bind(id, listener);
		view.setOnLongClickListener(longListener);
		return view;
	}

	private PopupWindow popup(View content) {
		// The final true makes the popup focusable, so it takes key and touch focus while it is
		// shown.
		PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets the popup close on outside touches.
		window.setBackgroundDrawable(new BitmapDrawable());
		return window;
	}

	/**
	 * Opens a memo by id (list, widget, shortcut, search), creates one (notebook, widget add) or
	 * imports VIEW/SEND data into a new memo of the default notebook. With no extras the default
	 * notebook's first memo opens, or a new one when it has none.
	 */
	private void openFromIntent(Intent intent) {
		// Extras missing from the intent fall back to -1.
		notebookId = intent.getIntExtra("INTENT_NOTEBOOK_ID", -1);
		cursorIndex = intent.getIntExtra("INTENT_INKEDIT_CURSOR_IDX", -1);
		// The memo id sources are tried in order (list, then widget, then shortcut), and the first
		// one present wins.
		int memoId = intent.getIntExtra("INTENT_MEMO_ID", intent.getIntExtra("INTENT_MEMO_ID_FROM_WIDGET", intent.getIntExtra("EXTRA_SHORTCUT_MEMO_ID", -1)));
		boolean create = intent.getBooleanExtra("INTENT_IS_CREATE_MEMO", false);
		// A widget add sets the create flag and replaces the notebook with
		// INTENT_SELECTED_NOTEBOOK_ID.
		if (intent.getBooleanExtra("INTENT_ADD_MEMO_FROM_WIDGET_FLAG", false)) {
			create = true;
			notebookId = intent.getIntExtra("INTENT_SELECTED_NOTEBOOK_ID", -1);
		}
		Uri data = intent.getData();
		String text = null;
		// For SEND the payload is the EXTRA_STREAM uri plus EXTRA_TEXT. For any other action, only
		// the intent's data uri counts.
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			text = intent.getStringExtra(Intent.EXTRA_TEXT);
		}
		// Any incoming data or text forces a new memo and marks it quick, which resultIntent
		// reports as isCreatedQuickMemo.
		if (data != null || text != null) {
			create = quickMemo = true;
		}
		// A memo id without a notebook takes its notebook from the store. For example, memo 42
		// opened from a shortcut edits inside memo 42's notebook.
		if (notebookId < 0 && memoId > 0) {
			notebookId = memoStore.getNotebookId(memoId);
		}
		if (notebookId < 0) {
			notebookId = Utils.getDefaultNotebookID(this);
		}
		if (!create) {
			// With no memo id, the notebook's first memo is chosen. LoadMemoTask, run with true,
			// loads pendingMemoId.
			pendingMemoId = memoId > 0 ? memoId : memoStore.getFirstMemoId(notebookId);
			if (pendingMemoId > 0) {
				new LoadMemoTask(this).execute(true);
				return;
			}
			// An empty notebook gets a new memo; with no notebook at all there is nothing to edit.
			if (notebookId < 0) {
				finish();
				return;
			}
		}
		// openMode becomes 1 on each path that creates a memo here.
		openMode = 1;
		// Shared images start a sketch memo that takes the image once its canvas is laid out.
		switchMemoType = data != null && intent.getType() != null && intent.getType().startsWith("image/");
		// Message 1 is sent for every new memo, whether switchMemoType is set for a shared image
		// or not.
		handler.sendEmptyMessage(1);
		if (switchMemoType) {
			// A null decode leaves nothing pending. Otherwise insertImage inserts the image now if
			// the canvas is ready, or keeps it until then.
			insertImage(decodeImage(data));
		} else if (data != null) {
			// Non-image data is read on LoadMemoThread while loading dialog 6 shows.
			// loadMemoByName fills loadedState, and openFile later consumes it.
			showDialog(6);
			new LoadMemoThread(this, importPath(data)).start();
		} else if (text != null) {
			// Plain text needs no thread. openFile is posted behind message 1, so the handler
			// processes that message first.
			loadedState = textState(new TextBuffer(text));
			handler.post(() -> openFile(null));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LaunchActivity.saveStartActivity(this, 1);
		// The receiver is registered only while the screen is resumed, and onPause unregisters it,
		// so the two calls must stay paired.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// needsRefresh defers a strip reload to the next resume and is cleared once that reload
		// runs.
		if (needsRefresh) {
			needsRefresh = false;
			updatePage(this);
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(networkReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		saveWorker.stop();
		super.onDestroy();
	}

	/** Once the panel and popups have taken their Back presses, Back leaves as Done does. */
	@Override
	public void onBackPressed() {
		doneButton.performClick();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch in the window reaches the gesture detector first and is still dispatched
		// normally, whatever the detector returns.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 2) {
			// Request 2 reads the camera capture back from captureFile, which setCaptureFile
			// stored before the capture began.
			insertImage(BitmapFactory.decodeFile(captureFile.getPath()));
		} else if (requestCode == REQUEST_GALLERY && data != null) {
			insertImage(decodeImage(data.getData()));
		} else if (requestCode == 3 && data != null) {
			// Back from the search screen: that memo opens with the cursor at the tapped match.
			editAction.onAction();
			// editAction.onAction runs first. Then the search hit's memo becomes a fresh MemoItem
			// carrying only its id and is reloaded from the store.
			pendingMemoId = data.getIntExtra("INTENT_MEMO_ID_FROM_SEARCH_ACTIVITY", -1);
			cursorIndex = data.getIntExtra("INTENT_INKEDIT_CURSOR_IDX", -1);
			notebookId = memoStore.getNotebookId(pendingMemoId);
			currentMemo = new MemoItem();
			currentMemo.id = pendingMemoId;
			handler.post(new ReloadRunnable(this));
		} else if (requestCode == 5 && data != null && data.getData() != null) {
			// Import: editAction.onAction runs before the file is read. selectedFile also supplies
			// the file name shown in loading dialog 6.
			editAction.onAction();
			selectedFile = new File(data.getData().getPath());
			showDialog(6);
			new LoadMemoThread(this, selectedFile.getPath()).start();
		}
	}

	/**
	 * Returns null if the uri cannot be opened or its data cannot be decoded. The stream is closed
	 * by try-with-resources.
	 */
	private Bitmap decodeImage(Uri uri) {
		try {
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The memo reader takes a file path, so a content uri is first copied into the import folder
	 * under its display name, whose extension tells a text file from a memo record.
	 */
	private String importPath(Uri uri) {
		// File uris and other non-content schemes already carry a usable path.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String name = uri.getLastPathSegment();
		// If the query finds no display name, the uri's last path segment stays as the name.
		try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
			int column = cursor == null ? -1 : cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
				name = cursor.getString(column);
			}
		}
		// getName keeps only the last path component of the name, so the copy always lands
		// directly in the folder. String.valueOf turns a null name into the text "null".
		File copy = new File(DioNotePlusApp.d, new File(String.valueOf(name)).getName());
		copy.getParentFile().mkdirs();
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read stops returning a positive count. A failed copy is
			// printed, and the path is returned anyway.
			for (int read; (read = in.read(buffer)) > 0;) {
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return copy.getPath();
	}

	/**
	 * A null bitmap clears the pending flag and also replaces any image that was waiting.
	 */
	private void insertImage(Bitmap bitmap) {
		pendingImage = bitmap;
		imageInsertPending = bitmap != null;
		// If the canvas is not ready yet, the image waits. isImageInsertPending tells other
		// classes it still has to be inserted.
		if (imageInsertPending && drawViewReady) {
			insertPendingImage(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// These dialogs are managed: each is built once per id and reused until removeDialog. This
		// is why dialog 9 is removed before each show.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
		case 10:
			return SyncManager.getSpinProgressDialog(this, getString(R.string.export_wait));
		case 6:
			// The file name is read when the dialog is built.
			return SyncManager.getSpinProgressDialog(this, getString(R.string.loading, selectedFile == null ? "" : selectedFile.getName()));
		case 2:
			// Dialog 2 confirms deleting the memo. OK and cancel go to the delete and cancel
			// listeners.
			return builder.setMessage(R.string.memo_delete).setPositiveButton(R.string.ok, new DeleteMemoDialogListener(this))
					.setNegativeButton(R.string.cancel, new DialogCancelListener(this)).create();
		case 3:
			return builder.setMessage(R.string.clear_all_msg).setPositiveButton(R.string.ok, new ClearAllDialogListener(this))
					.setNegativeButton(R.string.cancel, new ClearAllCancelListener(this)).create();
		case 5:
			return builder.setTitle(R.string.add_image).setItems(R.array.insert_image_items, new CaptureChoiceClickListener(this))
					.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this)).create();
		case 7:
			// Dialog 7 offers three choices, save, discard and cancel, each with its own listener.
			// onPrepareDialog sets exitConfirmed every time it is shown.
			return builder.setMessage(R.string.memo_save_confirm).setPositiveButton(R.string.ok, new ForwardClickListener(this))
					.setNegativeButton(R.string.discard, new ActionClickListener(this))
					.setNeutralButton(R.string.cancel, new ClearFlagClickListener(this)).create();
		case 8:
			View view = View.inflate(this, R.layout.dialog_edit_text, null);
			EditText input = (EditText) view.findViewById(R.id.et_et_dialog_input);
			ImageView clear = (ImageView) view.findViewById(R.id.et_clear_all);
			// The positive button gets no listener here. InputDialogShowListener receives the
			// dialog together with request code 8, and the clear icon empties the field.
			Dialog dialog = builder.setTitle(R.string.create_shortcut_memo).setMessage(R.string.name_setting_desc).setView(view)
					.setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, new InkTextDelayClickListener(this)).create();
			dialog.setOnShowListener(new InputDialogShowListener(this, input, dialog, 8, 0));
			input.addTextChangedListener(new InputTextWatcher(this, clear, dialog));
			clear.setOnClickListener(new ClearTextClickListener(this, input));
			return dialog;
		case 9:
			// The list leaves out the memo's own notebook; MemoMoveClickListener maps a pick back.
			notebookManager.loadNotebooks();
			ArrayList<NotebookInfo> notebooks = notebookManager.notebooks;
			ArrayList<String> titles = new ArrayList<String>();
			for (int i = 0; i < notebooks.size(); i++) {
				// currentNotebookIndex records where the skipped notebook sits. With notebooks A,
				// B and C and the memo in B, the titles are A and C and the index is 1.
				if (notebooks.get(i).id == currentMemo.notebookId) {
					currentNotebookIndex = i;
				} else {
					titles.add(notebooks.get(i).folderName);
				}
			}
			return builder.setTitle(R.string.choose_notebook)
					.setItems(titles.toArray(new String[0]), new MemoMoveClickListener(this, new ArrayList(), notebookManager, notebooks))
					.setNegativeButton(R.string.cancel, new DialogDismissListener(this)).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Showing dialog 7 marks the exit as confirmed, so a save started from it ends in
		// closeMemo through onMemoSaved.
		if (id == 7) {
			exitConfirmed = true;
		}
	}

	// Instance members called by the split-out classes.

	public void beginEdit() {
		inkTextView.finishInput();
	}

	public void changeIndex(int index) {
		currentIndex = index;
	}

	public void refreshPage(int page) {
		updatePage(this);
	}

	public void selectPage(int position) {
		// Positions outside the adapter are ignored, for example -1 before the first memo or the
		// count past the last one.
		if (position >= 0 && position < memoList.getAdapter().getCount()) {
			memoActionListener.onMemoAction(position, (MemoItem) memoList.getAdapter().getItem(position), true);
		}
	}

	public void setSelectedPosition(int position) {
		((MemoThumbnailAdapter) memoList.getAdapter()).setSelectedPosition(position);
	}

	public void showPage(int position) {
		// Hides the page list, then marks the chosen position in the strip.
		pageListLayout.setVisibility(View.GONE);
		setSelectedPosition(position);
	}

	public void showPageAt(int position) {
		setSelectedPosition(position);
	}

	/**
	 * Shows a memo file (import, VIEW/SEND data) as a new ink memo of the notebook and saves it;
	 * the data was read beforehand by loadMemoByName.
	 */
	public void openFile(String path) {
		// loadedState is taken and cleared together, so a loaded file opens only once. null means
		// the read failed or found nothing.
		EditState state = loadedState;
		loadedState = null;
		if (state == null) {
			toastCache.getToastForResource(R.string.memo_not_exist).show();
			return;
		}
		// The memo is new (id below 0), so saveMemo gives it the next title and index in the
		// current notebook.
		currentMemo = new MemoItem();
		initInkTextMode(this);
		inkTextView.setEditData(state);
		// trySaveMemo reads this flag and resets it after the save.
		importedMemo = true;
		// With the action reset, the save that stores the import passes NORMAL and no earlier
		// pending action.
		memoAction = MemoAction.NORMAL;
		saveMemo(this, false);
	}

	// Static accessors of the split-out classes.

	public static Handler getHandler(MemoEditActivity a) { return a.handler; }
	public static MemoSaveWorker getSaveWorker(MemoEditActivity a) { return a.saveWorker; }
	public static MemoRecordStore getMemoRecordStore(MemoEditActivity a) { return a.memoStore; }
	public static MemoRecordStore getMemoStore(MemoEditActivity a) { return a.memoStore; }
	public static MemoRecordStore getNotebookStore(MemoEditActivity a) { return a.memoStore; }
	public static MemoItem getCurrentMemo(MemoEditActivity a) { return a.currentMemo; }
	public static MemoItem getCurrentPage(MemoEditActivity a) { return a.currentMemo; }
	public static Bitmap getPreviewBitmap(MemoEditActivity a) { return a.previewBitmap; }
	public static File getCaptureFile(MemoEditActivity a) { return a.captureFile; }
	public static File getSelectedFile(MemoEditActivity a) { return a.selectedFile; }
	public static MotionEvent getPendingTouchEvent(MemoEditActivity a) { return a.pendingTouchEvent; }
	public static NetworkChecker getNetworkInfo(MemoEditActivity a) { return a.networkInfo; }
	public static InputMethodManager getInputMethodManager(MemoEditActivity a) { return a.inputMethodManager; }
	public static View.OnClickListener getSaveClickListener(MemoEditActivity a) { return a.saveClickListener; }
	public static OnMemoActionListener getMemoActionListener(MemoEditActivity a) { return a.memoActionListener; }
	public static OnMemoActionListener getPageNavigator(MemoEditActivity a) { return a.memoActionListener; }
	public static OnMemoActionListener getPageController(MemoEditActivity a) { return a.memoActionListener; }
	public static IMemoSyncTarget getSyncTask(MemoEditActivity a) { return a.syncTask; }
	public static DizzyView getCanvasView(MemoEditActivity a) { return a.canvasView; }
	public static DizzyView getDrawView(MemoEditActivity a) { return a.canvasView; }
	public static View getSketchView(MemoEditActivity a) { return a.sketchView; }
	public static View getSketchContainer(MemoEditActivity a) { return a.sketchContainer; }
	public static View getInkContainer(MemoEditActivity a) { return a.textContainer; }
	public static View getTextContainer(MemoEditActivity a) { return a.textContainer; }
	/**
	 * getTopPanel returns the page list layout and getBottomPanel the title bar.
	 */
	public static View getTopPanel(MemoEditActivity a) { return a.pageListLayout; }
	public static View getBottomPanel(MemoEditActivity a) { return a.titleBar; }
	public static View getEditToolbar(MemoEditActivity a) { return a.editToolbar; }
	public static View getMemoOptionsView(MemoEditActivity a) { return a.pageListLayout; }
	public static View getPageListLayout(MemoEditActivity a) { return a.pageListLayout; }
	public static View getSubmenuView(MemoEditActivity a) { return a.submenuView; }
	public static View getMemoView(MemoEditActivity a) { return a.previewImage; }
	public static ImageView getPreviewImage(MemoEditActivity a) { return a.previewImage; }
	public static InkTextEdit getInkTextView(MemoEditActivity a) { return a.inkTextView; }
	public static InkTextEdit getInkView(MemoEditActivity a) { return a.inkTextView; }
	public static InkTextEdit getEditorView(MemoEditActivity a) { return a.inkTextView; }
	public static InkTextEdit getTextEditor(MemoEditActivity a) { return a.inkTextView; }
	public static InkTextEdit getTextRenderer(MemoEditActivity a) { return a.inkTextView; }
	public static DizzyView getUndoManager(MemoEditActivity a) { return a.canvasView; }
	public static InputPanelLayout getSlidingView(MemoEditActivity a) { return a.slidingView; }
	public static PreviewListView getMemoListView(MemoEditActivity a) { return a.memoList; }
	public static PreviewListView getPageListView(MemoEditActivity a) { return a.memoList; }
	public static PreviewListView getThumbnailGallery(MemoEditActivity a) { return a.memoList; }
	public static View getPenButton(MemoEditActivity a) { return a.penButton; }
	public static View getMarkerButton(MemoEditActivity a) { return a.markerButton; }
	public static View getBrushButton(MemoEditActivity a) { return a.brushButton; }
	public static View getEraserButton(MemoEditActivity a) { return a.eraserButton; }
	public static View getUndoButton(MemoEditActivity a) { return a.undoButton; }
	public static View getRedoButton(MemoEditActivity a) { return a.redoButton; }
	public static View getDoneButton(MemoEditActivity a) { return a.doneButton; }
	public static View getSaveButton(MemoEditActivity a) { return a.saveButton; }
	public static View getClearButton(MemoEditActivity a) { return a.clearButton; }
	public static View getCopyButton(MemoEditActivity a) { return a.copyItem; }
	public static View getDeleteButton(MemoEditActivity a) { return a.deleteItem; }
	public static View getInsertImageButton(MemoEditActivity a) { return a.insertImageButton; }
	public static View getPageListButton(MemoEditActivity a) { return a.pageListButton; }
	public static View getPrevButton(MemoEditActivity a) { return a.prevButton; }
	public static View getNextButton(MemoEditActivity a) { return a.nextButton; }
	public static View getPageIndicator(MemoEditActivity a) { return a.pageIndicator; }
	public static Object getActionMenu(MemoEditActivity a) { return a.menuPopup; }
	public static View getActionMenuItem(MemoEditActivity a) { return a.menuButton; }
	public static View getExportMenuItem(MemoEditActivity a) { return a.exportItem; }
	public static View getImportMenuItem(MemoEditActivity a) { return a.importItem; }
	public static View getSearchMenuItem(MemoEditActivity a) { return a.searchItem; }
	public static View getSettingsMenuItem(MemoEditActivity a) { return a.settingsItem; }
	public static View getShareMenuItem(MemoEditActivity a) { return a.shareItem; }
	public static View getShortcutMenuItem(MemoEditActivity a) { return a.shortcutItem; }
	public static PopupWindow getMenuPopup(MemoEditActivity a) { return a.menuPopup; }
	public static PopupWindow getPopup(MemoEditActivity a) { return a.menuPopup; }
	public static PopupWindow getPenPopup(MemoEditActivity a) { return a.penPopup; }
	public static PopupWindow getPopupWindow(MemoEditActivity a) { return a.penPopup; }
	public static PopupWindow getEraserPopup(MemoEditActivity a) { return a.eraserPopup; }
	public static PopupWindow getSecondPopupWindow(MemoEditActivity a) { return a.eraserPopup; }
	public static PopupWindow getSettingPopup(MemoEditActivity a) { return a.eraserPopup; }
	public static SeekBar getSeekBar(MemoEditActivity a) { return a.penWidthSeek; }
	public static SeekBar getFontSizeSeekBar(MemoEditActivity a) { return a.fontSizeSeek; }
	public static SeekBar getSpacingSeekBar(MemoEditActivity a) { return a.spacingSeek; }
	public static StrokePreview getPenSettingView(MemoEditActivity a) { return a.penPreview; }
	public static PenPreferences getPenSetting(MemoEditActivity a) { return a.penPreferences; }
	public static PenPreferences getPenSettings(MemoEditActivity a) { return a.penPreferences; }
	public static ToastCache getMessageToast(MemoEditActivity a) { return a.toastCache; }
	public static ToastCache getToaster(MemoEditActivity a) { return a.toastCache; }
	public static int getEditMode(MemoEditActivity a) { return a.editMode; }
	public static int getOpenMode(MemoEditActivity a) { return a.openMode; }
	public static int getViewMode(MemoEditActivity a) { return a.viewMode; }
	public static int getNotebookId(MemoEditActivity a) { return a.notebookId; }
	/** The store's lookups that take it (first memo, memo list) want the notebook id. */
	public static int getMemoId(MemoEditActivity a) { return a.notebookId; }
	public static int getPendingMemoId(MemoEditActivity a) { return a.pendingMemoId; }
	public static int getCurrentNotebookIndex(MemoEditActivity a) { return a.currentNotebookIndex; }
	public static int getTouchX(MemoEditActivity a) { return a.touchX; }
	public static int getTouchY(MemoEditActivity a) { return a.touchY; }
	public static Object getSketchData(MemoEditActivity a) { return a.currentMemo; }

	public static boolean canUndo(MemoEditActivity a) { return a.canvasView.isUndoable(); }
	public static boolean hasPendingTouch(MemoEditActivity a) { return a.pendingTouch; }
	/**
	 * True once the memo has a stored id. showSketchMode uses this to choose between loading
	 * drawings and a blank canvas.
	 */
	public static boolean hasSketchData(MemoEditActivity a) { return a.currentMemo.id >= 0; }
	/**
	 * There are unsaved changes when content changed since the last save, or when the save button
	 * is still enabled.
	 */
	public static boolean hasUnsavedChanges(MemoEditActivity a) { return a.dirty || a.saveButton.isEnabled(); }
	public static boolean isAllRefresh(MemoEditActivity a) { return a.allRefresh; }
	public static boolean isAllRefreshNeeded(MemoEditActivity a) { return a.allRefresh; }
	/**
	 * Editing also needs external storage to be mounted.
	 */
	public static boolean isEditable(MemoEditActivity a) { return a.currentMemo != null && FileUtils.isExternalStorageMounted(); }
	public static boolean isEditing(MemoEditActivity a) { return a.editing; }
	public static boolean isImageInsertPending(MemoEditActivity a) { return a.imageInsertPending; }
	public static boolean isLocked(MemoEditActivity a) { return a.locked; }
	public static boolean isMemoAvailable(MemoEditActivity a) { return a.currentMemo.id >= 0; }
	public static boolean isModified(MemoEditActivity a) { return a.modified; }
	public static boolean isMoveAllowed(MemoEditActivity a) { return !a.saving; }
	public static boolean isMoveMode(MemoEditActivity a) { return a.moveMode; }
	public static boolean isNewMemoFlag(MemoEditActivity a) { return a.currentMemo.id < 0; }
	public static boolean isResolutionDifferent(MemoEditActivity a) { return a.resolutionDifferent; }
	public static boolean isSaving(MemoEditActivity a) { return a.saving; }
	/**
	 * Any memo type other than INK_TEXT_MEMO counts as not text here.
	 */
	public static boolean isTextMode(MemoEditActivity a) { return a.currentMemo.memoType == MemoType.INK_TEXT_MEMO; }
	public static boolean shouldSwitchMemoType(MemoEditActivity a) { return a.switchMemoType; }

	/**
	 * A sketch has content when its canvas has anything to undo. An ink memo has content when its
	 * edit state holds at least one item.
	 */
	public static boolean hasContent(MemoEditActivity a) {
		if (a.currentMemo.memoType == MemoType.SKETCH_MEMO) {
			return a.canvasView.isUndoable();
		}
		EditState state = a.inkTextView.getEditState();
		return state != null && state.items != null && state.items.size() > 0;
	}

	public static void setAllRefresh(MemoEditActivity a, boolean value) { a.allRefresh = value; }
	public static void setCaptureFile(MemoEditActivity a, File file) { a.captureFile = file; }
	public static void setCaptureWidth(MemoEditActivity a, int value) { a.captureWidth = value; }
	public static void setCaptureHeight(MemoEditActivity a, int value) { a.captureHeight = value; }
	public static void setCurrentIndex(MemoEditActivity a, int value) { a.currentIndex = value; }
	public static void setCurrentMemo(MemoEditActivity a, MemoItem memo) { a.currentMemo = memo; }
	public static void setCurrentPage(MemoEditActivity a, int value) { a.currentPage = value; }
	public static void setCurrentPageIndex(MemoEditActivity a, int value) { a.currentPageIndex = value; }
	public static void setDirty(MemoEditActivity a, boolean value) { a.dirty = value; }
	public static void setDragging(MemoEditActivity a, boolean value) { a.dragging = value; }
	public static void setEditIndex(MemoEditActivity a, int value) { a.editIndex = value; }
	public static void setEditMode(MemoEditActivity a, int value) { a.editMode = value; }
	public static void setEditing(MemoEditActivity a, boolean value) { a.editing = value; }
	public static void setEraserSelection(MemoEditActivity a, int width) { a.eraserWidthSeek.setProgress(width); }
	public static void setExitConfirmed(MemoEditActivity a, boolean value) { a.exitConfirmed = value; }
	public static void setFlickDirection(MemoEditActivity a, FlickDirection value) { a.flickDirection = value; }
	public static void setMemoAction(MemoEditActivity a, MemoAction action) { a.memoAction = action; }
	public static void setMode(MemoEditActivity a, MemoAction action) { a.memoAction = action; }
	public static void setModified(MemoEditActivity a, boolean value) { a.modified = value; }
	public static void setMoving(MemoEditActivity a, boolean value) { a.moving = value; }
	public static void setNeedsRefresh(MemoEditActivity a, boolean value) { a.needsRefresh = value; }
	public static void setNotebookId(MemoEditActivity a, int value) { a.notebookId = value; }
	public static void setOpenMode(MemoEditActivity a, int value) { a.openMode = value; }
	public static void setPageListState(MemoEditActivity a, int value) { a.pageListState = value; }
	public static void setPagingEnabled(MemoEditActivity a, boolean value) { a.pagingEnabled = value; }
	public static void setPendingTouch(MemoEditActivity a, boolean value) { a.pendingTouch = value; }
	public static void setPreviewBitmap(MemoEditActivity a, Bitmap bitmap) { a.previewBitmap = bitmap; }
	public static void setPreviewMode(MemoEditActivity a, boolean value) { a.previewMode = value; }
	public static void setSaveNeeded(MemoEditActivity a, boolean value) { a.saveNeeded = value; }
	public static void setSaveResult(MemoEditActivity a, boolean value) { a.saveResult = value; }
	public static void setScrollOffset(MemoEditActivity a, int value) { a.scrollOffset = value; }
	public static void setSketchVisibility(MemoEditActivity a, int visibility) { a.sketchView.setVisibility(visibility); }
	public static void setTouchX(MemoEditActivity a, int value) { a.touchX = value; }
	public static void setTouchY(MemoEditActivity a, int value) { a.touchY = value; }
	public static void setViewMode(MemoEditActivity a, int value) { a.viewMode = value; }

	/**
	 * Written both to the activity and to the memo, so the next save and the next showInkTextView
	 * use the same size.
	 */
	public static void setFontSize(MemoEditActivity a, int size) {
		a.fontSize = size;
		a.currentMemo.fontSize = size;
	}

	/** The width of the sketch pen in use (pen types as in StrokePreview: 3 pencil, 2 marker). */
	public static void setPenWidth(MemoEditActivity a, int width) {
		// Any other type, including 0 and the eraser type 1, writes the solid pen width.
		int type = a.penPreferences.getPenType();
		if (type == 3) {
			a.penPreferences.setPencilPenWidth(width);
		} else if (type == 2) {
			a.penPreferences.setMarkerPenWidth(width);
		} else {
			a.penPreferences.setSolidPenWidth(width);
		}
	}

	/** The pen popup's ColorSelectView hands its colour here, for the pen in use. */
	public static void setPenSize(MemoEditActivity a, int color) {
		// Any type other than 3 and 2 writes the solid pen colour.
		int type = a.penPreferences.getPenType();
		if (type == 3) {
			a.penPreferences.setPencilPenColor(color);
		} else if (type == 2) {
			a.penPreferences.setMarkerPenColor(color);
		} else {
			a.penPreferences.setSolidPenColor(color);
		}
	}

	// Operations of the split-out classes.

	/**
	 * Saves the memo in the background: the record file and row, preview and thumbnail, the
	 * sketch drawings and the ink index. A silent save (before share, search, export, import)
	 * asks for no follow-up action; otherwise the pending memo action runs once it is done.
	 */
	public static void saveMemo(MemoEditActivity a, boolean silent) {
		MemoItem memo = a.currentMemo;
		// A new memo goes into the current notebook and takes the notebook's cover title as its
		// folder name. Its index is the current memo count, for example 0 in an empty notebook.
		if (memo.id < 0) {
			memo.notebookId = a.notebookId;
			memo.folderName = a.memoStore.getNotebookCoverTitle(a.notebookId);
			memo.title = a.memoStore.nextMemoTitle(a.notebookId);
			memo.index = a.memoStore.countMemos(a.notebookId);
		}
		EditState state = null;
		Bitmap preview;
		// A sketch preview comes straight from the canvas bitmap. The canvas is also passed to the
		// worker, which saves the drawings.
		if (memo.memoType == MemoType.SKETCH_MEMO) {
			preview = a.canvasView.getBitmap();
		} else {
			state = a.inkTextView.getEditState();
			// Ink memos are encoded into strokeData before the worker runs, and the preview is
			// rendered at display width and edit height.
			memo.setStrokeData(CanvasCodec.encodeCanvas(state));
			memo.fontSize = a.fontSize;
			preview = CanvasCodec.renderCanvas(a, Utils.getDisplayWidth(a), Utils.tempGetEditHeight(a), state);
		}
		// A silent save passes a null action. Either way the stored action is reset, so an action
		// goes to the worker at most once.
		MemoAction action = silent ? null : a.memoAction;
		a.memoAction = MemoAction.NORMAL;
		// The flags change before the save finishes: modified and dirty are cleared, so edits made
		// during the save set them again. allRefresh marks the notebook for the caller.
		a.saving = a.allRefresh = true;
		a.modified = a.dirty = false;
		// The worker gets the full preview, a scaled one for the thumbnail, and the result of
		// copyBitmap on the preview.
		a.saveWorker.save(memo, a.canvasView, preview, FileUtils.scaleBitmap(preview), action, state, FileUtils.copyBitmap(preview));
	}

	/** After the save that the exit dialog asked for, the editor closes. */
	public static void onMemoSaved(MemoEditActivity a) {
		if (a.exitConfirmed) {
			closeMemo(a, false);
		}
	}

	public static boolean trySaveMemo(MemoEditActivity a) {
		// Returns importedMemo and clears it, so only the first call after an import sees true.
		boolean imported = a.importedMemo;
		a.importedMemo = false;
		return imported;
	}

	public static void hideSaveProgress(MemoEditActivity a) {
		a.saving = false;
	}

	/** Told by the save thread, so the views are updated on the UI thread. */
	public static void refreshState(MemoEditActivity a) {
		a.runOnUiThread(() -> {
			a.saveButton.setEnabled(false);
			updateActionBar(a);
		});
	}

	/** Closes the editor, saving first when asked; the caller learns which notebook changed. */
	public static void closeMemo(MemoEditActivity a, boolean save) {
		// With save set, exitConfirmed makes onMemoSaved call closeMemo(a, false) once the save
		// has completed.
		if (save) {
			a.exitConfirmed = true;
			saveMemo(a, false);
			return;
		}
		a.setResult(RESULT_OK, resultIntent(a));
		a.finish();
	}

	/**
	 * Extras for the caller: the notebook id, whether its lists need a full refresh, and whether a
	 * quick memo was created.
	 */
	private static Intent resultIntent(MemoEditActivity a) {
		return new Intent().putExtra("notebookID", a.notebookId).putExtra("isAllRefresh", a.allRefresh)
				.putExtra("isCreatedQuickMemo", a.quickMemo);
	}

	public static void onActionConfirmed(MemoEditActivity a) {
		closeMemo(a, false);
	}

	public static boolean backupMemo(MemoEditActivity a) {
		// Only ink memos need finishInput; a sketch is returned as is. The result is always true.
		if (a.currentMemo.memoType == MemoType.INK_TEXT_MEMO) {
			a.inkTextView.finishInput();
		}
		return true;
	}

	/** Stores unsaved content before the editor moves on to a new memo. */
	public static void prepareNewMemo(MemoEditActivity a) {
		a.menuPopup.dismiss();
		// Only a memo that is both unsaved and not empty is saved, and silently, so no pending
		// action goes with it.
		if (hasUnsavedChanges(a) && hasContent(a)) {
			saveMemo(a, true);
		}
	}

	public static void initMemoViews(MemoEditActivity a) {
		// Resets the flags for a freshly shown memo. The disabled save button means no unsaved
		// changes until dirty is set.
		a.switchMemoType = a.modified = a.dirty = false;
		a.editing = true;
		a.previewImage.setVisibility(View.GONE);
		a.saveButton.setEnabled(false);
	}

	public static void initInkTextMode(MemoEditActivity a) {
		a.sketchContainer.setVisibility(View.GONE);
		a.editToolbar.setVisibility(View.GONE);
		a.textContainer.setVisibility(View.VISIBLE);
		a.inkTextView.setTextSize(a.fontSize);
		// Ink mode starts from an empty text-only state at the current font size.
		a.inkTextView.setEditData(textState(new TextBuffer()));
	}

	public static void initSlidingView(MemoEditActivity a) {
		if (!a.panelReady) {
			// The guard means init runs once for the life of the activity, however often this is
			// called.
			a.slidingView.init(a, a.panelContent, a.inkTextView, 1, null);
			a.panelReady = true;
		}
	}

	public static void initSketchMode(MemoEditActivity a) {
		// Closes the text input panel, then shows the sketch container and toolbar, enables
		// drawing and applies the stored pen.
		a.slidingView.dismissInputPanel();
		a.textContainer.setVisibility(View.GONE);
		a.previewImage.setVisibility(View.GONE);
		a.sketchContainer.setVisibility(View.VISIBLE);
		a.editToolbar.setVisibility(View.VISIBLE);
		a.canvasView.setDrawable(true);
		updateToolSelection(a);
	}

	public static void showInkTextView(MemoEditActivity a) {
		a.previewImage.setVisibility(View.GONE);
		a.sketchContainer.setVisibility(View.GONE);
		a.editToolbar.setVisibility(View.GONE);
		a.textContainer.setVisibility(View.VISIBLE);
		// A memo without strokeData opens as empty text. The cursor index from the intent or a
		// search hit is applied once and then reset to -1.
		EditState state = a.currentMemo.strokeData == null ? textState(new TextBuffer()) : CanvasCodec.decodeCanvas(a.currentMemo.strokeData);
		state.cursor.position = a.cursorIndex;
		a.cursorIndex = -1;
		// The memo's own font size replaces the editor's, so each ink memo shows at the size it
		// was saved with.
		a.fontSize = a.currentMemo.fontSize;
		a.inkTextView.setTextSize(a.fontSize);
		a.inkTextView.setEditData(state);
		a.modified = false;
		a.saveButton.setEnabled(false);
		updatePage(a);
	}

	public static void showSketchMode(MemoEditActivity a) {
		a.sketchView.setVisibility(View.GONE);
		initSketchMode(a);
		// Before the canvas is ready, only the views switch; no drawings are loaded or cleared.
		if (a.drawViewReady) {
			if (hasSketchData(a)) {
				loadSketch(a, getSketchData(a));
			} else {
				createEmptySketch(a);
			}
		}
		updatePage(a);
	}

	/** Ink memos shown by the adapter task are set into the editor on the UI thread. */
	public static void initInkCanvas(MemoEditActivity a) {
		a.runOnUiThread(() -> showInkTextView(a));
	}

	public static void showFallbackEditor(MemoEditActivity a) {
		initInkCanvas(a);
	}

	public static void refreshInkCanvas(MemoEditActivity a) {
		a.inkTextView.refresh();
	}

	/** Places the cursor at the offset the ink view found under the touch. */
	public static void applyInkPoint(MemoEditActivity a, int offset) {
		// The edit state is taken from the view, its cursor is moved, and the state is set back
		// into the view.
		EditState state = a.inkTextView.getEditState();
		state.cursor.position = offset;
		a.inkTextView.setEditData(state);
	}

	public static void loadCurrentMemo(MemoEditActivity a) {
		new LoadMemoTask(a).execute(false);
	}

	public static void reloadMemo(MemoEditActivity a) {
		// Reloads the current memo by id, through the same LoadMemoTask path used to open one.
		a.pendingMemoId = a.currentMemo.id;
		new LoadMemoTask(a).execute(true);
	}

	public static void loadPage(MemoEditActivity a, MemoItem memo) {
		a.currentMemo = memo;
		// Unlike reloadMemo, the task is run with false and pendingMemoId is left unchanged.
		loadCurrentMemo(a);
	}

	/** Runs on LoadMemoThread: reads a memo file (record or plain text) for openFile. */
	public static void loadMemoByName(MemoEditActivity a, String path) {
		a.selectedFile = new File(path);
		try {
			MemoContent content = FileUtils.readRecordFile(path);
			// Plain text becomes a text-only state, and any other record is decoded. A null
			// content or any exception leaves loadedState null. This runs off the UI thread, and
			// openFile reads the result on it.
			a.loadedState = content == null ? null : content.isPlainText ? textState(content.text) : CanvasCodec.decodeCanvas(content.data);
		} catch (Exception e) {
			e.printStackTrace();
			a.loadedState = null;
		}
	}

	private static EditState textState(TextBuffer text) {
		// textOnly marks states built from plain text, as opposed to states decoded by
		// CanvasCodec.
		EditState state = new EditState();
		state.items = text.getElementList();
		state.textOnly = true;
		return state;
	}

	public static void onDrawViewReady(MemoEditActivity a) {
		a.drawViewReady = true;
	}

	public static void loadSketch(MemoEditActivity a, Object data) {
		MemoItem memo = (MemoItem) data;
		a.canvasView.clearAll();
		// The engine skips a load whose hash it already holds; it was just cleared.
		a.canvasView.setSerializeHashCode(-1);
		// The drawings are read from the memo's drawings path under its title, and the memo id is
		// passed along with them.
		a.canvasView.deserialize(memo.getDrawingsPath(), memo.title, true, memo.id);
		a.canvasView.cleanUpHistories();
	}

	/**
	 * A new sketch starts from a cleared canvas with empty histories.
	 */
	public static void createEmptySketch(MemoEditActivity a) {
		a.canvasView.clearAll();
		a.canvasView.cleanUpHistories();
	}

	public static void insertPendingImage(MemoEditActivity a) {
		// The pending image is taken and cleared first, so it is inserted once. It is non-null
		// whenever insertImage set the flag.
		a.imageInsertPending = false;
		Bitmap image = a.pendingImage;
		a.pendingImage = null;
		// The scale fits the image inside the canvas without enlarging it. For example, a
		// 2000x1000 image on a 1000x1500 canvas gives min(0.5, 1.5) = 0.5, so it is drawn at
		// 1000x500 from the top-left corner.
		float scale = Math.min(1f, Math.min((float) a.canvasView.getWidth() / image.getWidth(), (float) a.canvasView.getHeight() / image.getHeight()));
		int width = Math.round(image.getWidth() * scale);
		int height = Math.round(image.getHeight() * scale);
		a.canvasView.drawImageObject(image, new Rect(0, 0, width, height), true);
	}

	public static void openGallery(MemoEditActivity a) {
		// The picked image comes back in onActivityResult under REQUEST_GALLERY.
		a.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
	}

	public static void onContentModified(MemoEditActivity a) {
		a.dirty = true;
	}

	public static void onNotebookChanged(MemoEditActivity a) {
		a.allRefresh = true;
	}

	public static void endMoveMode(MemoEditActivity a) {
		a.moveMode = false;
		a.removeDialog(9);
	}

	/** Shows a move result as NotebookCollection shows its notices: the title over the text. */
	public static void showMessage(MemoEditActivity a, String title, String message) {
		// An empty title shows nothing, not even the message.
		if (title.isEmpty()) {
			return;
		}
		LinearLayout layout = (LinearLayout) View.inflate(a, R.layout.toast_message, null);
		layout.findViewById(R.id.toast_memo_move_msg).setVisibility(View.VISIBLE);
		((TextView) layout.findViewById(R.id.memo_move_message_text1)).setText(title);
		((TextView) layout.findViewById(R.id.memo_move_message_text2)).setText(message);
		// A toast with a custom view, centred vertically.
		Toast toast = new Toast(a);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	public static void showImportSavedDialog(MemoEditActivity a, String title, String message) {
		new AlertDialog.Builder(a).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	public static void copyMemo(MemoEditActivity a) {
		// The copy gets id -1, so saveMemo treats it as new and gives it a fresh title and index.
		// It also becomes the current memo.
		MemoItem copy = new MemoItem(a.currentMemo);
		copy.id = -1;
		a.currentMemo = copy;
		saveMemo(a, false);
	}

	/**
	 * An unsaved memo is saved first and the action follows the save (SaveCompleteListener);
	 * otherwise the handler runs it at once.
	 */
	private static void runAction(MemoEditActivity a, MemoAction action, int what) {
		// && binds tighter than ||, so a new memo with content, or any memo with unsaved changes,
		// is saved first. An untouched stored memo sends the message at once.
		if (a.currentMemo.id < 0 && hasContent(a) || hasUnsavedChanges(a)) {
			a.memoAction = action;
			saveMemo(a, false);
		} else {
			a.handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Each action is paired with the handler message used when no save is needed.
	 */
	public static void shareMemo(MemoEditActivity a) { runAction(a, MemoAction.SHARE, 7); }
	public static void searchMemo(MemoEditActivity a) { runAction(a, MemoAction.SEARCH, 13); }
	public static void addShortcut(MemoEditActivity a) { runAction(a, MemoAction.SHORTCUT, 16); }
	public static void importMemo(MemoEditActivity a) { runAction(a, MemoAction.IMPORT, 21); }

	/** The export file is written by the save itself, so an export always saves first. */
	public static void exportMemo(MemoEditActivity a) {
		a.memoAction = MemoAction.EXPORT;
		saveMemo(a, false);
	}

	public static void shareMemos(MemoEditActivity a, Intent intent) {
		// Sharing runs on a plain background thread.
		new Thread(new ShareMemoTask(a, intent)).start();
	}

	public static File createShareFile(MemoEditActivity a, MemoItem memo) {
		// Returns null when the saved file does not exist.
		File file = new File(memo.getSavedFilePath());
		return file.exists() ? file : null;
	}

	/** Input dialog 8 gives the home-screen shortcut its name. */
	public static void applyInputText(MemoEditActivity a, int requestCode, int extra, String text) {
		if (requestCode == 8) {
			// The shortcut stores the memo id and the ordinal of the memo type, so the order of
			// MemoType's constants is part of what it holds.
			NotebookCollection.createShortcut(a, a.currentMemo.id, a.currentMemo.memoType.ordinal(), text);
		}
	}

	public static void prepareSearch(MemoEditActivity a) {
		a.slidingView.dismissInputPanel();
	}

	/** The memo's text settings (font size, spacing). */
	public static void openSettings(MemoEditActivity a) {
		// The seek bars take the current values before the submenu shows. The line spacing is
		// truncated to an int.
		a.fontSizeSeek.setProgress(a.fontSize);
		a.spacingSeek.setProgress((int) a.inkTextView.getLineSpacing());
		a.submenuView.setVisibility(View.VISIBLE);
	}

	public static void startEditing(MemoEditActivity a) {
		// Edit mode 1 also makes the canvas accept drawing again.
		a.editMode = 1;
		a.editing = true;
		a.canvasView.setDrawable(true);
	}

	public static void initPenPopup(MemoEditActivity a) {
		int type = a.penPreferences.getPenType();
		a.penPreview.setPenType(type);
		a.penPreview.setPenSettingInfo(a.penPreferences, type);
		// Goes through penWidth, so eraser type 1 shows the eraser width.
		a.penWidthSeek.setProgress(penWidth(a, type));
	}

	private static int penWidth(MemoEditActivity a, int type) {
		// Type 1 is the eraser, 3 the pencil, 2 the marker, and anything else the solid pen.
		return type == 1 ? a.penPreferences.getEraserWidth() : type == 3 ? a.penPreferences.getPencilPenWidth()
				: type == 2 ? a.penPreferences.getMarkerPenWidth() : a.penPreferences.getSolidPenWidth();
	}

	/** Hands the chosen tool's settings to the canvas. */
	public static void updateToolSelection(MemoEditActivity a) {
		a.penPreview.setPenSettingInfo(a.penPreferences, a.penPreferences.getPenType());
		applyPenSetting(a);
		refreshToolButtons(a);
	}

	public static void applyPenSetting(MemoEditActivity a) {
		// The canvas gets the width for the stored pen type, for example the eraser width when the
		// type is 1.
		a.canvasView.setPenWidth(penWidth(a, a.penPreferences.getPenType()));
	}

	public static void refreshToolButtons(MemoEditActivity a) {
		int type = a.penPreferences.getPenType();
		// The selection follows the stored type: 0 selects pen, 1 eraser, 2 brush and 3 marker.
		// Exactly one of the four is selected for these values, and none for any other.
		a.penButton.setSelected(type == 0);
		a.eraserButton.setSelected(type == 1);
		a.brushButton.setSelected(type == 2);
		a.markerButton.setSelected(type == 3);
	}

	public static void updateToolButtons(MemoEditActivity a) {
		// Undo and redo are enabled from the canvas history.
		a.undoButton.setEnabled(a.canvasView.isUndoable());
		a.redoButton.setEnabled(a.canvasView.isRedoable());
		refreshToolButtons(a);
	}

	public static void resetSettingPopup(MemoEditActivity a) {
		a.eraserWidthSeek.setProgress(a.penPreferences.getEraserWidth());
		refreshToolButtons(a);
	}

	public static void onPopupDismissed(MemoEditActivity a) {
		refreshToolButtons(a);
	}

	public static void refreshToolbar(MemoEditActivity a) {
		// The toolbar is visible only for sketch memos.
		a.editToolbar.setVisibility(a.currentMemo.memoType == MemoType.SKETCH_MEMO ? View.VISIBLE : View.GONE);
		updateToolButtons(a);
	}

	public static void updateActionBar(MemoEditActivity a) {
		boolean stored = a.currentMemo.id >= 0;
		// A stored memo can no longer change type, and paging needs a stored memo.
		a.typeButton.setEnabled(!stored);
		a.prevButton.setEnabled(stored);
		a.nextButton.setEnabled(stored);
	}

	public static void updateUi(MemoEditActivity a) {
		updatePage(a);
		refreshToolbar(a);
		updateActionBar(a);
	}

	public static void updateViews(MemoEditActivity a) {
		updatePage(a);
		updateActionBar(a);
	}

	/**
	 * Reloads the notebook's memo strip and shows where the current memo stands in it; the
	 * preview image and the indicator carry that position as their tag.
	 */
	public static void updatePage(MemoEditActivity a) {
		MemoThumbnailAdapter adapter = (MemoThumbnailAdapter) a.memoList.getAdapter();
		// The strip is rebuilt from the store on every call, using the order from getSortOrder(1).
		adapter.clear();
		adapter.addAll(a.memoStore.listMemosSorted(a.notebookId, MemoRecordStore.getSortOrder(1)));
		int position = 0;
		// If the current memo is missing from the list (for example a new one with id -1),
		// position stays 0. With three memos and the current one second, the indicator reads 2/3,
		// and with none it reads 1/1.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).id == a.currentMemo.id) {
				position = i;
			}
		}
		a.previewImage.setTag(position);
		a.pageIndicator.setTag(position);
		a.pageIndicator.setText((position + 1) + "/" + Math.max(adapter.getCount(), 1));
		adapter.setSelectedPosition(position);
		// The result is refreshed on every update, so it always carries the latest notebook id and
		// flags.
		a.setResult(RESULT_OK, resultIntent(a));
	}

	public static double calculateAngle(double x1, double y1, double x2, double y2) {
		return NotebookCollection.computeAngle(x1, y1, x2, y2);
	}
}
