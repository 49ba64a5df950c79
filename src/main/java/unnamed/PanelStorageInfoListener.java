package unnamed;

import com.cylazo.ink.InkTextPanelActivity;

/**
 * Updates the title with a byte count whenever the sprite's items change; page events are ignored.
 */
public final class PanelStorageInfoListener implements InkContentListener {
    final InkTextPanelActivity activity;

    public PanelStorageInfoListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    @Override
    public final void onPageChanged(ItemView itemview, int i, int j, int k) {
    }

    @Override
    public final void onPageUpdated(ItemView itemview, int i, int j, int k) {
    }

    @Override
    public final void onItemsChanged(EditableSprite editableSprite) {
        int n = editableSprite.getItemCount();
        if (n > 0) {
            Object item = editableSprite.getItem(0);
            if (!(item instanceof TextChar))
                editableSprite.getItem(0);
            String s = (new StringBuilder(String.valueOf(n))).append("  Byte").toString();
            InkTextPanelActivity.getStatusText(activity).setText(s);
        } else {
            // An empty sprite shows "0 Byte".
            InkTextPanelActivity.getStatusText(activity).setText("0 Byte");
        }
    }
}
