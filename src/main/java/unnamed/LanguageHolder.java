/*
 * Holds the title and divider views of one language row for reuse.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class LanguageHolder {
	TextView titleView;
	View dividerView;
}
