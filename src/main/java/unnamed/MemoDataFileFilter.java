package unnamed;

import com.cylazo.dionote.activity.NotebookCollection;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the memo data files of a notebook's memos folder, named "<title>.dat" as
 * Utils.makeSavedFilePath writes them.
 */
public final class MemoDataFileFilter implements FilenameFilter {
	final NotebookCollection notebook;

	public MemoDataFileFilter(NotebookCollection note) {
		notebook = note;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".dat");
	}
}
