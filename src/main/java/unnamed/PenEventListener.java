/*
 * Receives pen input as an event type with x and y, plus a reset.
 */
package unnamed;

public interface PenEventListener {
	public abstract void onPenEvent(final int type, final float x, final float y);

	public abstract void onReset();
}
