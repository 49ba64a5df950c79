package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the position of the item in the notebook list on the left is clicked. */
public final class ItemPositionClickListener implements AdapterView.OnItemClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public ItemPositionClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, 
			 				final View view, 
			 				final int position, 
			 				final long id) 
	{
		NotebookCollection.selectItemAt(this.collection, position);
	}
}
