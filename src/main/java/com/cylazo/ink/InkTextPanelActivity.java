/*
 * Hosts an InkTextEdit editor with an input panel and twelve toolbar buttons that share one
 * PanelToolbarClickListener, and handles saving, loading and search results for it. A save encodes
 * the editor content with CanvasCodec into one of the slot files under the external storage root,
 * feeds ranges parsed from the same bytes into InkSearchUtils2, rebuilds its index, then writes a
 * PNG capture. A load reads a file back, decodes it into the editor and can move the cursor.
 * Results for request code 100 put the editor into search-result mode and reload savedPath with
 * the cursor at the first hit. InkSearchUtils2 is set up in onCreate and released in onDestroy.
 */
package com.cylazo.ink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.inktextedit.editview.InkTextEdit;
import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.LanguageLogger;
import unnamed.InkSaveClickListener;
import unnamed.PanelDialogDismissListener;
import unnamed.PanelDialogCancelListener;
import unnamed.PanelSearchResetClickListener;
import unnamed.PanelToolbarClickListener;
import unnamed.PanelStorageInfoListener;
import unnamed.PanelImeButtonListener;
import unnamed.PanelPenSettingListener;
import unnamed.PanelLogClickListener;
import unnamed.PanelDialogSelectListener;
import unnamed.PanelOptionDismissListener;
import unnamed.PanelOptionCancelListener;
import unnamed.InkSearchUtils2;
import unnamed.SearchHit;
import unnamed.EditState;
import unnamed.Range;
import unnamed.StringListener;
import unnamed.CanvasCodec;

public class InkTextPanelActivity extends Activity{
	
	/**
	 * Null until onCreate; the save, load, menu and key paths all use it directly.
	 */
	public InkTextEdit inkTextEdit;
	protected InputPanelLayout inputPanel;
	
	private LinearLayout topLayout;
	protected LinearLayout bottomLayout;
	
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private Button fourthButton;
	private Button settingOptionButton;
	private Button fifthButton;
	private Button sixthButton;
	private Button seventhButton;
	private Button eighthButton;
	private Button ninthButton;
	private Button tenthButton;
	private Button eleventhButton;
	private Button twelfthButton;
	
	private ImageButton imeButton;
    
	private static int  buildYear = 2013;
	private static int  buildMonth = 5;
	private static int  buildDay = 31;
	
	private TextView statusText;
	private AlertDialog alertDialog;
	
	/**
	 * Registered on the editor in onCreate through setOnHaasListener.
	 */
	private StringListener haasListener = new LanguageLogger(this);
	
	/**
	 * A single instance shared by all twelve toolbar buttons.
	 */
	private View.OnClickListener clickListener = new PanelToolbarClickListener(this);

	/**
	 * These static getters give other classes the toolbar and status views; each returns null
	 * before onCreate.
	 */
	public static Button getFirstButton(InkTextPanelActivity panelObj) {
		return panelObj.firstButton;
	}

	public static Button getSecondButton(InkTextPanelActivity panelObj) {
		return panelObj.secondButton;
	}

	public static Button getThirdButton(InkTextPanelActivity panelObj) {
		return panelObj.thirdButton;
	}

	public static Button getFourthButton(InkTextPanelActivity panelObj) {
		return panelObj.fourthButton;
	}

	public static Button getFifthButton(InkTextPanelActivity panelObj) {
		return panelObj.fifthButton;
	}

	public static Button getSixthButton(InkTextPanelActivity panelObj) {
		return panelObj.sixthButton;
	}

	public static Button getSeventhButton(InkTextPanelActivity panelObj) {
		return panelObj.seventhButton;
	}

	public static Button getEighthButton(InkTextPanelActivity panelObj) {
		return panelObj.eighthButton;
	}

	public static Button getNinthButton(InkTextPanelActivity panelObj) {
		return panelObj.ninthButton;
	}

	public static Button getTenthButton(InkTextPanelActivity panelObj) {
		return panelObj.tenthButton;
	}

	public static Button getEleventhButton(InkTextPanelActivity panelObj) {
		return panelObj.eleventhButton;
	}

	public static TextView getStatusText(InkTextPanelActivity panelObj) {
		return panelObj.statusText;
	}

	public static Button getTwelfthButton(InkTextPanelActivity panelObj) {
		return panelObj.twelfthButton;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_sync_progress);
		// The layout's sync dialog views give way to this screen's own, which it hides at first.
		findViewById(R.id.sync_dlg_views).setVisibility(View.GONE);
		findViewById(R.id.ink_demo_views).setVisibility(View.VISIBLE);
		
		// The panel, containers, editor and IME button are looked up first because inputPanel.init
		// takes all of them.
		inputPanel = (InputPanelLayout) findViewById(R.id.inputpanel_layout);
		topLayout = (LinearLayout) findViewById(R.id.inktext_top_container);
		bottomLayout = (LinearLayout) findViewById(R.id.inputpanel_bottom_container);
		inkTextEdit = (InkTextEdit) findViewById(R.id.inkTextEdit);
		imeButton = (ImageButton) findViewById(R.id.btn_input_panel_ime);
		inputPanel.init(this, topLayout, inkTextEdit, 1, imeButton);
		
		
		statusText = (TextView) findViewById(R.id.txt_input_panel_status);
				
		inkTextEdit.setHint("Enter Memo");
		
		
		inkTextEdit.setOnHaasListener(haasListener);
		
		firstButton = (Button) findViewById(R.id.btn_ink_text_first);
		firstButton.setOnClickListener(clickListener);
		
		secondButton = (Button) findViewById(R.id.btn_ink_text_second);
		secondButton.setOnClickListener(clickListener);

		
		thirdButton = (Button) findViewById(R.id.btn_ink_text_third);
		thirdButton.setOnClickListener(clickListener);
		
		fourthButton = (Button) findViewById(R.id.btn_ink_text_fourth);
		fourthButton.setOnClickListener(clickListener);
		
		settingOptionButton = (Button) findViewById(R.id.btn_ink_text_setting_option);
		// This button gets no click listener here; the input panel receives it instead.
		inputPanel.setSettingOptionBtn(settingOptionButton);
		
		twelfthButton  = (Button) findViewById(R.id.btn_ink_text_twelfth);
		twelfthButton.setOnClickListener(clickListener);
		
		
		fifthButton = (Button) findViewById(R.id.btn_ink_text_fifth);
		fifthButton.setOnClickListener(clickListener);
		
		sixthButton = (Button) findViewById(R.id.btn_ink_text_sixth);
		sixthButton.setOnClickListener(clickListener);
		
		seventhButton = (Button) findViewById(R.id.btn_ink_text_seventh);
		seventhButton.setOnClickListener(clickListener);
		
		eighthButton = (Button) findViewById(R.id.btn_ink_text_eighth);
		eighthButton.setOnClickListener(clickListener);
		
		ninthButton = (Button) findViewById(R.id.btn_ink_text_ninth);
		ninthButton.setOnClickListener(clickListener);
		
		tenthButton = (Button) findViewById(R.id.btn_ink_text_tenth);
		tenthButton.setOnClickListener(clickListener);
		
		eleventhButton = (Button) findViewById(R.id.btn_ink_text_eleventh);
		eleventhButton.setOnClickListener(clickListener);
		
				
		// The storage-info, IME-button, pen-setting and editor-click callbacks are each built with
		// this activity.
		inkTextEdit.setStorageInfoListener(new PanelStorageInfoListener(this));
		inputPanel.setOnImeButtonListener(new PanelImeButtonListener(this));
		inputPanel.setOnPenSettingListener(new PanelPenSettingListener(this));
		
		inkTextEdit.setOnClickListener(new PanelLogClickListener(this));
		// Focus and a visible cursor let typing start without a tap.
		inkTextEdit.requestFocus();
		inkTextEdit.setCursorVisible(true);
		// Starting level; the volume keys in dispatchKeyEvent move it by 1 per press.
		inkTextEdit.adjustLevel(3);
		
		// Paired with release in onDestroy.
		InkSearchUtils2.initSearcher();
		
	}
	
	/**
	 * Text sizes are set in raw pixels. Unknown items show the cursor again and return false so
	 * the framework keeps handling them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {			

		case R.id.SetUnderLine:
			inkTextEdit.setUnderLineMode(true);
			inkTextEdit.invalidate();
			
			return true;
		case R.id.unSetUnderLine:
			inkTextEdit.setUnderLineMode(false);
			inkTextEdit.invalidate();
		
			return true;
		
		case R.id.SetTextSize40:
			inkTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
			inkTextEdit.invalidate();
			
			return true;
			
		case R.id.SetTextSize60:
			inkTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
			inkTextEdit.invalidate();
			
			return true;
			
		case R.id.SetTextSize80:
			inkTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80);
			inkTextEdit.invalidate();
			
			return true;
		
		case R.id.SetTextSize100:
			inkTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
			inkTextEdit.invalidate();
			
			return true;


		default:
			inkTextEdit.setCursorVisible(true);
			return false;
		
		}
		
	}
	
	
	/**
	 * Request code matched in onActivityResult, where the parameter of the same name shadows it,
	 * hence this.requestCode.
	 */
	final int requestCode = 100;
	
	@Override
	protected void onDestroy() {
	
		InkSearchUtils2.release();
		super.onDestroy();
	}
	
    /**
     * Volume keys are consumed on both down and up, so the system volume does not change, and only
     * the up event changes the level, giving one step per press; every other key goes to the
     * superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        boolean result = true;
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				inkTextEdit.adjustLevel(-1);
            }
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				inkTextEdit.adjustLevel(1);
            }
		}
        else {
            result = super.dispatchKeyEvent(event);
        }
        
        return result;
    }	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Path relative to the storage root, such as /InkTextEditor/inkTextEditSave0.dat; set by
	 * saveEditData and reloaded in onActivityResult.
	 */
	public String savedPath;

	/**
	 * Writes the editor content to slot selectedResIdx. Storage, stream and codec errors all end
	 * in a toast and a stack trace, so the caller cannot tell whether the save worked.
	 */
	public static void saveEditData(InkTextPanelActivity panelObj, int selectedResIdx)
	{
		String resultDirPath = null;
		String sdcard = null;
		boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if( isSDCard )
		{
			sdcard = ( Environment.getExternalStorageDirectory() ).getAbsolutePath();
		}
		else
		{
			// Without mounted storage, every path starts with the literal text "unmounted" instead
			// of a storage root.
			sdcard = "unmounted";
		}
		
		resultDirPath = sdcard + "/InkTextEditor";
		File dir = new File (resultDirPath);
		// The result of mkdir is ignored; only the last folder is created, and one that already
		// exists is fine.
		dir.mkdir();
	
		
		// Example: index 1 gives /InkTextEditor/inkTextEditSave1.dat; any int is accepted, so more
		// slots than the two offered in the pickers can exist.
		panelObj.savedPath = "/InkTextEditor/inkTextEditSave" + selectedResIdx + ".dat";
		
        File path = new File(sdcard + panelObj.savedPath);
        
        try {
            // If the folder could not be made, opening the stream throws and the catch below
            // handles it.
            FileOutputStream fos = new FileOutputStream( path );
            try {

            byte[] canvasData = CanvasCodec.encodeCanvas(panelObj.inkTextEdit.getEditData(true));
            fos.write(canvasData);
            
            // Ranges come from the bytes just written; a null or empty result skips the search
            // storage and leaves the index as it was.
            ArrayList<Range> ranges = InkSearchUtils2.parseInkBytes(canvasData);
            if(ranges != null && ranges.size()!=0){
	            Range[] rangeArray = new Range[ranges.size()];
	            ranges.toArray(rangeArray);
	            
	            // Slot 0 uses note0, and every other index shares note1.
	            if( selectedResIdx==0 ){	 
	            	InkSearchUtils2.openStorage(sdcard + "/DISE/note0/");
					InkSearchUtils2.updateMemo( rangeArray );
					
				} else {
					InkSearchUtils2.openStorage(sdcard + "/DISE/note1/");
					InkSearchUtils2.updateMemo( rangeArray );
				}
	            
	            InkSearchUtils2.buildIndex();
            }
            
            } finally {
            // Closes the data file even when encoding or indexing throws; that exception then
            // skips the image capture.
            fos.close();
            }
            
            // For image capture
            Bitmap testImage = panelObj.inkTextEdit.captureBitmap(panelObj.getWindow().getWindowManager().getDefaultDisplay().getHeight());
            String savedImagePath = sdcard + "/InkTextEditor/testEditImage.png";
            FileOutputStream fosImage = new FileOutputStream( savedImagePath );
            testImage.compress(Bitmap.CompressFormat.PNG, 40, fosImage);
            fosImage.close();
            
            
        } catch (Exception e) {
        	Toast.makeText(panelObj.getApplicationContext(), "Exception: show log", Toast.LENGTH_SHORT).show();
            
            e.printStackTrace();
        }
		
	}

	/**
	 * Offers two save slots; PanelDialogSelectListener handles the choice, while Cancel and the
	 * back key go to the option dismiss and cancel listeners.
	 */
	public final void showSavePicker() {
			
		if (alertDialog != null)
		{ alertDialog.dismiss();
		}
		
		CharSequence[] items = {"Save1", "Save2"};

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle("저장할 파일을 선택하세요");
		
		builder.setItems(items, new PanelDialogSelectListener(this));
		builder.setNegativeButton("Cancel", new PanelOptionDismissListener(this));	

		builder.setOnCancelListener(new PanelOptionCancelListener(this));	
		builder.create().show();
	}
	
	/**
	 * Passes -1 so the cursor stored in the file is kept.
	 */
	public static byte[] loadFromFile(InkTextPanelActivity panelObj, String filePath) {
        return panelObj.loadEditData(filePath, -1);
    }

	/**
	 * Returns null and leaves the editor untouched when the file is missing. Otherwise the editor
	 * is reset before decoding, so a decode failure leaves it empty while the raw bytes are still
	 * returned.
	 */
	private byte[] loadEditData(String filePath, int clipPos)
	{
        CanvasCodec canvasCodec = new CanvasCodec();
        String resultDirPath = null;
		String sdcard = null;
		boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        byte[] canvasByteData = null;
		
		if( isSDCard )
		{
			sdcard = ( Environment.getExternalStorageDirectory() ).getAbsolutePath();
		}
		else
		{
			sdcard = "unmounted";
		}
        
        try
        {
        	boolean isFileExists = ( new File( sdcard + filePath ) ).exists();
        	if( !isFileExists ) 
        	{
        		return null;
        	}

            FileInputStream in = new FileInputStream(sdcard + filePath);
            
            // available() sizes the buffer for the whole file, and the loop reads until read
            // returns 0 or -1; an empty file gives a zero-length array.
            canvasByteData = new byte[in.available()];
            
            while (in.read(canvasByteData) > 0) {
            }
            
			in.close();
            
            inkTextEdit.resetEditor();
            EditState pageContent = CanvasCodec.decodeCanvas(canvasByteData);
            // Only -1 keeps the cursor position stored in the file.
            if (clipPos >= 0)
                pageContent.cursor.position = clipPos;
            
            inkTextEdit.setEditData(pageContent);
            
            // Opening and closing the stream leaves an empty testEditImage2.png, either newly
            // created or truncated.
            String savedImagePath = sdcard + "/InkTextEditor/testEditImage2.png";
            FileOutputStream fosImage = new FileOutputStream( savedImagePath );
            fosImage.close();
            
        } catch( FileNotFoundException fileNotFoundException ) {
            Toast.makeText(getApplicationContext(), "File Not Found : " + fileNotFoundException.getMessage(), Toast.LENGTH_SHORT).show();
            
        } catch (Exception e) {
        	Toast.makeText(getApplicationContext(), "Exception: show log", Toast.LENGTH_SHORT).show();
            
            e.printStackTrace();
        }
        return canvasByteData;
		
	}

	/**
	 * Offers the same two slots as showSavePicker; InkSaveClickListener handles the choice.
	 */
	public final void showLoadPicker() {
		
		if (alertDialog != null)
		{ alertDialog.dismiss();
		}
		
		CharSequence[] items = {"Save1", "Save2"};

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle("읽어올 파일을 선택하세요");
		
		builder.setItems(items, new InkSaveClickListener(this));
		builder.setNegativeButton("Cancel", new PanelDialogDismissListener(this));	
		
		builder.setOnCancelListener(new PanelDialogCancelListener(this));	
		builder.create().show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The editor is reset as soon as the result matches, even when data is null and nothing is
		// reloaded.
		if(requestCode == this.requestCode && resultCode == RESULT_OK){
			inkTextEdit.resetEditor();
			
			if(data != null){
				int[][] idxList = null;
				// Each SearchHit becomes {startIdx, endIdx, accuracy}. The list must be
				// non-empty, since the first hit's start becomes the cursor position. savedPath
				// must already be set by a save.
				ArrayList<SearchHit> list = data.getParcelableArrayListExtra("idxList");
				idxList = new int[list.size()][3];
				for(int i=0;i<list.size();i++){
					idxList[i][0] = list.get(i).startIdx;
					idxList[i][1] = list.get(i).endIdx;
					idxList[i][2] = list.get(i).accuracy;
					Log.d("InkTextEdit", "Restored InkSearch result (reordered)idx: (" + idxList[i][0] + "," + idxList[i][1] + ")");
				}
				inkTextEdit.setEnableSearchResultMode(idxList, 0);
				inkTextEdit.setDisplayScreenWidth(this.getWindow().getWindowManager().getDefaultDisplay().getWidth());
				
				// Reloads the last save with the cursor at the first hit's start; for example, a
				// first hit of {12, 18, 90} puts the cursor at 12.
				loadEditData(savedPath, idxList[0][0]);
				// Replaces the PanelLogClickListener set in onCreate, so later taps on the editor
				// go to PanelSearchResetClickListener.
				inkTextEdit.setOnClickListener(new PanelSearchResetClickListener(this));
			}
		}
		
		// Called for every result, whether or not it matched.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
