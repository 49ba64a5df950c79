package unnamed;

import android.os.Environment;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.activity.ImportMemoList;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter for a memo import scan. Once the list's search is cancelled, it rejects everything.
 * It skips entries whose parent is the app data path or external storage's Android/data. Then it
 * accepts directories and files ending in .diomemo or .diocanvas.
 */
public final class MemoFileFilter implements FileFilter {
  final ImportMemoList list;

  public MemoFileFilter(ImportMemoList importMemoList) {
    list = importMemoList;
  }

  @Override
  public final boolean accept(File f) {
    //디렉토리 패스
    String AndroidDataPath = new String(Environment.getExternalStorageDirectory().toString() + "/Android/data");
    String filePath = f.getName();

    // Cancellation is checked first, so every file after a cancel is rejected without touching the
    // file system.
    if (ImportMemoList.isSearchCancelled(list)) {
      return false;
    } else if (DioNotePlusApp.dataPath.equals(f.getParentFile().getPath()) ||
               AndroidDataPath.equals(f.getParentFile().getPath())) {
      return false;
    }

    if (f.isDirectory()) {
      return true;
    } else if (filePath.endsWith(".diomemo") || filePath.endsWith(".diocanvas")) {
      return true;
    }

    return false;
  }
}
