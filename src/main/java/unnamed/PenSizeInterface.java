package unnamed;

/**
 * Told the palette colour that the sketch colour selector picks.
 */
public interface PenSizeInterface {
	void onColorSelected(int color);
}
