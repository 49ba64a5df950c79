/*
 * A LinearLayout that hosts a handwriting input panel next to the system soft keyboard for one
 * InkTextEdit, with inputMode 1 selecting the panel and 0 the keyboard. init looks up child views
 * by resource name, wires click, touch and seek listeners, and connects the editor through
 * setInkEditText. showInputPanel and dismissInputPanel switch between the two input paths and
 * queue messages 256 and 257 on two handlers. completeStrokes sends pending panel strokes to the
 * editor as private commands. Listener and handler classes built with this layout reach its
 * private fields through the static accessors, so init must run before any show, dismiss or popup
 * call.
 */
package com.cylazo.inktextedit.inputpanel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cylazo.inktextedit.editview.InkTextEdit;

import unnamed.ActivityCallback;
import unnamed.BackKeyListener;
import unnamed.BackPressCallback;
import unnamed.ButtonClickListener;
import unnamed.ColorSelectListener;
import unnamed.CloseCallback;
import unnamed.CommitCallback;
import unnamed.DismissCallback;
import unnamed.EditorListener;
import unnamed.HidePanelHandler;
import unnamed.InkInputConnection;
import unnamed.InkModeCallback;
import unnamed.InputPanelListener;
import unnamed.KeyActionCallback;
import unnamed.KeyboardHandler;
import unnamed.LongClickListener;
import unnamed.MemoEditCallbackInterfaceB;
import unnamed.PanelCallback;
import unnamed.PanelColorListener;
import unnamed.PanelEventListener;
import unnamed.PanelHandler;
import unnamed.PenResizeTouchListener;
import unnamed.PenWidthCallback;
import unnamed.PanelPenWidthSeekListener;
import unnamed.ProgressCallback;
import unnamed.RepeatKeyHandler;
import unnamed.SettingHandler;
import unnamed.TextSizeDecrementListener;
import unnamed.TextSizeIncrementListener;
import unnamed.TextSizeSeekListener;
import unnamed.TouchConsumeListener;
import unnamed.UnderlineCheckListener;
import unnamed.ViewCallback;
import unnamed.WindowType;

public class InputPanelLayout extends LinearLayout {
	/**
	 * The shared-preferences file name is the app package name followed by this string, and
	 * heightPrefKey is the key in that file; savePanelHeight writes it and showInputPanel reads
	 * it.
	 */
	private static String prefsName = "InkPanelLayout";
	private static String heightPrefKey = "PanelHeight";
	/**
	 * Ascending heights from 200 to 1000 in steps of 50, 17 entries in all.
	 */
	public static final int[] PANEL_HEIGHTS = {200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700, 750, 800, 850, 900, 950, 1000};
	
	private ViewGroup panelRoot;
	private ViewGroup topPanel;
	private ImageButton handleButton;
	private FrameLayout topStrokeButton;
	private ImageView strokeColorView;
	private ImageButton strokeSettingButton;
	private ImageButton backspaceButton;
	private ImageButton spaceButton;
	private ImageButton enterButton;
	private ImageButton searchButton;
	private InkTextEdit inkTextEdit;
	/**
	 * Changed and read only through setTimestamp and getTimestamp, which the external listener
	 * classes call.
	 */
	private long timestamp=0;

	private ActivityCallback imeButtonListener;
	private MemoEditCallbackInterfaceB penSettingListener;
	/**
	 * 1 means the handwriting panel and 0 the soft keyboard; every branch here tests for exactly
	 * these two values.
	 */
	int inputMode; 
	private EditorListener changeListener;
	private LinearLayout contentLayout;
	private LinearLayout bottomLayout;
	private LinearLayout strokeSettingLayout;
	private LinearLayout strokeBackLayout;
	private InputPanel inputPanel;
	private RelativeLayout panelButtonLayout;
	/**
	 * Font size level; init resets it to 2, and showSettingPopup reloads it from the editor before
	 * filling the seek bar.
	 */
	private int fontSize = 1;

	private Button settingOptionButton;
	private TextView fontSizeMinButton;
	private TextView fontSizeMaxButton;
	private SeekBar fontSizeSeek;
	private SeekBar strokeSizeSeek;
	private Switch underlineSwitch;
	private ColorPickerView colorPickerView;
	private ColorSelectView colorSelectView;
	private StrokePreviewLine previewLine;

	/**
	 * settingPopup is rebuilt on each showSettingPopup and set back to null when dismissed.
	 * strokeSettingPopup is only checked for null and showing state here, and it is cleared after
	 * dismissal.
	 */
	private PopupWindow settingPopup;
	private PopupWindow strokeSettingPopup;
	private Context appContext;
	private boolean searchMode=false;
	private InkModeCallback searchClickListener;
	private ViewCallback autoSlidingListener;
	/**
	 * Read and written only through isPendingHide and setPendingHide.
	 */
	private boolean pendingHide = false;
	int strokeCount=0;
	/**
	 * When true, showInputPanel skips its first keyboard-hide step and posts message 257 with no
	 * delay instead of 200 ms.
	 */
	private boolean skipHideDelay = false;
	/**
	 * maxHeight comes from the inktextedit_panel_max_height dimension in pixels. halfHeight is
	 * half of it with integer division, for example 601 gives 300. panelHeight starts at maxHeight
	 * and later takes the saved preference.
	 */
	public int maxHeight=0;
	private int halfHeight=0;
	public int panelHeight=0;
	/**
	 * Written by updateForInputType with the full input type it last handled.
	 */
	private int lastInputType;
	private Activity activity;
	/**
	 * Defaults to 12. init replaces it with the panel's stored width, and showInputPanel applies
	 * it to the panel again every time the panel opens.
	 */
	private int penWidthValue = 12;
	
	private boolean strokeSettingMode = false;
	private boolean inputEnabled = true;

	/**
	 * Field initializers run before the constructor bodies, so every listener and handler below
	 * already holds this layout before appContext is assigned.
	 */
	private OnClickListener clickListener = new ButtonClickListener(this);

	private InputPanelListener panelListener = new PanelCallback(this);
	View.OnLongClickListener longClickListener = new LongClickListener(this);

	private Handler imeHandler = new RepeatKeyHandler(this);

	private ColorSelectListener colorChangeListener = new PanelColorListener(this);

	/**
	 * keyboardHandler works with message 256 and hidePanelHandler with message 257.
	 * showInputPanel, dismissInputPanel and hidePanel post and remove those codes.
	 */
	private Handler panelHandler = new PanelHandler(this);

	private Handler hidePanelHandler = new HidePanelHandler(this);

	private Handler settingHandler = new SettingHandler(this);

	private Handler keyboardHandler = new KeyboardHandler(this);

	/**
	 * Each constructor keeps the context because resource lookup and the preferences file both
	 * depend on its package name.
	 */
	public InputPanelLayout(Context context) {
		super(context);
		appContext = context;
	}

	public InputPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		appContext = context;
	}

	public InputPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		appContext = context;
	}

	// 외부 리스너와 핸들러 클래스에서 사용하는 접근자
	public static LinearLayout getBottomLayout(InputPanelLayout layout) {
		return layout.bottomLayout;
	}

	public static LinearLayout getStrokeSettingLayout(InputPanelLayout layout) {
		return layout.strokeSettingLayout;
	}

	public static LinearLayout getStrokeBackLayout(InputPanelLayout layout) {
		return layout.strokeBackLayout;
	}

	public static EditorListener getChangeListener(InputPanelLayout layout) {
		return layout.changeListener;
	}

	public static InputPanel getInputPanel(InputPanelLayout layout) {
		return layout.inputPanel;
	}

	public static InkTextEdit getInkTextEdit(InputPanelLayout layout) {
		return layout.inkTextEdit;
	}

	public static Context getAppContext(InputPanelLayout layout) {
		return layout.appContext;
	}

	public static ImageButton getBackspaceButton(InputPanelLayout layout) {
		return layout.backspaceButton;
	}

	public static ImageButton getSpaceButton(InputPanelLayout layout) {
		return layout.spaceButton;
	}

	public static ImageButton getEnterButton(InputPanelLayout layout) {
		return layout.enterButton;
	}

	public static ImageButton getSearchButton(InputPanelLayout layout) {
		return layout.searchButton;
	}

	public static InkModeCallback getSearchClickListener(InputPanelLayout layout) {
		return layout.searchClickListener;
	}

	public static ViewGroup getTopPanel(InputPanelLayout layout) {
		return layout.topPanel;
	}

	public static ViewGroup getPanelRoot(InputPanelLayout layout) {
		return layout.panelRoot;
	}

	public static LinearLayout getContentLayout(InputPanelLayout layout) {
		return layout.contentLayout;
	}

	public static ImageButton getHandleButton(InputPanelLayout layout) {
		return layout.handleButton;
	}

	/**
	 * The static accessors from here on take the layout as an argument so that the separate
	 * listener and handler classes can reach private state. They do no checks, so a field read
	 * before init can be null.
	 */
	public static void setTimestamp(InputPanelLayout layout, long time) {
		layout.timestamp = time;
	}

	public static long getTimestamp(InputPanelLayout layout) {
		return layout.timestamp;
	}

	public static PopupWindow getSettingPopup(InputPanelLayout layout) {
		return layout.settingPopup;
	}

	public static Button getSettingOptionButton(InputPanelLayout layout) {
		return layout.settingOptionButton;
	}

	public static int getFontSize(InputPanelLayout layout) {
		return layout.fontSize;
	}

	public static void setFontSize(InputPanelLayout layout, int size) {
		layout.fontSize = size;
	}

	public static SeekBar getFontSizeSeek(InputPanelLayout layout) {
		return layout.fontSizeSeek;
	}

	public static FrameLayout getTopStrokeButton(InputPanelLayout layout) {
		return layout.topStrokeButton;
	}

	public static ImageView getStrokeColorView(InputPanelLayout layout) {
		return layout.strokeColorView;
	}

	public static ImageButton getStrokeSettingButton(InputPanelLayout layout) {
		return layout.strokeSettingButton;
	}

	public static PopupWindow getStrokeSettingPopup(InputPanelLayout layout) {
		return layout.strokeSettingPopup;
	}

	public static StrokePreviewLine getPreviewLine(InputPanelLayout layout) {
		return layout.previewLine;
	}

	public static void setSearchMode(InputPanelLayout layout, boolean on) {
		layout.searchMode = on;
	}

	public static boolean isPendingHide(InputPanelLayout layout) {
		return layout.pendingHide;
	}

	public static void setPendingHide(InputPanelLayout layout, boolean on) {
		layout.pendingHide = on;
	}

	/**
	 * Only clears the flag; the public skipHideDelay method is the way to set it.
	 */
	public static void clearSkipHideDelay(InputPanelLayout layout) {
		layout.skipHideDelay = false;
	}

	public static int getHalfHeight(InputPanelLayout layout) {
		return layout.halfHeight;
	}

	public static int getStoredPenWidth(InputPanelLayout layout) {
		return layout.penWidthValue;
	}

	public static void setStoredPenWidth(InputPanelLayout layout, int penWidth) {
		layout.penWidthValue = penWidth;
	}

	public static boolean isInputEnabled(InputPanelLayout layout) {
		return layout.inputEnabled;
	}

	public static void setInputEnabled(InputPanelLayout layout, boolean enabled) {
		layout.inputEnabled = enabled;
	}

	/**
	 * 입력판을 초기화하고 사용 환경을 설정합니다.
	 * @param activity 입력판을 보여줄 액티비티
	 * @param inkTextEdit 입력 받을 TextView
	 */
	public final void init(Activity activity, ViewGroup panelContent, InkTextEdit inkTextEdit, int inputMode, ImageButton handleButton) {
		// init can run more than once. It resets inputEnabled on every call, but the view binding
		// block below runs only on the first call that passes a panel root.
		this.activity = activity;
		this.inputMode = inputMode;
		inputEnabled = true;



		// getResourceId resolves names at run time, so this layout must contain views with these
		// ids. The buttons are searched under this layout, while the panel views are searched
		// under panelContent.
		backspaceButton = (ImageButton)this.findViewById(getResourceId("id", "backspace"));
		backspaceButton.setOnClickListener(clickListener);
		backspaceButton.setOnLongClickListener(longClickListener);

		spaceButton = (ImageButton)this.findViewById(getResourceId("id", "space"));
		spaceButton.setOnClickListener(clickListener);

		enterButton = (ImageButton)this.findViewById(getResourceId("id", "enter"));
		enterButton.setOnClickListener(clickListener);

		searchButton = (ImageButton)this.findViewById(getResourceId("id", "search_btn"));
		searchButton.setOnClickListener(clickListener);

		// Once panelRoot is set, later calls skip this block and keep the earlier bindings,
		// including the earlier editor. The code after the block dereferences strokeSettingLayout,
		// inputPanel and the editor, so the first call needs a non-null panelContent and a
		// non-null editor.
		if(panelContent != null && panelRoot == null){
			this.panelRoot = panelContent;
			topPanel = (ViewGroup)this.panelRoot.findViewById(getResourceId("id", "input_panel_top"));
			topPanel.setVisibility(View.VISIBLE);
			this.handleButton = handleButton;
			// A handle button passed by the caller takes precedence; otherwise the one inside the
			// panel root is used.
			if(this.handleButton == null){
				this.handleButton = (ImageButton)this.panelRoot.findViewById(getResourceId("id", "input_top_handle_btn"));
			}
			
			this.handleButton.setOnClickListener(clickListener);
		
			topStrokeButton = (FrameLayout)this.panelRoot.findViewById(getResourceId("id", "input_top_stroke_btn"));
			topStrokeButton.setOnClickListener(clickListener);
			strokeColorView = (ImageView)this.panelRoot.findViewById(getResourceId("id", "input_stroke_setting_color"));
			
			strokeSettingButton = (ImageButton)this.panelRoot.findViewById(getResourceId("id", "input_stroke_setting_btn"));
			strokeSettingButton.setOnClickListener(clickListener);			
			
			bottomLayout = (LinearLayout)this.panelRoot.findViewById(getResourceId("id", "input_panel_bottom"));
		
			strokeSettingLayout = (LinearLayout)this.panelRoot.findViewById(getResourceId("id", "input_panel_stroke_setting"));
			
			strokeBackLayout = (LinearLayout)this.panelRoot.findViewById(getResourceId("id", "stroke_setting_back"));
			strokeBackLayout.setOnClickListener(clickListener);
			
			// These three views are looked up inside bottomLayout, not in the whole root.
			contentLayout = (LinearLayout)bottomLayout.findViewById(getResourceId("id", "input_panel_content"));
			inputPanel = (InputPanel)bottomLayout.findViewById(getResourceId("id", "panel_view"));
			panelButtonLayout = (RelativeLayout)bottomLayout.findViewById(getResourceId("id", "panel_button"));
			panelButtonLayout.setOnTouchListener(new TouchConsumeListener(this));

			// This has to come after inputPanel and handleButton are found, because setInkEditText
			// hands the editor to inputPanel and updates the handle button.
			if(inkTextEdit != null){
				setInkEditText(inkTextEdit);
			}

			inputPanel.setLayout(this);
			inputPanel.setListener(panelListener);

			// The pixel value is truncated to int. For example, 600.7 gives maxHeight 600,
			// halfHeight 300 and a starting panelHeight of 600.
			maxHeight = (int)getResources().getDimension(getResourceId("dimen", "inktextedit_panel_max_height"));
			halfHeight = maxHeight/2;
			panelHeight = maxHeight;

			penWidthValue = inputPanel.loadPenWidth();

			topPanel.setOnTouchListener(new PenResizeTouchListener(this));
		}

		// The panel window type is set when inputMode is 1, and the system type for any other
		// value.
		this.inkTextEdit.setPanelInputMode(this.inputMode==1 ? WindowType.PANEL : WindowType.SYSTEM);
		if(strokeColorView != null) {
			strokeColorView.setBackgroundColor(inputPanel.getPenColor());
		}
		this.updateButtons();

		fontSize = 2;

		// This flushes strokes left over from an earlier session, but only in panel mode when
		// strokes exist. Hiding the cursor afterwards matches what showSettingPopup does.
		this.completeStrokes();
		this.inkTextEdit.setCursorVisible(false);

		float strokePopupWidth = (float)getResources().getDimension(getResourceId("dimen", "inktextedit_panel_stroke_setting_width"));
		getResources().getDimension(getResourceId("dimen", "inktextedit_panel_stroke_setting_height"));
		float strokePopupPoint = (float)getResources().getDimension(getResourceId("dimen", "inktextedit_panel_stroke_setting_popup_point"));

		previewLine = (StrokePreviewLine)strokeSettingLayout.findViewById(getResourceId("id", "stroke_preview"));
		previewLine.setRate(this.inkTextEdit.getStrokeRate(), inputPanel.getScale());
		strokeSizeSeek = (SeekBar)strokeSettingLayout.findViewById(getResourceId("id", "stroke_size_setting_seek"));
		strokeSizeSeek.setOnSeekBarChangeListener(new PanelPenWidthSeekListener(this));

		previewLine.setColor(inputPanel.getPenColor());
		// The preview width scales the stored width plus 2 by the ratio of current to maximum
		// height. On the first call panelHeight equals maxHeight, so a stored width of 12 gives
		// 14.0. With a panel height of 300 out of 600, the same width gives 7.0.
		float width = (inputPanel.loadPenWidth()+2) * ((float)panelHeight/(float)maxHeight);
		previewLine.setPenWidth(width);

		strokeSizeSeek.setProgress(inputPanel.loadPenWidth());
		strokeColorView.setBackgroundColor(this.inputPanel.getPenColor());

		colorPickerView = (ColorPickerView)strokeSettingLayout.findViewById(getResourceId("id", "stroke_color_setting_picker")); 
		colorSelectView = (ColorSelectView)strokeSettingLayout.findViewById(getResourceId("id", "stroke_color_setting_select"));
		colorSelectView.setInitialValue(colorChangeListener, colorPickerView, inputPanel.getPenColor());
			
		// Offsets come from the setting button's position. A button at x 300 with width 60 gives
		// xOffset 270, and yOffset is its y minus the stroke popup width and point dimensions
		// combined.
		int xOffset= (int)strokeSettingButton.getX() - strokeSettingButton.getWidth()/2;
		int yOffset= (int)strokeSettingButton.getY() - (int)(strokePopupWidth + strokePopupPoint);

		previewLine.setOffSet(xOffset, yOffset);
		strokeSettingMode = false;

	}

	/**
	 * 입력판 열기, 입력장치 변환 버튼의 이벤트 리스너를 설정합니다.
	 */
	public void setOnImeButtonListener(ActivityCallback listener){
		this.imeButtonListener = listener;
	}
	
	public void setOnPenSettingListener(MemoEditCallbackInterfaceB listener){
		this.penSettingListener = listener;
	}

	/**
	 * 검색 버튼 클릭 시에 실행할 동작을 설정합니다.
	 * @param listener 실행할 동작
	 */
	public void setOnSearchClickListener(InkModeCallback listener){
		this.searchClickListener = listener;
	}

	/**
	 * Auto-sliding 이 발생했을 때 실행할 동작을 설정합니다.
	 * @param listener 실행할 동작
	 */
	public void setOnAutoSlidingActionListener(ViewCallback listener){
		this.autoSlidingListener = listener;
	}

	/**
	 * Puts the same button state into effect as updateButtons does for search mode. The difference
	 * is that the search button's enabled state is left alone here, whatever the text length.
	 */
	public void setImeOptions(int imeOptions){
		if(imeOptions == EditorInfo.IME_ACTION_SEARCH){
			this.searchButton.setVisibility(View.VISIBLE);
			enterButton.setVisibility(View.GONE);
			spaceButton.setEnabled(false);
			searchMode = true;
		}
		else{
			this.searchButton.setVisibility(View.GONE);
			enterButton.setVisibility(View.VISIBLE);
			spaceButton.setEnabled(true);
			searchMode = false;
		}
	}

	public static void applyInputType(InputPanelLayout layout, int inputType){
		layout.updateForInputType(inputType);
	}

	/**
	 * The handle button is dimmed, and panel mode is turned off, for the number, datetime and
	 * phone classes and for the email and password text variations. Every other class or variation
	 * enables the handle. For example, TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD masks to
	 * class TEXT and variation PASSWORD, so while in panel mode it calls setInputMode(0). That
	 * call also runs showInputPanel before the handle is dimmed.
	 */
	private void updateForInputType(int inputType){
		int inputClass = inputType & InputType.TYPE_MASK_CLASS;
		if(inputClass == InputType.TYPE_CLASS_NUMBER
				|| inputClass == InputType.TYPE_CLASS_DATETIME
				|| inputClass == InputType.TYPE_CLASS_PHONE){
			// Switching the mode first means updateHandleButton picks its icon for mode 0.
			if(this.inputMode == 1){
				this.setInputMode(0);
			}
			this.updateHandleButton(false);
		}
		else{
			if(inputClass == InputType.TYPE_CLASS_TEXT){
				// The variation is compared as a whole value, so only email address and password
				// variations, visible and web forms included, take the keyboard-only branch.
				int variation = inputType & InputType.TYPE_MASK_VARIATION;
				if(variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						&& variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
						&& variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
						&& variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						&& variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD){
					this.updateHandleButton(true);
				}
				else{
					if(this.inputMode == 1){
						this.setInputMode(0);
					}
					this.updateHandleButton(false);
				}
			}
			else{
				this.updateHandleButton(true);
			}
		}
		this.lastInputType = inputType;
	}

	public static void setHandleButtonState(InputPanelLayout layout, boolean mode){
		layout.updateHandleButton(mode);
	}

	/**
	 * The icon depends on both inputMode and the enabled flag, which gives four drawables. Enabled
	 * in panel mode shows icon_keyboard, and disabled in keyboard mode shows icon_diopen_dim.
	 */
	private void updateHandleButton(boolean mode){
		handleButton.setEnabled(mode);
		if(mode){
			if(this.inputMode == 1){
				handleButton.setImageResource(getResourceId("drawable", "icon_keyboard"));
			}else{
				handleButton.setImageResource(getResourceId("drawable", "icon_diopen"));
			}
		}
		else{
			if(this.inputMode == 1){
				handleButton.setImageResource(getResourceId("drawable", "icon_keyboard_dim"));
			}else{
				handleButton.setImageResource(getResourceId("drawable", "icon_diopen_dim"));
			}
		}
	}


	/**
	 * 글자 크기와 밑줄 설정에 view를 사용할 때 그 view를 지정하는 메소드입니다.
	 * @param btn 글자 크기와 밑줄 설정에 사용될 view
	 */
	public void setSettingOptionBtn(Button btn) {
		// A null argument is ignored and any earlier button is kept. showSettingPopup positions
		// itself against this button, so it must be set before that popup is opened.
		if(btn!=null) {
			settingOptionButton = btn;
			settingOptionButton.setOnClickListener(clickListener);
		}
	}

	public static int findResourceId(InputPanelLayout layout, String type, String id){
		return layout.getResourceId(type, id);
	}

	/**
	 * Looks the name up in the app's own package; Resources.getIdentifier returns 0 when no
	 * resource with that name and type exists.
	 */
	private int getResourceId(String type, String id){
		return getResources().getIdentifier(id, type, appContext.getPackageName());
	}

	/**
	 * 펜 설정 화면과 입력판 사이를 전환합니다.
	 */
	public static void setStrokeSettingMode(InputPanelLayout layout, boolean mode){
		// In setting mode the stroke setting layout takes the place of the drawing panel and the
		// handle button is hidden. Leaving setting mode reverses all three visibility changes.
		layout.strokeSettingMode = mode;
		if(mode){
			layout.strokeSettingLayout.setVisibility(View.VISIBLE);
			layout.inputPanel.setVisibility(View.GONE);
			layout.handleButton.setVisibility(View.GONE);
			if(layout.penSettingListener != null){
				MemoEditCallbackInterfaceB listener = layout.penSettingListener;
			}
		}
		else{
			layout.strokeSettingLayout.setVisibility(View.GONE);
			layout.inputPanel.setVisibility(View.VISIBLE);
			layout.handleButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 글자 크기와 밑줄 설정 팝업창을 활성화합니다.
	 */
	public static void showSettingPopup(InputPanelLayout layout){
		// Pending strokes are flushed before the popup opens. A new PopupWindow and content view
		// are inflated on every call, and the underline switch and font size seek bar are filled
		// from the editor's current values.
		layout.completeStrokes();
		layout.inkTextEdit.setCursorVisible(false);
		View view = View.inflate(layout.appContext, layout.getResourceId("layout", "inktextedit_panel_setting"), null);
		float popupWidth = layout.getResources().getDimension(layout.getResourceId("dimen", "inktextedit_panel_setting_width"));
		float popupHeight = layout.getResources().getDimension(layout.getResourceId("dimen", "inktextedit_panel_setting_height"));
		layout.settingPopup = new PopupWindow(view, (int)popupWidth, (int)popupHeight);

		layout.underlineSwitch = (Switch)view.findViewById(layout.getResourceId("id", "underline_setting_switch"));
		layout.underlineSwitch.setChecked(layout.inkTextEdit.isUnderlineEnabled());
		layout.underlineSwitch.setOnCheckedChangeListener(new UnderlineCheckListener(layout));

		layout.fontSize = layout.inkTextEdit.getFontSizeLevel();
		layout.fontSizeSeek = (SeekBar)view.findViewById(layout.getResourceId("id", "fontsize_setting_seek"));
		layout.fontSizeSeek.setProgress(layout.fontSize);

		layout.fontSizeMinButton = (TextView)view.findViewById(layout.getResourceId("id", "fontsize_setting_btn_min"));
		layout.fontSizeMinButton.setOnClickListener(new TextSizeDecrementListener(layout));
		layout.fontSizeMaxButton = (TextView)view.findViewById(layout.getResourceId("id", "fontsize_setting_btn_max"));
		layout.fontSizeMaxButton.setOnClickListener(new TextSizeIncrementListener(layout));
		layout.fontSizeSeek.setOnSeekBarChangeListener(new TextSizeSeekListener(layout));

		int xOffset = (int)layout.settingOptionButton.getX() - 475;
		int yOffset = (int)layout.settingOptionButton.getY() + 5;
		// -1 selects the platform's default popup animation.
		layout.settingPopup.setAnimationStyle(-1);
		layout.settingPopup.showAsDropDown(layout.settingOptionButton, xOffset, yOffset);
	}

	public static Handler getImeHandler(InputPanelLayout layout){
		return layout.imeHandler;
	}

	/**
	 * Registers one callback of each kind with the editor, each built around this layout. It then
	 * applies the editor's current input type to the handle button and gives the editor to
	 * inputPanel, so handleButton and inputPanel must already be bound.
	 */
	public void setInkEditText(InkTextEdit inkTextEdit){
		this.inkTextEdit = inkTextEdit;
		this.inkTextEdit.setOnKeyListener(new BackKeyListener(this));

		this.inkTextEdit.setOnComposeEndListener(new CloseCallback(this));

		this.inkTextEdit.setOnTextSizeChangeListener(new ProgressCallback(this));

		this.inkTextEdit.setOnShowSoftInputListener(new KeyActionCallback(this));
		this.inkTextEdit.setOnDispatchTouchEventListener(new DismissCallback(this));

		this.inkTextEdit.setOnTextIMEBackListener(new BackPressCallback(this));
		
		this.inkTextEdit.setOnClearAllListener(new CommitCallback(this));

		this.inkTextEdit.setOnPanelEventListener(
				new PanelEventListener(this)
				);

		this.inkTextEdit.setOnInpuTypeListener(new PenWidthCallback(this));

		updateForInputType(this.inkTextEdit.getEditInputType());
		
		this.inputPanel.setEditView(this.inkTextEdit);
	}

	/**
	 * 필기 동작을 완료하고 필기 결과를 편집 창으로 보내는 시간을 설정합니다. 
	 * @param confirmTime 
	 */
	public void setConfirmTime(int confirmTime){
		this.inputPanel.setConfirmTime(confirmTime);
	}

	/**
	 * 필기 입력시 펜 색상을 설정합니다.
	 * @param color 설정할 펜 색상
	 */
	public void setPenColor(int color){
		this.inputPanel.setPenColor(color);
	}

	/**
	 * 설정된 펜 색상을 반환합니다.
	 * @return 현재 펜 색상
	 */
	public final int getPenColor(){
		return this.inputPanel.getPenColor();
	}

	/**
	 * The float and int setters call different panel methods; showInputPanel and
	 * dismissStrokeSettingPopup use the int form.
	 */
	public void setPenWidth(float penWidth){
		this.inputPanel.setPenWidthScaled(penWidth);
	}

	public void setPenWidthValue(int penWidth){
		this.inputPanel.setPenWidth2(penWidth);
	}

	public final float getPenWidth(){
		return this.inputPanel.getPenWidth();
	}

	/**
	 * 설정된 펜 두께를 반환합니다.
	 * @return 현재 펜 두께
	 */
	public final int getPenWidthValue(){
		return this.inputPanel.loadPenWidth();
	}

	/**
	 * Flips between 0 and 1; any value other than 0 becomes 0.
	 */
	public static void toggleInputMode(InputPanelLayout layout){
		layout.setInputMode(layout.inputMode == 0 ? 1 : 0);
	}

	/**
	 * Nothing happens while the editor is disabled. Otherwise the new mode reaches the editor and
	 * changeListener before showInputPanel reopens input in that mode.
	 */
	public void setInputMode(int newInputMode){
		if(this.inkTextEdit.isEnabled()){
			inputMode = newInputMode;
	
			this.inkTextEdit.setPanelInputMode(inputMode==1 ? WindowType.PANEL : WindowType.SYSTEM);
			
			if(changeListener != null){
				changeListener.onInputModeChanged(inputMode);
				}
			
			this.showInputPanel();
			
			if(imeButtonListener != null){
				ActivityCallback listener = imeButtonListener;
				int mode = inputMode;
			}
		}		
	}

	/**
	 * 설정된 입력 장치 정보를 반환합니다.
	 * 가능한 값은 1(입력판) 또는 0(소프트 키보드) 입니다.
	 * @return 현재 입력장치 정보
	 */
	public final int getInputMode(){
		return this.inputMode;
	}

	/**
	 * 필기 입력 화면 종료 시 실행되는 함수입니다.
	 * @return 입력 화면 종료의 실행 여부
	 */
	public final boolean dismissInputPanel(){
		// In keyboard mode the result is the value hideSoftInputFromWindow returns. In panel mode
		// it is always true. Both paths cancel a pending message 256, finish any composing text,
		// lock the editor's input connection, hide the handle and mark the panel as not shown.
		boolean result = false;
		if(inputMode == 0) {
			// In keyboard mode only the whole panel root is hidden; hidePanel, used in the panel
			// branch, also flushes strokes.
			inkTextEdit.finishInput();
		
			panelRoot.setVisibility(GONE);
			keyboardHandler.removeMessages(256);
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			result = imm.hideSoftInputFromWindow(inkTextEdit.getWindowToken(), 0);
			if(inkTextEdit != null && inkTextEdit.inputConnection != null) {
				inkTextEdit.inputConnection.finishComposingText();
				inkTextEdit.inputConnection.locked = true;
			}	
			
		}
		else{
			this.hidePanel();
			keyboardHandler.removeMessages(256);
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inkTextEdit.getWindowToken(), 0);
			if(inkTextEdit != null && inkTextEdit.inputConnection != null) {
				inkTextEdit.inputConnection.finishComposingText();
				inkTextEdit.inputConnection.locked = true;
			}
			result = true;
		}
		handleButton.setVisibility(View.GONE);
		shown = false;
		return result;
	}
	/**
	 * Set to true only at the end of an actual show and to false by dismissInputPanel.
	 */
	boolean shown = false;

	/**
	 * 필기 입력 화면 시작 시 실행되는 함수입니다.
	 */
	@SuppressLint("NewApi")
	public final void showInputPanel(){
		// An editor that is disabled or in view mode makes the whole call do nothing, so shown
		// stays unchanged.
		if(inkTextEdit.isEnabled() && !inkTextEdit.isViewMode()){

			// Keyboard mode only queues message 256 after 100 ms and hides the top bar.
			// setBackground is available from API 16, so older releases clear the background with
			// resource 0.
			if(inputMode == 0){
				keyboardHandler.sendEmptyMessageDelayed(256, 100);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				    if(topPanel != null) {
						topPanel.setVisibility(GONE);
						topPanel.setBackgroundResource(0);
						topPanel.setEnabled(false);
					}
				}
				else{
					if(topPanel != null) {
						topPanel.setVisibility(GONE);
						topPanel.setBackground(null);
						topPanel.setEnabled(false);
					}
				}
			}
			else{
				// Unless skipHideDelay is set, the soft keyboard is hidden and composing finished
				// before the panel is laid out; the same steps run again further down.
				if(!this.skipHideDelay){
					keyboardHandler.removeMessages(256);
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inkTextEdit.getWindowToken(), 0);
					if(inkTextEdit != null && inkTextEdit.inputConnection != null) {
						inkTextEdit.inputConnection.finishComposingText();
						inkTextEdit.inputConnection.locked = true;
					}	
				}

				// search mode 설정
				if(inkTextEdit.getImeAction() == EditorInfo.IME_ACTION_SEARCH){
					this.searchMode = true;
				}
				else{
					this.searchMode = false;
				}
				this.updateButtons();

				inkTextEdit.setPanelInputMode(WindowType.PANEL);

				// panelRoot's parent must be a RelativeLayout, or this cast fails. The root is
				// pinned to the parent's bottom with no margin.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.panelRoot.getLayoutParams();
				layoutParams.bottomMargin = 0;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				panelRoot.setLayoutParams(layoutParams);

				if(!isContentShown()) {
					inkTextEdit.finishInput();
				}

				// Drops a message 256 still queued from the keyboard branch. Message 257 is then
				// posted after 200 ms, or at once when skipHideDelay is set.
				keyboardHandler.removeMessages(256);
				hidePanelHandler.sendEmptyMessageDelayed(257, skipHideDelay ? 0 : 200);

				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inkTextEdit.getWindowToken(), 0);
				if(inkTextEdit != null && inkTextEdit.inputConnection != null) {
				inkTextEdit.inputConnection.finishComposingText();
				inkTextEdit.inputConnection.locked = true;
				}	


				// Tells the input method over the editor's private command channel whether the
				// panel uses a left margin for the first stroke.
				Bundle bundle = new Bundle();
				bundle.putBoolean("useFirstStrokeLeftMargin.com.sec.android.inputmethod", this.inputPanel.isFirstMargin());
				inkTextEdit.sendPrivateCommand("inputPanelShown.sendDrawingPoint.com.cylazo.inktextedit.inputpananel", bundle);

				if(topPanel != null) {
					topPanel.setBackgroundResource(getResourceId("drawable", "btn_window_move"));
					topPanel.setEnabled(true);
				}

				// Reads the height saved by savePanelHeight and falls back to the maximum height
				// dimension. The file name is the package name plus InkPanelLayout.
				SharedPreferences settings = appContext.getSharedPreferences(appContext.getPackageName() + prefsName, Context.MODE_PRIVATE);
				panelHeight = settings.getInt(heightPrefKey, (int) getResources().getDimension(getResourceId("dimen", "inktextedit_panel_max_height")));
				panelHeight = panelHeight;

				// The panel's bitmap reset is requested before the new height is applied, and the
				// stored pen width is applied again after it.
				LinearLayout.LayoutParams inputPanelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, panelHeight);
				inputPanel.requestBitmapReset();
				inputPanel.setLayoutParams(inputPanelParams);
				setPenWidthValue(this.penWidthValue);

				if(topPanel != null) {
					topPanel.setVisibility(View.VISIBLE);
					topPanel.setEnabled(true);
					topPanel.setBackgroundResource(getResourceId("drawable", "btn_window_move"));
				}
			}
			shown = true;
		}
	}

	/**
	 * In search mode the search button is enabled only when the editor holds text. The top bar is
	 * enabled only while the panel holds no strokes, so it stays disabled while strokes are
	 * waiting to be sent.
	 */
	public final void updateButtons(){
		if(searchMode){
			searchButton.setVisibility(View.VISIBLE);
			enterButton.setVisibility(View.GONE);
			spaceButton.setEnabled(false);
			if(inkTextEdit.getTextLength()>0)
				searchButton.setEnabled(true);
			else
				searchButton.setEnabled(false);
		}
		else{
			spaceButton.setEnabled(true);
			searchButton.setVisibility(View.GONE);
			enterButton.setVisibility(View.VISIBLE);
		}
		if(inputPanel.getStrokeCount()==0) {
			if(topPanel != null) {
				topPanel.setEnabled(true);
			}
		}
		else {
			if(topPanel != null) {
				topPanel.setEnabled(false);
			}
		}
	}

	public static void closeFontSettingPopup(InputPanelLayout layout){
		layout.dismissFontSettingPopup();
	}

	/**
	 * Does nothing if the popup exists but is not showing. In that case the field is kept, and the
	 * cursor stays as it was.
	 */
	private void dismissFontSettingPopup(){
		if(this.settingPopup != null && this.settingPopup.isShowing()){
			this.settingPopup.dismiss();
			this.settingPopup = null;
			inkTextEdit.setCursorVisible(true);
		}
	}


	public static void closeStrokeSettingPopup(InputPanelLayout layout){
		layout.dismissStrokeSettingPopup();
	}

	/**
	 * The seek bar width and preview colour are applied to the panel before the popup closes, so
	 * closing it commits both values.
	 */
	private void dismissStrokeSettingPopup(){
		if(this.strokeSettingPopup != null && this.strokeSettingPopup.isShowing()){

			this.setPenWidthValue(strokeSizeSeek.getProgress());

			this.setPenColor(previewLine.getColor());

			this.strokeSettingPopup.dismiss();
			this.strokeSettingPopup = null;
			inkTextEdit.setCursorVisible(true);
		}
	}

	public static void hideInputPanel(InputPanelLayout layout){
		layout.hidePanel();
	}

	/**
	 * Cancels a queued message 257 and hides the content, the root and the stroke setting layout.
	 * Any remaining strokes are then flushed through completeStrokes.
	 */
	private void hidePanel(){
		hidePanelHandler.removeMessages(257);
		contentLayout.setVisibility(GONE);
		panelRoot.setVisibility(GONE);
		strokeSettingLayout.setVisibility(GONE);
		if(inputPanel.getStrokeCount() > 0){
			completeStrokes();
		}
	}

	/**
	 * Returns false before init has bound contentLayout. After that, it uses View.isShown, which
	 * also requires every ancestor to be visible.
	 */
	public final boolean isContentShown(){
		if(contentLayout == null){
			return false;
		}
		return contentLayout.isShown();
	}

	/**
	 * 입력판의 첫 획 왼쪽 마진 사용 여부를 설정합니다.
	 * @param useMargin 마진 설정 여부
	 */
	public void setLeftMargin(boolean useMargin){

		// Sends the same private command as showInputPanel so that the input method learns the new
		// setting right away.
		this.inputPanel.setFirstMargin(useMargin);
		Bundle bundle = new Bundle();
		bundle.putBoolean("useFirstStrokeLeftMargin.com.sec.android.inputmethod", useMargin);
		inkTextEdit.sendPrivateCommand("inputPanelShown.sendDrawingPoint.com.cylazo.inktextedit.inputpananel", bundle);
	}

	public void setAutoMoveSlidingDx(int dx){
		// The sign is dropped, so -30 and 30 both give a distance of 30.
		this.inputPanel.setAutoSlidingDx(Math.abs(dx));
	}

	public void setSensingSlidingDelay(int millisec){
		this.inputPanel.setSensingSlidingDelay(millisec);
	}

	public void setAutoSlidingOn(boolean on){
		this.inputPanel.setAutoSliding(on);
	}

	public void setPanelGuideLine(boolean on){
		this.inputPanel.setInputPanelVisible(on);
	}

	public void setOnChangeListener(EditorListener listener){
		this.changeListener = listener;
	}

	/**
	 * Passes the call to the panel and the colour picker when each has been bound.
	 */
	@Override
	public void destroyDrawingCache(){
		if(this.inputPanel != null){
			inputPanel.destroyDrawingCache();
		}
		if(this.colorPickerView != null){
			colorPickerView.destroyDrawingCache();
		}
	}

	final void disableTopPanel(){
		if(topPanel != null){
			topPanel.setEnabled(false);
		}
	}

	/**
	 * commit writes synchronously to the same file and key that showInputPanel reads, so the new
	 * height takes effect the next time the panel opens.
	 */
	public final void savePanelHeight(int height){
		SharedPreferences.Editor editor = appContext.getSharedPreferences(appContext.getPackageName() + prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt(heightPrefKey, height);
		editor.commit();
	}

	/**
	 * 설정 팝업창이나 펜 두께 팝업창이 활성화되어 있으면 닫습니다.
	 */
	public final void dismissAllPopupWindow(){
		// Closes at most one popup per call, and the font setting popup is checked first.
		if(settingPopup != null && settingPopup.isShowing()) {
			dismissFontSettingPopup();
		} else if(strokeSettingPopup != null && strokeSettingPopup.isShowing()) {
			dismissStrokeSettingPopup();
		}
	}

	public final boolean isAnyPopupShowing(){
		boolean result = false;
		if(settingPopup != null && settingPopup.isShowing()){
			result = true;
		}
		else if(this.isStrokeSettingPopupShowing()){
			result = true;
		}
		return result;
	}

	public static boolean isStrokePopupOpen(InputPanelLayout layout){
		return layout.isStrokeSettingPopupShowing();
	}

	private boolean isStrokeSettingPopupShowing(){
		return strokeSettingPopup != null && strokeSettingPopup.isShowing();
	}

	/**
	 * Acts only in panel mode with strokes waiting; in keyboard mode strokes are kept. The panel
	 * sends its strokes only when its count is above the connection's, for example 5 against 3,
	 * but not 3 against 3. The count goes into the completion command before clearStrokes resets
	 * it, and the top bar is then enabled again.
	 */
	public final void completeStrokes(){
		if(this.inputPanel.getStrokeCount() > 0){
			if(inputMode != 0){

				if(inputPanel.getStrokeCount()>InkInputConnection.strokeCount())
				{
					this.inputPanel.sendStrokes();
				}

				inputPanel.resetSliding();
				Bundle bundle = new Bundle();
				bundle.putInt("strokeCount.com.sec.android.inputmethod", this.inputPanel.getStrokeCount());
				inkTextEdit.sendPrivateCommand("complete.sendDrawingPoint.com.cylazo.inktextedit.inputpananel", bundle);
				
				inputPanel.clearStrokes();
				if(topPanel != null) {
					topPanel.setEnabled(true);
				}
			}
			
		}
	}

	/**
	 * Drops the panel's strokes without sending anything to the editor.
	 */
	public final void clearStrokes(){
		this.inputPanel.resetSliding();
		this.inputPanel.clearStrokes();
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus){
		// When the window loses focus, pending strokes are thrown away unsent. super still runs,
		// so child views get the focus change.
		if(!hasFocus && this.inputPanel != null && this.inputPanel.getStrokeCount()>0){
			this.inputPanel.resetSliding();
			this.inputPanel.clearStrokes();
		}
		super.dispatchWindowFocusChanged(hasFocus);
	}

	public static Handler getPanelHandler(InputPanelLayout layout){
		return layout.panelHandler;
	}

	/**
	 * Takes effect on the next showInputPanel call in panel mode and stays on until it is cleared.
	 */
	public final void skipHideDelay(boolean on){
		this.skipHideDelay = on;
	}

	public static Handler getKeyboardHandler(InputPanelLayout layout){
		return layout.keyboardHandler;
	}

}
