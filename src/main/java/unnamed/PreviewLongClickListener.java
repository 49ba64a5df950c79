/*
 * Begins a drag when an item of a PreviewListView is long-pressed. It clears the selected view,
 * sets the drag source, target and last target to the pressed position, and colors the drag and
 * drop paints. It then tells any PreviewListener, places the drag target at the touch-down x and
 * redraws.
 */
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

  
  public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
	  PreviewListView.setSelectedView(listView, null);
		// Returning false for a null view or a list that is not drop-flashable leaves the long
		// press unconsumed.
		if (view != null && PreviewListView.isDropFlashable(listView)) {
			PreviewListView.startDragging(listView);
			PreviewListView.setDragFrom(listView, position);
			int handlePosition = PreviewListView.getDragFrom(listView);
			PreviewListView.setDragTo(listView, handlePosition);
			PreviewListView.setLastDragTo(listView, handlePosition);
			PreviewListView.getDragPaint(listView).setColor(PreviewListView.getLightColor());
			PreviewListView.getDropPaint(listView).setColor(PreviewListView.getDarkColor());

			if (!view.isDrawingCacheEnabled())
				view.setDrawingCacheEnabled(true);
			if (PreviewListView.getListener(listView) != null) {
				PreviewListener listener = PreviewListView.getListener(listView);
				listView.getAdapter();
				listener.onItemLongPressed(position);
            }

			  Log.e("BHM", "firstTouchX : " + PreviewListView.getTouchDownX(listView));
			  PreviewListView.initDragTarget(listView, PreviewListView.getTouchDownX(listView));
			  listView.invalidate();

			// Returning true consumes the long press.
			return true;
		}
		else
			return false;
  }

}
