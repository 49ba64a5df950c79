/*
 * Runs a note editor screen around an InkTextEdit: eleven toolbar buttons share one click
 * listener, menu items set underline and pixel text size, and the volume keys scroll one line.
 * saveInk encodes the editor's data into a slot .dat file under the storage root, records its
 * relative path in savePath, indexes the parsed ranges in that slot's search storage and writes a
 * PNG capture. A result for request code 100 carries search hits, which become highlight rows
 * before readFile reloads savePath with the cursor at the first hit.
 */
package com.cylazo.ink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.inktextedit.editview.InkTextEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.CanvasCodec;
import unnamed.InkSearchUtils2;
import unnamed.EditState;
import unnamed.ProjectDialogCancelListener;
import unnamed.ProjectDialogDismissListener;
import unnamed.ProjectDialogSelectListener;
import unnamed.ProjectFileSaveDialogListener;
import unnamed.ProjectLogClickListener;
import unnamed.ProjectOptionCancelListener;
import unnamed.ProjectOptionDismissListener;
import unnamed.ProjectSearchResetClickListener;
import unnamed.ProjectStorageInfoListener;
import unnamed.ProjectToolbarClickListener;
import unnamed.Range;
import unnamed.SearchHit;

/**
 * The public static getters hand the private buttons and title to listener objects built with this
 * activity.
 */
public class InkTextProjectActivity extends Activity {
	protected LinearLayout panelLayout;
	private LinearLayout topLayout;
	public InkTextEdit inkEdit;
	private TextView titleText;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button10;
	private Button button11;

	private AlertDialog dialog;

	final int requestCode = 100;

	/**
	 * Relative to the storage root, for example "/InkTextEditor/inkTextEditSave1.dat"; saveInk
	 * assigns it and onActivityResult reloads it through readFile.
	 */
	public String savePath;

	private static int year = 2013;
	private static int month = 5;
	private static int day = 31;

	public static Button getButton1(InkTextProjectActivity activity) {
		return activity.button1;
	}

	public static Button getButton2(InkTextProjectActivity activity) {
		return activity.button2;
	}

	public static Button getButton3(InkTextProjectActivity activity) {
		return activity.button3;
	}

	public static Button getButton4(InkTextProjectActivity activity) {
		return activity.button4;
	}

	public static Button getButton6(InkTextProjectActivity activity) {
		return activity.button6;
	}

	public static Button getButton7(InkTextProjectActivity activity) {
		return activity.button7;
	}

	public static Button getButton8(InkTextProjectActivity activity) {
		return activity.button8;
	}

	public static Button getButton9(InkTextProjectActivity activity) {
		return activity.button9;
	}

	public static Button getButton10(InkTextProjectActivity activity) {
		return activity.button10;
	}

	public static Button getButton11(InkTextProjectActivity activity) {
		return activity.button11;
	}

	public static TextView getTitleText(InkTextProjectActivity activity) {
		return activity.titleText;
	}

	public static Button getButton5(InkTextProjectActivity activity) {
		return activity.button5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_edit_text);

		topLayout = (LinearLayout) findViewById(R.id.top_toolbar);
		panelLayout = (LinearLayout) findViewById(2131296403);
		inkEdit = (InkTextEdit) findViewById(R.id.inkTextEdit);
		titleText = (TextView) findViewById(R.id.toolbarTitle);
		// The layout's name dialog row gives way to this screen's own views, which it hides at first.
		findViewById(R.id.et_dialog_row).setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		panelLayout.setVisibility(View.VISIBLE);
		inkEdit.setHint("메모를 입력하세요.");
		inkEdit.setPrivateImeOptions("inputType=inkTextEditText");
		inkEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		button1 = (Button) findViewById(R.id.btn1);
		// clickListener is already set here: field initialisers run at construction, before
		// onCreate, even though the field is declared further down.
		button1.setOnClickListener(clickListener);
		button2 = (Button) findViewById(R.id.btn2);
		button2.setOnClickListener(clickListener);
		button3 = (Button) findViewById(R.id.btn3);
		button3.setOnClickListener(clickListener);
		button4 = (Button) findViewById(R.id.btn4);
		button4.setOnClickListener(clickListener);
		button5 = (Button) findViewById(R.id.btn5);
		button5.setOnClickListener(clickListener);
		button6 = (Button) findViewById(R.id.btn6);
		button6.setOnClickListener(clickListener);
		button7 = (Button) findViewById(R.id.btn7);
		button7.setOnClickListener(clickListener);
		button8 = (Button) findViewById(R.id.btn8);
		button8.setOnClickListener(clickListener);
		button9 = (Button) findViewById(R.id.btn9);
		button9.setOnClickListener(clickListener);
		button10 = (Button) findViewById(R.id.btn10);
		button10.setOnClickListener(clickListener);
		button11 = (Button) findViewById(R.id.btn11);
		button11.setOnClickListener(clickListener);

		// set listener
		inkEdit.setStorageInfoListener(new ProjectStorageInfoListener(this));

		// set InkTextEdit click listner
		inkEdit.setOnClickListener(new ProjectLogClickListener(this));

		// Paired with release in onDestroy; saveInk and SearchInputActivity use the searcher.
		InkSearchUtils2.initSearcher();
	}

	// Toolbar Button Listener
	private android.view.View.OnClickListener clickListener = new ProjectToolbarClickListener(this);

	// for Option
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// COMPLEX_UNIT_PX means 60 is 60 screen pixels on any density; returning true consumes the
		// item, and unknown ids return false so the framework can handle them.
		switch (item.getItemId()) {
		case R.id.text_underline:
			inkEdit.setUnderLineMode(true);
			inkEdit.invalidate();
			return true;
		case R.id.text_nounderline:
			inkEdit.setUnderLineMode(false);
			inkEdit.invalidate();
			return true;
		case R.id.text_size40:
			inkEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f);
			inkEdit.invalidate();
			return true;
		case R.id.text_size60:
			inkEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60.0f);
			inkEdit.invalidate();
			return true;
		case R.id.text_size80:
			inkEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.0f);
			inkEdit.invalidate();
			return true;
		case R.id.text_size100:
			inkEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f);
			inkEdit.invalidate();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		InkSearchUtils2.release();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys are consumed on both down and up, so the system volume is left alone; only
		// ACTION_UP scrolls, so one press moves one line and repeated down events move nothing.
		// Volume down passes -1 and volume up passes 1.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Call inkEdit's method
			if (event.getAction() == KeyEvent.ACTION_UP) {
				inkEdit.scrollLine(-1);
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				inkEdit.scrollLine(1);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Volume keys never reach this method, since dispatchKeyEvent returns true for them
		// without calling super.
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * fNum goes into the file name as given, but the search storage is note0 for 0 and note1 for
	 * any other value: fNum 1 writes "<root>/InkTextEditor/inkTextEditSave1.dat" and indexes into
	 * "<root>/DISE/note1/". Exceptions end in a toast and a stack trace instead of propagating.
	 */
	public static void saveInk(InkTextProjectActivity activity, int fNum) {
		String path;
		CanvasCodec codec = null;
		FileOutputStream resultFile = null;

		codec = new CanvasCodec();

		final String state = Environment.getExternalStorageState();
		String mDir;

		// With storage unmounted the prefix is the literal "unmounted", so every path becomes
		// relative, such as "unmounted/InkTextEditor".
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File ex_storage = Environment.getExternalStorageDirectory();
			mDir = ex_storage.getAbsolutePath();
		} else {
			mDir = "unmounted";
		}

		path = mDir + "/InkTextEditor";

		File folder = new File(path);

		// Creates only this last level and returns false when the folder exists; the result is not
		// checked, so a failure shows up when the stream is opened.
		folder.mkdir();

		// Assigned before the write, so savePath names this slot even if the write below throws.
		activity.savePath = "/InkTextEditor" + "/inkTextEditSave" + fNum + ".dat";

		File saveFile = new File(mDir + activity.savePath);

		try {
			resultFile = new FileOutputStream(saveFile);

			// The same encoded bytes are both written to the file and parsed for the search index.
			byte[] data = CanvasCodec.encodeCanvas(activity.inkEdit.getEditData(true));
			resultFile.write(data);

			// Indexing happens only when parsing yields at least one range; openStorage selects
			// the slot's storage before updateMemo adds the ranges, and buildIndex runs last.
			ArrayList<Range> memoArray = InkSearchUtils2.parseInkBytes(data);
			if (memoArray != null && memoArray.size() != 0) {
				Range[] range = new Range[memoArray.size()];
				memoArray.toArray(range); // arraylist->array

				if (fNum == 0) {
					InkSearchUtils2.openStorage(mDir + "/DISE/note0/");
					InkSearchUtils2.updateMemo(range);
				}
				else {
					InkSearchUtils2.openStorage(mDir + "/DISE/note1/");
					InkSearchUtils2.updateMemo(range);
				}

				InkSearchUtils2.buildIndex();
			}

			// The finally block closes this stream again, which FileOutputStream treats as a
			// no-op.
			resultFile.close();
			Bitmap screenShot = activity.inkEdit.captureBitmap(activity.getWindow()
					.getWindowManager().getDefaultDisplay().getHeight());

			// One fixed path for both slots, so each save overwrites the previous capture; PNG is
			// lossless, so quality 40 does not change the output.
			final String screenShotImagePath = mDir + "/InkTextEditor/testEditImage.png";
			FileOutputStream screenShotOutputStream = new FileOutputStream(screenShotImagePath);

			screenShot.compress(Bitmap.CompressFormat.PNG, 40, screenShotOutputStream);
			screenShotOutputStream.close();
		}
		catch (Exception ex) {
			Toast.makeText(activity.getApplicationContext(), "Exception: show log",
					Toast.LENGTH_SHORT).show();

			ex.printStackTrace();
		}
		finally {
			if (resultFile != null) {
				try {
					resultFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Save Button Dialog
	public final void showSaveDialog() {

		if (dialog != null) {
			dialog.dismiss();
		}

		// ProjectDialogSelectListener receives the tapped row index, 0 or 1.
		CharSequence items[] = {"Save1", "Save2"};

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle("저장할 파일을 선택하세요");
		dlg.setItems(items, new ProjectDialogSelectListener(this));
		dlg.setNegativeButton("Cancel", new ProjectDialogDismissListener(this));
		dlg.setOnCancelListener(new ProjectDialogCancelListener(this));
		// create().show() builds a new dialog on each call; it is not stored in the dialog field.
		dlg.create().show();

	}

	/**
	 * Passing -1 keeps the cursor stored in the file; path is relative to the storage root, and
	 * the result is null when the file is missing.
	 */
	public static byte[] loadData(InkTextProjectActivity activity, String path) {
		return activity.readFile(path, -1);
	}

	// Read Files
	private byte[] readFile(String path, int idx) {
		CanvasCodec codec = null;
		FileInputStream resultFile;

		codec = new CanvasCodec();

		final String state = Environment.getExternalStorageState();
		String mDir;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File ex_storage = Environment.getExternalStorageDirectory();
			mDir = ex_storage.getAbsolutePath();
		} else {
			mDir = "unmounted";
		}

		byte[] datas = null;

		try {
			File checkFile = new File(mDir + path);

			if (!checkFile.exists()) {
				return null;
			}

			resultFile = new FileInputStream(mDir + path);

			// available() gives a local file's size, so the array holds all of it; a zero-length
			// file skips the loop and leaves an empty array.
			datas = new byte[resultFile.available()];
			while (datas.length > 0 && resultFile.read(datas) != -1)
				;
			resultFile.close();

			// Edit View Buffer Clear
			inkEdit.clearBuffer();

			EditState pageContentOfRestoredInk = CanvasCodec.decodeCanvas(datas);

			// Start with selected search result
			if (0 <= idx) {
				// loadData passes -1 to keep the stored cursor; onActivityResult passes the first
				// hit's start index.
				pageContentOfRestoredInk.cursor.position = idx;
			}

			inkEdit.setEditData(pageContentOfRestoredInk);

			// Opening and closing the stream at once leaves an empty file at this path, truncating
			// any earlier one.
			final String testEditImagePath = mDir + "/InkTextEditor/testEditImage2.png";
			FileOutputStream testEditImageOutputStream = new FileOutputStream(testEditImagePath);
			testEditImageOutputStream.close();
		}

		catch (FileNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "File Not Found : " + ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "Exception: show log",
					Toast.LENGTH_SHORT).show();

			ex.printStackTrace();
		}

		return datas;
	}

	// Load Button Dialog
	public final void showLoadDialog() {

		if (dialog != null) {
			dialog.dismiss();
		}

		CharSequence items[] = {"Save1", "Save2"};

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle("읽어올 파일을 선택하세요");
		dlg.setItems(items, new ProjectFileSaveDialogListener(this));
		dlg.setNegativeButton("Cancel", new ProjectOptionDismissListener(this));
		dlg.setOnCancelListener(new ProjectOptionCancelListener(this));
		dlg.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a non-null Intent changes the editor; every result still reaches
		// super.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				// Buffer clear!!!! before draw
				inkEdit.clearBuffer();

				if (data != null) {
					// Get result in int[][]
					ArrayList<SearchHit> idxList = data.getParcelableArrayListExtra("idxList");
					// Each hit becomes a row {startIdx, endIdx, accuracy}. Example: a hit 12..18 with
					// accuracy 1 gives {12, 18, 1}. result[0] is read below, so an empty
					// idxList throws there.
					int[][] result = new int[idxList.size()][3];

					for (int i = 0; i < idxList.size(); i++) {

						result[i][0] = idxList.get(i).startIdx;
						result[i][1] = idxList.get(i).endIdx;
						result[i][2] = idxList.get(i).accuracy;

						Log.d("InkTextEdit", "Restored InkSearch result (reordered)"
								+ "idx: (" + result[i][0] + "," + result[i][1] + ")");
					}
					// Enable Highlighting Result in Edit View
					inkEdit.setEnableSearchResultMode(result, 0);

					// Fit the edit view to the screen width
					inkEdit.setDisplayScreenWidth(getWindow().getWindowManager()
							.getDefaultDisplay().getWidth());

					// Read File
					readFile(savePath, result[0][0]);

					// set clickListener
					inkEdit.setOnClickListener(new ProjectSearchResetClickListener(this));
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
