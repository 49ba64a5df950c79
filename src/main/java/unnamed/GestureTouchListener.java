/*
 * Forwards each touch on the attached view to the activity's gesture detector and reports the
 * touch as consumed exactly when the detector handles it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when a new touch event occurs. */
public final class GestureTouchListener implements View.OnTouchListener
{
	/* Parent class */
	final NotebookCollection collection;

	public GestureTouchListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return NotebookCollection.getGestureDetector(this.collection).onTouchEvent(event);
	}
}
