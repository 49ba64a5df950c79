/*
 * Handles a tap in the import list by handing the chosen file back to the caller. The file at the
 * tapped position becomes a file Uri in a VIEW intent, which is set as the RESULT_OK result before
 * the activity finishes.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.activity.ImportMemoList;

import java.io.File;

public final class ImportItemClickListener implements AdapterView.OnItemClickListener {
    final ImportMemoList activity;

    public ImportItemClickListener(ImportMemoList activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter position is used directly as an index into the activity's file list.
        File file = (File) ImportMemoList.getFiles(this.activity).get(position);
        Uri uri = Uri.fromFile(file);
        Intent resultIntent = new Intent("android.intent.action.VIEW");
        resultIntent.setData(uri);
        try {
            this.activity.setResult(-1, resultIntent);
            this.activity.finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
