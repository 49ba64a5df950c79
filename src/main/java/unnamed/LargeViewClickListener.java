/*
 * Switches the activity to large notebook view when clicked; the mode is stored before
 * updateAdapters is called, so the refresh runs after the change.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the Large view button is clicked. */
public final class LargeViewClickListener implements View.OnClickListener
{
	/* Parent class */
	final NotebookCollection collection;

	public LargeViewClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final void onClick(final View view)
	{
		NotebookCollection.setViewMode(this.collection, NotebookViewType.NOTEBOOK_LARGE);

		NotebookCollection.updateAdapters(this.collection);
	}
}
