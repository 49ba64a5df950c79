package unnamed;

import com.cylazo.ink.InkTextProjectActivity;

/**
 * Updates the title with a byte count whenever the sprite's items change; page events are ignored.
 */
public final class ProjectStorageInfoListener implements InkContentListener {
    final InkTextProjectActivity activity;

    public ProjectStorageInfoListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    @Override
    public final void onPageChanged(ItemView itemview, int i, int j, int k) {
    }

    @Override
    public final void onPageUpdated(ItemView itemview, int i, int j, int k) {
    }

    @Override
    public final void onItemsChanged(EditableSprite sprite) {
        int n = sprite.getItemCount();
        if (n > 0) {
            Object item = sprite.getItem(0);
            if (!(item instanceof TextChar))
                sprite.getItem(0);
            String s = (new StringBuilder(String.valueOf(n))).append("  Byte").toString();
            InkTextProjectActivity.getTitleText(activity).setText(s);
        } else {
            // An empty sprite shows "0 Byte".
            InkTextProjectActivity.getTitleText(activity).setText("0 Byte");
        }
    }
}
