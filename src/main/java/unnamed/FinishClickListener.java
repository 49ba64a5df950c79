package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the exit button is clicked. */
public final class FinishClickListener implements View.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public FinishClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final void onClick(View v)
	{
		this.collection.finish();
	}
}
