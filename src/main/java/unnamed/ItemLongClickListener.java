/*
 * Forwards a long press on a gallery memo to the adapter's callback as onItemMoved, ignoring the
 * appended _id -2 row.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final NoteListAdapter owner;

	ItemLongClickListener(NoteListAdapter adapter) {
		owner = adapter;
	}

    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    	int memo_id = ((Cursor)parent.getItemAtPosition(position)).getInt(0);
        
        if (memo_id != -2)
        {
        	owner.callback.onItemMoved(memo_id);
        }    

        // Returning false leaves the long press unconsumed.
        return false;
    }
}
