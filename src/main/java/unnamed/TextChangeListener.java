package unnamed;

import android.text.NoCopySpan;

/**
 * Attached as a span to a ChunkGlyphSource, it hears each edit: count elements at start replaced
 * by after (before), and the edited buffer afterwards.
 */
public interface TextChangeListener extends NoCopySpan {
    void beforeTextChanged(ItemView text, int start, int count, int after);

    void onTextChanged(ItemView text, int start, int before, int count);

    void afterTextChanged(EditableSprite text);
}
