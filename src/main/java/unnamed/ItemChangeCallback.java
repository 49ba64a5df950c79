/*
 * Callback for an item inserted, removed or moved at a list position.
 */
package unnamed;

public interface ItemChangeCallback {
	
	public void onItemInserted(int position);
	
	public void onItemRemoved(int position);
	public void onItemMoved(int position);
}
