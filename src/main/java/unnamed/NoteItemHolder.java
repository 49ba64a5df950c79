/*
 * Caches the cover, cover mask, title, count, initial and gallery views of one notebook row.
 * NoteListAdapter.newView fills it and stores it as the row's tag, and bindView reads it back.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.dionote.widget.MemoListGallery;

final class NoteItemHolder {
	
    ImageView                                   coverView;
    ImageView                                   coverMaskView;
    TextView                                    titleView;
    TextView                                    memoCountView;    
    TextView                                    coverInitialView;
    MemoListGallery                             thumbGallery;

    final NoteListAdapter                                owner;

	NoteItemHolder(final NoteListAdapter noteadapter) {
		owner = noteadapter;
	}
}
