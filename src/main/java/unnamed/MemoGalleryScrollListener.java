/*
 * Forwards scroll events to a MemoGalleryAdapter; setScrolling only stores the flag and does not
 * trigger a reload itself.
 */
package unnamed;

final class MemoGalleryScrollListener implements ScrollStateListener {
  final MemoGalleryAdapter gallery;
  
  MemoGalleryScrollListener(MemoGalleryAdapter gallery) {
    this.gallery = gallery;
  }

  @Override
  public final void setScrolling(boolean scroll) {
    gallery.scrolling = scroll;
  }

  @Override
  public final void loadPendingViews() {
    this.gallery.loadPendingViews();
  }
}
