/*
 * Callback that receives a chosen color together with its horizontal offset and line position.
 */
package unnamed;

public interface ColorChangeListener {
    void onColorChanged(int color, float offsetX, float line);
}
