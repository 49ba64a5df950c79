package unnamed;

/**
 * Told the palette colour that the panel's colour selector shows.
 */
public interface ColorSelectListener {
    void onColorSelected(int color);
}
