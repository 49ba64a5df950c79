/*
 * Hands each touch on the list to the activity's gesture detector, fetched through the same getter
 * GestureTouchListener uses, so flings on the list reach the same swipe handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the touchscreen has been touched. */
public final class ListTouchListener implements View.OnTouchListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public ListTouchListener(final NotebookCollection _collection)
	{
		super();

		this.collection = _collection;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		return NotebookCollection.getGestureDetector(this.collection).onTouchEvent(event);
	}
}
