package unnamed;

import com.cylazo.dionote.activity.LaunchActivity;

import java.io.File;
import java.io.FileFilter;

/**
 * LaunchActivity.cleanOldFiles checks the dates itself, so every entry is taken.
 */
public final class StaleFileFilter implements FileFilter {
	final LaunchActivity activity;

	public StaleFileFilter(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(File file) {
		return true;
	}
}
