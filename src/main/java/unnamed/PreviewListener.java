/*
 * Callbacks a preview list uses to report a long-pressed position, a changed adapter and a
 * selected adapter item.
 */
package unnamed;

import android.widget.SpinnerAdapter;

public interface PreviewListener
{

	public abstract void onItemLongPressed(int position);

	public abstract void onAdapterChanged(SpinnerAdapter adapter);

	public abstract void onAdapterItemSelected(SpinnerAdapter adapter, int position); 

}
