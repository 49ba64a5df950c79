/*
 * Holds the thumbnail and title views of one import row, and the adapter that created it.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class TextImageHolder
{

	ImageView thumbView;
	TextView titleView;
	final ImportNotebookAdapter adapter;

	TextImageHolder(final ImportNotebookAdapter importnotebookadapter)
	{
	    adapter = importnotebookadapter;
	}
}
