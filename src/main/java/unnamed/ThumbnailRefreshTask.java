/*
 * Posted by BitmapHandler to request every view still pending in its adapter again.
 */
package unnamed;

final class ThumbnailRefreshTask implements Runnable {
    final AbstractThumbnailAdapter adapter;

    ThumbnailRefreshTask(AbstractThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.loadPendingViews();
    }
}
