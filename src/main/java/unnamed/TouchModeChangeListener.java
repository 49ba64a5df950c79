package unnamed;

import android.view.ViewTreeObserver;

/**
 * Listener interface for touch mode changes, which includes only
 * {@link #onTouchModeChanged} callback method without implementation.
 */
public interface TouchModeChangeListener extends ViewTreeObserver.OnTouchModeChangeListener {

}
