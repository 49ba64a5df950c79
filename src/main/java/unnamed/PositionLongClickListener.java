/*
 * Forwards a long press on a notebook's cover mask to the callback's onItemInserted, with the row
 * position captured at bind time.
 */
package unnamed;

import android.view.View;

final class PositionLongClickListener implements View.OnLongClickListener {
    final NoteListAdapter owner;

    private final int position;

	PositionLongClickListener(NoteListAdapter noteListAdapter, int pos) {
	    owner = noteListAdapter;
	    position = pos;
	}

    public final boolean onLongClick(View view) {
    	
    	owner.callback.onItemInserted(position);
        // Returns true to consume the long press.
        return true;
    }
}
