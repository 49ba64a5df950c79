/*
 * Switches thumbnail loading based on the message code. Codes 0 and 1 act on the current adapter,
 * while 2 and 3 switch to the memo adapter and then fall through. Codes 0 and 2 clear scrolling
 * and load pending views. Codes 1 and 3 set scrolling and shut the loader down. A null adapter is
 * skipped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cylazo.dionote.activity.NotebookCollection;

public final class NotebookListHandler extends Handler {

    public NotebookListHandler(NotebookCollection activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        AbstractThumbnailAdapter loader = NotebookCollection.getCurrentAdapter(activity);

        switch(msg.what){
        case 2 :
        	loader = NotebookCollection.getMemoAdapter(activity);
        	// falls through
        case 0 :
            if(loader != null){
            	loader.setScrolling(false);
            	loader.loadPendingViews();
            }
            break;
        case 3 :
        	loader = NotebookCollection.getMemoAdapter(activity);
        	// falls through
        case 1 :
            if(loader != null){
            	loader.setScrolling(true);
            	loader.shutdown();
            }
            break;
        }
    }

    final NotebookCollection activity;
}
