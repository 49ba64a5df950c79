/*
 * Forwards a click on a notebook's cover mask to the callback's onItemRemoved, with the row
 * position captured at bind time.
 */
package unnamed;

import android.view.View;

final class PositionClickListener implements View.OnClickListener {
    final NoteListAdapter owner;
    
    private final int position;
    
    PositionClickListener(NoteListAdapter noteListAdapter, int pos) {
        owner = noteListAdapter;
        position = pos;
    }

    public final void onClick(View view) {
    	owner.callback.onItemRemoved(position);
    }
}
