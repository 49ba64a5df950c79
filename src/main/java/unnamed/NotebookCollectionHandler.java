/*
 * Turns messages posted to the notebook collection screen into UI work: loading notebooks,
 * refreshing adapters and the list, removing or showing dialogs, toasts and the soft keyboard.
 * Code 12289 loads notebooks and schedules 12304 a second later. Code 12304 hides the loading
 * image and, on first run, shows the alpha blending view. Codes 12308 and 12306 take their inputs
 * from the message. The other codes read theirs from activity getters.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

public final class NotebookCollectionHandler extends Handler
{
	public NotebookCollectionHandler(NotebookCollection activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what){
            case 12289:
                NotebookCollection.loadNotebooks(activity);
                // 12304 is queued 1000 ms after loadNotebooks returns, so the loading image stays
                // visible for at least that long.
                sendEmptyMessageDelayed(12304, 1000);
                break;
            case 12307:
                activity.removeDialog(8203);
                break;
            case 12308:
                // getInt returns 0 for a missing key, so a message without these values acts on
                // note id 0. The casts that follow need the large adapter to be a NoteListAdapter
                // and the small adapter to be a NotebookListAdapter.
                int itemID = msg.getData().getInt("KEY_NOTE_ID");
                int itemPos = msg.getData().getInt("KEY_NOTE_POS");
                String itemTitle = msg.getData().getString("KEY_NOTE_TITLE");
                ((NoteListAdapter)NotebookCollection.getLargeAdapter(activity)).removeAdapter(itemID);
                ((NotebookListAdapter)NotebookCollection.getSmallAdapter(activity)).recycleThumbnail(itemID);
                
                // update viewPager and list
                activity.selectNotebookAt(itemPos);
                NotebookCollection.refreshNotebookList(activity);
                
                // The notebook_delete_cmp format is filled with the deleted title, and dialog 8204
                // is then removed.
                Toast.makeText(activity.getApplicationContext(), String.format(activity.getResources().getString(R.string.notebook_delete_cmp), itemTitle), Toast.LENGTH_SHORT).show();
                activity.removeDialog(8204);
                break;
            case 12310:
                activity.removeDialog(8203);
                activity.showDialog(8210);
                break;
            case 12293:
                Object obj= msg.obj;
                // The large adapter is refreshed only in large view mode. The small adapter is
                // refreshed in any mode as long as it is not null.
                if(NotebookCollection.getViewMode(activity) == NotebookViewType.NOTEBOOK_LARGE){
                	NotebookCollection.getLargeAdapter(activity).notifyDataSetChanged();
                }
                
                if(NotebookCollection.getSmallAdapter(activity) != null){
                	NotebookCollection.getSmallAdapter(activity).notifyDataSetChanged();
                }
                break;
            case 12297:
                String deletedMsg = activity.getString(R.string.memo_deleted);
                NotebookCollection.getMessageToaster(activity).getToastForText(deletedMsg).show();
                // The memo count is queried again from the database for the current notebook id
                // and shown as a plain number.
                if(NotebookCollection.getMemoCountText(activity) != null){
                	NotebookCollection.getMemoCountText(activity).setText(String.valueOf(NotebookCollection.getMemoDatabase(activity).countMemos(NotebookCollection.getCurrentNotebookId(activity))));
                }
                NotebookCollection.refreshNotebookList(activity);
                break;
            case 12305:
                if(NotebookCollection.getViewMode(activity) == NotebookViewType.NOTEBOOK_SMALL){
                	((NotebookListAdapter)NotebookCollection.getSmallAdapter(activity)).setSelectedPosition(-1);
                }
                
                NotebookCollection.refreshNotebookList(activity);
                break;
            case 12306:
                // msg.obj must be an EditText or null. The keyboard is requested only when both
                // the field and the input method manager exist.
                EditText et = (EditText)msg.obj;
                if (et != null && NotebookCollection.getInputMethodManager(activity) != null) {
                    NotebookCollection.getInputMethodManager(activity).showSoftInput(et, 0);
                }
                break;
            case 12311:
            	NotebookCollection.resetBackPressed(activity);
            	break;
            case 12309:
            	activity.showDialog(8207);
            	break;
            case 12304:
                NotebookCollection.getLoadingImage(activity).setVisibility(View.GONE);
                if(NotebookCollection.isFirstRun(activity)) {
                	NotebookCollection.getAlphaBlendingView(activity).setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    
    final NotebookCollection activity;
}
