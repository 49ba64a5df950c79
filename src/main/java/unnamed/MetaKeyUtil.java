package unnamed;

import android.text.NoCopySpan;

/**
 * The selecting state of a buffer (shift held while the caret moves), kept as the SELECTING span.
 */
public final class MetaKeyUtil {
    public static final Object SELECTING = new NoCopySpan.Concrete();
    private static final int SELECTING_BITS = 0x800 | 0x10000;

    /** The bits of meta that are set on text; only the selecting bits are kept here. */
    public static int getMetaState(ItemView text, int meta) {
        boolean selecting = text instanceof EditableSequence && ((EditableSequence) text).getSpanStart(SELECTING) >= 0;
        return selecting ? meta & SELECTING_BITS : 0;
    }

    public static void clearMetaState(EditableSprite text, int states) {
        if ((states & SELECTING_BITS) != 0) {
            stopSelecting(text);
        }
    }

    public static void stopSelecting(EditableSprite text) {
        text.removeSpan(SELECTING);
    }
}
