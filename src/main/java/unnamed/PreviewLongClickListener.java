package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.widget.PreviewListView;

public final class PreviewLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  
  final PreviewListView listView;

    
  public PreviewLongClickListener(PreviewListView listView)
  {
    this.listView = listView;
  }

  
  /**
   * Consumes the long press only when a view is given and dragging is enabled; drag state is
   * cleared either way.
   */
  public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
	  PreviewListView.clearDragState(listView);
		if (view != null && PreviewListView.isDragEnabled(listView)) {
			PreviewListView.beginDrag(listView);
			PreviewListView.setDragStartIndex(listView, position);
			int handlePosition = PreviewListView.getHandlePosition(listView);
			PreviewListView.setDividePosition(listView, handlePosition);
			PreviewListView.setDragHandlePosition(listView, handlePosition);
			// Replaces the adapter position set above with the drop position under the handle.
			PreviewListView.setDragStartIndex(listView, PreviewListView.getDropPosition(listView, PreviewListView.getHandlePosition(listView)));
			PreviewListView.getLinePaint(listView).setColor(PreviewListView.getOrangeLight());
			PreviewListView.getDividePaint(listView).setColor(PreviewListView.getOrangeDark());

			if (!view.isDrawingCacheEnabled())
				view.setDrawingCacheEnabled(true);
			// The listener gets the adapter position, not the drop position.
			if (PreviewListView.getListener(listView) != null) {
				PreviewListener listener = PreviewListView.getListener(listView);
				listView.getAdapter();
				listener.onItemLongPressed(position);
            }

			  Log.e("BHM", "firstTouchX : " + PreviewListView.getFirstTouchX(listView));
			  PreviewListView.setDragStartX(listView, PreviewListView.getFirstTouchX(listView));
			  listView.invalidate();

			return true;
		}
		else
			return false;
  }

}
