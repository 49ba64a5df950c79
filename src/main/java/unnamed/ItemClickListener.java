/*
 * Handles a tap on a memo in a notebook's gallery. The row with _id -2, which NoteListAdapter
 * appends to every gallery, starts a new memo in that notebook. Any other row opens the memo in
 * MemoEditActivity once storage and the memo file are checked. Failures show a toast instead.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.activity.NotebookCollection;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final NoteListAdapter owner;

	ItemClickListener(NoteListAdapter noteListAdapter) {
	    owner = noteListAdapter;
	}
	
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!FileUtils.isExternalStorageMounted()) {
        	owner.toaster.getToastForResource(R.string.sdcard_not_available).show();
        } else { 
        	// look up the notebook of the memo
        	int memo_id = ((Cursor)parent.getItemAtPosition(position)).getInt(0);

	    	MemoRecordStore imagerepo = owner.imageStore;

	        // The id is concatenated into the where clause; the one-column array below is passed
	        // as the projection, so getInt(0) reads KEY_NOTEBOOK_ID.
	        String whereClause = "_id='" + memo_id + "'";
	    
	        String[] selectionArgs = new String[]{"KEY_NOTEBOOK_ID"};
	    	
	        Cursor dioNoteTableCursor = 
	    		    imagerepo.contentResolver.query( 
	    				  MemoRecordColumns.CONTENT_URI, 
	    		          selectionArgs, 
	    		          whereClause,
	    		          null,
	    		          null);
	        
		    // Falls back to notebook 1 when the query returns no cursor or no row.
		    int notebook_id = 1;
			if(dioNoteTableCursor != null) {
				if (dioNoteTableCursor.moveToFirst()) {
					notebook_id = dioNoteTableCursor.getInt(0); 
				}
				
				dioNoteTableCursor.close();			
		    }

            Intent memoEditIntent = new Intent(owner.context, MemoEditActivity.class);

            if (memo_id == -2)
            {
            	// Column 3 of the appended row holds the notebook id as text; for notebook 7 it is
            	// "7", read back here as 7.
            	int pos_notebook_id = ((Cursor)parent.getItemAtPosition(position)).getInt(3);

            	NotebookInfo note_info = owner.notebookManager.getNotebook(pos_notebook_id);

            	// A notebook that cannot be found still goes on to startCreateMemo; only a known
            	// notebook whose folder is missing is refused.
            	if (note_info != null)
            	{
            		if (!NotebookManager.isNotebookDirectory(note_info.folderName))
            		{
                    	owner.toaster.getToastForResource(R.string.notebook_not_exist).show();
            			return;
            		}
            	}            	
            	
            	owner.startCreateMemo(pos_notebook_id);

            }
            else
            {
            	boolean result = owner.imageStore.isMemoFileIntact(memo_id);
            	
            	if (!result)
            	{
            		owner.toaster.getToastForResource(R.string.memo_not_exist).show();
            	}   
            	else
            	{
                    memoEditIntent.putExtra("INTENT_NOTEBOOK_ID", notebook_id);
                    // This is the position within the gallery, not within the notebook list.
                    memoEditIntent.putExtra("INTENT_LIST_POSITION", position);
                    memoEditIntent.putExtra("INTENT_MEMO_ID", memo_id);
                    ((NotebookCollection) owner.context).startActivityForResult(memoEditIntent, 4115);
            	}
            }
        }
    }
}
