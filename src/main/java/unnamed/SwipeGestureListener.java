/*
 * Turns a rightward fling on the small notebook view into closing the memo panel. The two points
 * are ordered left to right and their angle is computed. A fling with an angle strictly between
 * -45 and 45 that moves more than 100 pixels right closes the panel and clears the small-list
 * selection. Other flings fall back to default handling.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cylazo.dionote.activity.NotebookCollection;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
	/* Parent class */
	final NotebookCollection collection;

	public SwipeGestureListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}

	@Override
	public final boolean onFling(final MotionEvent first,
								 final MotionEvent second,
								 final float speedX,
								 final float speedY)
	{
		boolean result = false;

		/** Sort the coordinates **/
		double leftX = first.getX() < second.getX() ? first.getX() : second.getX();
		double rightX = leftX == first.getX() ? second.getX() : first.getX();
		double leftY = leftX == first.getX() ? first.getY() : second.getY();
		double rightY = leftY == first.getY() ? second.getY() : first.getY();

		/** Calculate inclination **/
		double angle = NotebookCollection.computeAngle(leftX, leftY, rightX, rightY);

		/** Did swipe? **/
		if(-45.0 < angle &&
		   angle < 45.0 &&
		   second.getX() - first.getX() > 100.0F &&
		   NotebookCollection.getViewMode(this.collection) == NotebookViewType.NOTEBOOK_SMALL)
		{
			/** Update the sidebar **/
			NotebookCollection.showMemoPanel(this.collection, false);
			NotebookCollection.selectSmallItem(this.collection, -1);

			// Returning true marks the fling as consumed.
			result = true;
		}
		else result = super.onFling(first, second, speedX, speedY);

		return result;
	}
}
