package unnamed;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Keeps one Toast per string resource id or per text. The first request creates it and later
 * requests update its text. Running clearTask empties the cache.
 */
public final class ToastCache
{
    public final Runnable clearTask = new ToastCacheCleaner(this);

    /**
     * Holds Integer keys for resources and String keys for text in one map. The two key types
     * never compare equal.
     */
    final HashMap toastCache = new HashMap();

    private final Context context;

    public ToastCache(Context context)
    {
        this.context = context;
    }

    public final Toast getToastForResource(int resId)
    {
        Toast toast = (Toast)this.toastCache.get(resId);

        if (toast == null)
        {
            toast = Toast.makeText(this.context, resId, Toast.LENGTH_SHORT);
            this.toastCache.put(resId, toast);
        }
        else
        {
            toast.setText(resId);
        }
        return toast;
    }

    public final Toast getToastForText(String text)
    {
        Toast toast = (Toast)this.toastCache.get(text);
        if (toast == null)
        {
            toast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
            this.toastCache.put(text, toast);
        }
        else
        {
            toast.setText(text);
        }
        return toast;
    }
}
