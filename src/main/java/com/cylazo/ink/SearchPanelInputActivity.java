/*
 * Follows the same search flow as SearchInputActivity, with a handwriting input panel under the
 * query field. onCreate reads "currentFileName", takes the slot from the digit before ".dat" and
 * wires InputPanelLayout to the InkTextEdit; runSearch first completes the panel's strokes,
 * searches the slot's storage, reads the saved file in full, maps the first matched id's hits back
 * to positions and returns them as "idxList" with RESULT_OK. A missing file name closes the screen
 * with a toast.
 */
package com.cylazo.ink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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
import java.util.ArrayList;

import unnamed.CanvasCodec;
import unnamed.InkSearchUtils2;
import unnamed.Range;
import unnamed.SearchHit;
import unnamed.SearchPanelClickListener;
import unnamed.SearchPanelEditorActionListener;
import unnamed.SearchResultList;

public class SearchPanelInputActivity extends Activity {
    /** 현재 로드 중이거나 저장 된 파일 이름 읽어올때 index용 */
    protected int fileIndex;

    private LinearLayout panelLayout;
    private ImageButton imageButton;

    /** 메모장 하단 검색창 입력용 에디트텍스트 */
    public InkTextEdit inkEdit;

    /** 필기창 밑의 기본 입력패널 */
    public InputPanelLayout inputPanel;

    /** 검색 버튼 */
    private Button searchButton;

    /** 검색시 사용하기 위해 현재 열린 파일 경로를 저장 */
    public String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.esdk__webview);

        fileName = getIntent().getStringExtra("currentFileName");
        if (fileName == null) {
            Toast.makeText(SearchPanelInputActivity.this, "현재 로드되거나 저장된 내용이 없습니다. 필기 후 저장하거나 로드 후 사용해 주십이오.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        int tempIndex = fileName.indexOf(".dat");
        // Parses one character: "/InkTextEditor/inkTextEditSave0.dat" yields 0, while a name
        // without ".dat" or a non-digit in that place throws.
        fileIndex = Integer.parseInt((String) fileName.subSequence(tempIndex - 1, tempIndex));

        inkEdit = (InkTextEdit) findViewById(R.id.eraser_popup);
        inputPanel = (InputPanelLayout) findViewById(R.id.baseInputPanel);
        panelLayout = (LinearLayout) findViewById(R.id.panel);
        imageButton = (ImageButton) findViewById(R.id.btnSmall);
        // Placed after the four lookups, since it is given the views they return.
        inputPanel.init(this, panelLayout, inkEdit, 0, imageButton);

        inkEdit.setUnderLineMode(false);
        inkEdit.setSingleLine();
        inkEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inkEdit.setTextSize(30F);
        // Wraps the edit's one-argument callback into the standard listener call with a null view
        // and a null KeyEvent.
        inkEdit.setOnEditorActionListener(action -> editorActionListener.onEditorAction(null, action, null));

        searchButton = (Button) findViewById(R.id.popup_Space_Btn);
        searchButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    View.OnClickListener clickListener = new SearchPanelClickListener(this);

    private TextView.OnEditorActionListener editorActionListener = new SearchPanelEditorActionListener(this);

    public static void runSearch(SearchPanelInputActivity activity) {
        // 키워드 검색 처리
        activity.inputPanel.completeStrokes();

        String mDir;

        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File ex_storage = Environment.getExternalStorageDirectory();
            mDir = ex_storage.getAbsolutePath(); // File Path
        } else {
            mDir = "unmounted";
        }

        ArrayList<Integer> fileNums = new ArrayList<Integer>();

        // 0 opens the note0 storage and anything else opens note1; fileNums is {0} in both
        // branches.
        if (activity.fileIndex == 0) {
            InkSearchUtils2.openStorage("/mnt/sdcard/dise/note0/");
            fileNums.add(0);
        } else {
            InkSearchUtils2.openStorage("/mnt/sdcard/dise/note1/");
            fileNums.add(0);
        }

        SearchResultList results;

        results = InkSearchUtils2.search(fileNums, activity.inkEdit);

        // Null or empty results stop with a toast; the activity stays open and no result is set.
        if (results == null || results.size() == 0) {
            Toast.makeText(activity.getApplicationContext(), "검색 결과가 없습니다. - 리턴 결과 null", Toast.LENGTH_SHORT).show();
            return;
        } else {
            int[] keys = results.uniqueIds();

            for (int i = 0; i < keys.length; i++) {
                results.countById(keys[i]);
                results.filterById(keys[i]);
            }

            CanvasCodec codec = new CanvasCodec();
            byte[] data = null;

            try {
                if (activity.fileName == null) {
                    return;
                }

                // fileName is relative to the storage root, like the path saveInk records, so mDir
                // is prepended.
                FileInputStream resultFile = new FileInputStream(mDir + activity.fileName);

                data = new byte[resultFile.available()];
                int off = 0;
                int n;
                // Each read fills from off, so short reads append instead of overwriting: a
                // 10-byte file read as 6 then 4 bytes moves off from 0 to 6 to 10, and the loop
                // ends with no extra call. An early -1 stops it with the tail left as zeros.
                while (off < data.length && (n = resultFile.read(data, off, data.length - off)) != -1) {
                    off += n;
                }
                resultFile.close();
            } catch (FileNotFoundException ex) {
                // After a read error data may still be null, and it reaches parseInkBytes below
                // anyway.
                Toast.makeText(activity.getApplicationContext(), "File Not Found : " + ex.getMessage(),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(activity.getApplicationContext(), "Exception, show log", Toast.LENGTH_SHORT).show();

                ex.printStackTrace();
            }

            ArrayList<Range> inkArray = InkSearchUtils2.parseInkBytes(data);

            // Only the hits for keys[0] are mapped back; a null mapping ends with a toast and
            // leaves the screen open.
            ArrayList<SearchHit> resultIdx = InkSearchUtils2.restoreIndices(results.filterById(keys[0]), inkArray);
            if (resultIdx == null) {
                Toast.makeText(activity.getApplicationContext(), "의미 있는 검색 결과가 없습니다. - 검색 결과 점수 낮음.",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent resultIntent = new Intent();
                // The key must match the one InkTextProjectActivity reads in onActivityResult.
                resultIntent.putParcelableArrayListExtra("idxList", resultIdx);
                activity.setResult(RESULT_OK, resultIntent);
                activity.finish();
            }
        }
    }
}
