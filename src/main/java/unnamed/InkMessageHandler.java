/*
 * Shows a toast on the view for message codes 1 and 2, with the text "fail" and "error". A null
 * toast or any other code shows nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cylazo.inktextedit.editview.InkTextView;

public final class InkMessageHandler extends Handler {
    final InkTextView view;

    public InkMessageHandler(InkTextView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (InkTextView.getToast(this.view) != null) {
                    InkTextView.getToast(this.view).setText("fail");
                    InkTextView.getToast(this.view).show();
                    break;
                }
                break;
            case 2:
                if (InkTextView.getToast(this.view) != null) {
                    InkTextView.getToast(this.view).setText("error");
                    InkTextView.getToast(this.view).show();
                    break;
                }
                break;
        }
        // Every message, handled or not, is still passed on to the base Handler.
        super.handleMessage(msg);
    }
}
