/*
 * Filename filter that accepts names ending in .zip in any letter case; the directory and the
 * stored activity are ignored.
 */
package unnamed;

import com.cylazo.dionote.activity.NotebookCollection;

import java.io.File;
import java.io.FilenameFilter;

public final class ZipFileFilter implements FilenameFilter {
	final NotebookCollection notebook;

	public ZipFileFilter (NotebookCollection note) {
		notebook = note;
	}

	@Override
	public final boolean accept(File dir, String name) {
		// For example, "Book.ZIP" passes because the name is lowercased first.
		return (name.toLowerCase().endsWith(".zip"));
	}
}
