package unnamed;

import android.text.NoCopySpan;

/**
 * The selection of a buffer: two point spans, SELECTION_START (the anchor) and SELECTION_END (the
 * caret), so that edits move them along.
 */
public final class EditUtils {
    public static final Object SELECTION_START = new NoCopySpan.Concrete();
    public static final Object SELECTION_END = new NoCopySpan.Concrete();

    /** -1 when the text has no selection. */
    public static int getSelectionStart(ItemView text) {
        return text instanceof EditableSequence ? ((EditableSequence) text).getSpanStart(SELECTION_START) : -1;
    }

    public static int getSelectionEnd(ItemView text) {
        return text instanceof EditableSequence ? ((EditableSequence) text).getSpanEnd(SELECTION_END) : -1;
    }

    public static void setSelection(SelectableText text, int start, int end) {
        // 0x22 is point-point: text typed at the caret goes before it.
        text.setSpan(SELECTION_START, start, start, 0x22);
        text.setSpan(SELECTION_END, end, end, 0x22);
    }

    public static void setSelection(SelectableText text, int index) {
        setSelection(text, index, index);
    }

    /** Collapses the selection to a caret at index. */
    public static void setCursor(SelectableText text, int index) {
        setSelection(text, index, index);
    }
}
