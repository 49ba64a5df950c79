/*
 * Gets the view's window position, whether it moved, and whether the notification was forced.
 */
package unnamed;

public interface PositionListener {
    void onWindowPositionChanged(int x, int y, boolean changed, boolean forceNotify);
}
