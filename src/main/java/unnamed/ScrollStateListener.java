/*
 * Receives scroll-state changes and reload requests from AbstractThumbnailAdapter.setScrolling.
 */
package unnamed;

interface ScrollStateListener {
	public void setScrolling(boolean scrolling);
	public void loadPendingViews();
}
