/*
 * Takes a search query in an InkTextEdit for the note file named by the "currentFileName" extra
 * and returns the matches to the caller. The slot digit before ".dat" selects the note0 or note1
 * search storage; runSearch searches it with the edit's content, reads the saved file to parse its
 * ink ranges, maps the hits of the first matched id back to positions, and finishes with RESULT_OK
 * and an "idxList" extra. Without a file name the screen shows a toast and closes at once.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.inktextedit.editview.InkTextEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import unnamed.CanvasCodec;
import unnamed.InkSearchUtils2;
import unnamed.Range;
import unnamed.SearchHit;
import unnamed.SearchInputClickListener;
import unnamed.SearchInputEditorActionListener;
import unnamed.SearchResultList;

public class SearchInputActivity extends Activity {
    /** 현재 로드 중이거나 저장 된 파일 이름 읽어올때 index용 */
    protected int fileIndex;

    /** 메모장 하단 검색창 입력용 에디트텍스트 */
    public InkTextEdit inkEdit;

    /** 검색 버튼 */
    private Button searchButton;

    /** 검색시 사용하기 위해 현재 열린 파일 경로를 저장 */
    public String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.eraser_settingpopup);

        fileName = getIntent().getStringExtra("currentFileName");
        if (fileName == null) {
            Toast.makeText(SearchInputActivity.this, "현재 로드되거나 저장된 내용이 없습니다. 필기 후 저장하거나 로드 후 사용해 주십이오.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only the single character before ".dat" is parsed: "/InkTextEditor/inkTextEditSave1.dat"
        // gives 1. A name without ".dat" makes indexOf return -1 so subSequence throws, and a
        // non-digit there throws NumberFormatException.
        int tempIndex = fileName.indexOf(".dat");
        fileIndex = Integer.parseInt((String) fileName.subSequence(tempIndex - 1, tempIndex));

        inkEdit = (InkTextEdit) findViewById(R.id.eraser_popup);

        inkEdit.setUnderLineMode(false);
        inkEdit.setSingleLine();
        inkEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inkEdit.setTextSize(50F);
        // Adapts the edit's one-argument callback to the standard listener, passing null for both
        // the view and the KeyEvent.
        inkEdit.setOnEditorActionListener(action -> editorActionListener.onEditorAction(null, action, null));

        searchButton = (Button) findViewById(R.id.popup_Space_Btn);
        searchButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    View.OnClickListener clickListener = new SearchInputClickListener(this);

    private TextView.OnEditorActionListener editorActionListener = new SearchInputEditorActionListener(this);

    /**
     * Failures end with a toast and leave the activity open; only a successful mapping sets
     * RESULT_OK and finishes.
     */
    public static void runSearch(SearchInputActivity activity) {
        // 키워드 검색 처리

        String mDir;

        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File ex_storage = Environment.getExternalStorageDirectory();
            mDir = ex_storage.getAbsolutePath(); // File Path
        } else {
            mDir = "unmounted";
        }

        ArrayList<Integer> fileNums = new ArrayList<Integer>();

        // fileIndex 0 opens the note0 storage and any other value opens note1; in both cases the
        // list of file numbers to search is {0}.
        if (activity.fileIndex == 0) {
            InkSearchUtils2.openStorage("/mnt/sdcard/dise/note0/");
            fileNums.add(0);
        } else {
            InkSearchUtils2.openStorage("/mnt/sdcard/dise/note1/");
            fileNums.add(0);
        }

        SearchResultList results;

        results = InkSearchUtils2.search(fileNums, activity.inkEdit);

        // A null or empty result stops here, before the saved file is read.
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

                // A read failure only shows a toast; data stays null and is still passed to
                // parseInkBytes below.
                FileInputStream resultFile = new FileInputStream(mDir + activity.fileName);

                data = new byte[resultFile.available()];
                while (data.length > 0 && resultFile.read(data) != -1) {
                    ;
                }
                resultFile.close();
            } catch (FileNotFoundException ex) {
                Toast.makeText(activity.getApplicationContext(), "File Not Found : " + ex.getMessage(),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(activity.getApplicationContext(), "Exception, show log", Toast.LENGTH_SHORT).show();

                ex.printStackTrace();
            }

            ArrayList<Range> inkArray = InkSearchUtils2.parseInkBytes(data);

            // Only the hits for keys[0], the first unique id, are mapped back to positions in the
            // parsed ink; a null mapping ends with a toast and no result.
            ArrayList<SearchHit> resultIdx = InkSearchUtils2.restoreIndices(results.filterById(keys[0]), inkArray);
            if (resultIdx == null) {
                Toast.makeText(activity.getApplicationContext(), "의미 있는 검색 결과가 없습니다. - 검색 결과 점수 낮음.",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent resultIntent = new Intent();
                // This key must match the "idxList" extra that InkTextProjectActivity reads in
                // onActivityResult.
                resultIntent.putParcelableArrayListExtra("idxList", resultIdx);
                activity.setResult(RESULT_OK, resultIntent);
                activity.finish();
            }
        }
    }
}
