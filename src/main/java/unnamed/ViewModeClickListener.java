package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the display mode switching button is clicked. */
public final class ViewModeClickListener implements View.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public ViewModeClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final synchronized void onClick(View view) 
	{
		if(NotebookCollection.isBusy(this.collection)) return;
		
		NotebookCollection.setBusy(this.collection, true);
		
		if(NotebookCollection.getPanelMenuPopup(this.collection) != null && NotebookCollection.getPanelMenuPopup(this.collection).isShowing()) 
		{
			NotebookCollection.getPanelMenuPopup(this.collection).dismiss();
		}

		if(NotebookCollection.getMenuPopup(this.collection) != null && NotebookCollection.getMenuPopup(this.collection).isShowing()) 
		{
			NotebookCollection.getMenuPopup(this.collection).dismiss();
		}

		NotebookCollection.setSelectedNotebookId(this.collection, -1);

		int id = NotebookCollection.getViewType(this.collection).ordinal() + 1;

		if(NotebookCollection.getViewType(this.collection) == NotebookViewType.NOTEBOOK_SMALL)
		{
			((NotebookListAdapter) NotebookCollection.getNotebookListAdapter(this.collection)).setSelectedPosition(-1);
		}

		this.collection.changeViewMode(id);

		NotebookCollection.saveViewMode(this.collection, id);

		if(NotebookCollection.getViewType(this.collection) != null)
		{
			switch(NotebookCollection.getViewType(this.collection))
			{
				case NOTEBOOK_LARGE:
				{
					((ImageView) view).setImageResource(R.drawable.btn_view_mode01);
					break;
				}
				case NOTEBOOK_SMALL:
				{
					((ImageView) view).setImageResource(R.drawable.btn_view_mode03);
					break;
				}
				case MEMO:
				{
					((ImageView) view).setImageResource(R.drawable.btn_view_mode02);
					break;
				}
			}
		}
		
		NotebookCollection.setBusy(this.collection, false);
	}
}
