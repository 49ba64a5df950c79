/*
 * Holds a grid cell's thumbnail view and the adapter that created it.
 */
package unnamed;

import android.widget.ImageView;

final class MemoGridHolder
{
	ImageView thumbView;
	final MemoGridAdapter owner;

	MemoGridHolder(final MemoGridAdapter gridadapter) 
	{
	    owner = gridadapter;
	}
}
