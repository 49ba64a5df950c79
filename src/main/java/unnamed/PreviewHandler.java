package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cylazo.dionote.widget.PreviewListView;

public final class PreviewHandler extends Handler

{

    final PreviewListView listView;



    public PreviewHandler(PreviewListView previewListView)

    {

    	super();

        listView = previewListView;

    }



    public final void handleMessage(Message message)

    {

        switch (message.what)

        {

        // Message 0 passes arg1 and arg2 to updateDragTarget, only while a drag is active; other codes
        // are ignored.
        case 0:

            if (PreviewListView.isDragging(listView))

                PreviewListView.updateDragTarget(listView, message.arg1, message.arg2);

            break;

        default:

            break;

        }

    }

}
