/*
 * Reports a tapped spinner row's tagged cursor position to the adapter's listener as
 * onItemSelected; nothing happens without a listener.
 */
package unnamed;

import android.view.View;

final class SpinnerItemClickListener implements View.OnClickListener {

	SpinnerItemClickListener(SpinnerCursorAdapter spinnercursoradapter) {
		this.adapter = spinnercursoradapter;
	}

	@Override
	public final void onClick(View view) {
		if(adapter.listener != null){
			adapter.listener.onItemSelected((Integer)view.getTag());
		}
	}
	
	final SpinnerCursorAdapter adapter;
}
