/*
 * Handles messages for LaunchActivity and holds the activity only through a weak reference, so a
 * pending message does not keep it alive. When message 1 reports that the in-app purchase
 * inventory query has finished, an incoming SEND intent is forwarded to MemoEditActivity and the
 * launch screen closes.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cylazo.dionote.activity.LaunchActivity;
import com.cylazo.dionote.activity.MemoEditActivity;

import java.lang.ref.WeakReference;

public final class LaunchHandler extends Handler
{

    public LaunchHandler(LaunchActivity launchactivity)
    {
        activityRef = new WeakReference(launchactivity);
    }

    public final void handleMessage(Message message)
    {
        LaunchActivity launchactivity = (LaunchActivity)activityRef.get();
        // Messages that arrive after the activity has been collected are dropped.
        if(launchactivity == null)
            return;
        switch(message.what)
        {
        // In-app purchase inventory query finished
        case 1:
            // message.obj must be a Boolean here, or the cast throws.
            Log.i("IAP", (new StringBuilder("HANDLER_FINISH_GET_IAP_INVENTORY - isPremium : ")).append(((Boolean)message.obj).booleanValue()).toString());
            Intent intent = launchactivity.getIntent();
            String s = intent.getAction();
            if(s != null && s.equals("android.intent.action.SEND"))
            {
                // The incoming intent object is reused, so its action and extras go on to
                // MemoEditActivity.
                intent.setClass(launchactivity, MemoEditActivity.class);
                intent.setFlags(0x7200000);
                launchactivity.startActivity(intent);
                launchactivity.finish();
            }
            break;

        default:
            break;
        }
    }

    private final WeakReference activityRef;
}
