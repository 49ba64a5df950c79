/*
 * Array-backed sequence of TextElement items, in which text characters and ink strokes sit side by
 * side. Edits go through replaceRange, which builds a new array each time. The CharSequence
 * constructor wraps each char in a TextChar, and the char constructor delegates to it.
 * toCharString gives one char per element, stroke placeholders included, while toString keeps only
 * text characters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class TextBuffer implements ItemView {
    private ArrayList pending = new ArrayList();
    public int cursor = -1;
    int anchor = -1;
    private boolean composing = false;
    public TextElement[] elements;

    public TextBuffer() {
        if (this.elements == null) {
            this.elements = new TextElement[0];
        }
    }

    /**
     * Copies the list's elements into a new array, so later changes to the list do not affect the
     * buffer.
     */
    public TextBuffer(ArrayList list) {
        this.elements = (TextElement[]) list.toArray(new TextElement[0]);
    }

    /**
     * Uses the given array itself, so outside changes to that array show up in the buffer.
     */
    public TextBuffer(TextElement[] items) {
        this.elements = items;
    }

    /**
     * Copies items from start up to, but not including, end; for example, start 2 and end 5 copy 3
     * items.
     */
    public TextBuffer(TextElement[] items, int start, int end) {
        this.elements = new TextElement[end - start];
        System.arraycopy(items, start, this.elements, 0, end - start);
    }

    public TextBuffer(char ch) {
        this(String.valueOf(ch));
    }

    /**
     * Builds one TextChar per char, then inserts them all at position 0 of the empty list.
     */
    public TextBuffer(CharSequence charSequence) {
        this();
        int length = charSequence.length();
        this.pending.clear();
        for (int i = 0; i < length; i++) {
            this.pending.add(new TextChar(String.valueOf(charSequence.charAt(i))));
        }
        this.replaceRange(0, 0, pending, pending.size());
    }

    @Override
    public final String getText() {
        return toCharString();
    }

    @Override
    public final TextElement itemAt(int index) {
        return this.elements[index];
    }

    public final ArrayList getElementList() {
        return new ArrayList(Arrays.asList(this.elements));
    }

    @Override
    public final int length() {
        return this.elements.length;
    }

    public final TextBuffer replaceRange(int start, int end, ArrayList replacement, int replacementLength) {
        // An empty replacement of an empty range changes nothing and returns early.
        if (end == start && replacementLength == 0) {
            return this;
        }

        TextElement[] prefix = new TextElement[start];
        TextElement[] suffix = new TextElement[this.elements.length - end];
        if (end < start) {
            throw new IndexOutOfBoundsException(new StringBuilder(String.valueOf("replace")).append(" ").append(formatRange(start, end)).append(" has end before start").toString());
        }
        int length = this.elements.length;
        if (start > length || end > length) {
            throw new IndexOutOfBoundsException(new StringBuilder(String.valueOf("replace")).append(" ").append(formatRange(start, end)).append(" ends beyond length ").append(length).toString());
        }
        if (start < 0 || end < 0) {
            throw new IndexOutOfBoundsException(new StringBuilder(String.valueOf("replace")).append(" ").append(formatRange(start, end)).append(" starts before 0").toString());
        }
        TextElement[] inserted;
        int limit;
        if (replacement == null) {
            inserted = new TextElement[0];
            limit = 0;
        } else {
            // At most replacementLength items are taken from the list. For example, a list of 5
            // with length 3 inserts the first 3, and a length above the list size is capped at
            // that size.
            limit = Math.min(replacement.size(), 0 + replacementLength);
            inserted = (TextElement[]) replacement.toArray(new TextElement[0]);
        }

        System.arraycopy(this.elements, 0, prefix, 0, start);
        System.arraycopy(this.elements, end, suffix, 0, this.elements.length - end);
        // The new length is the kept items plus the inserted ones. For example, 10 elements with
        // range 2..5 replaced by 1 item give 2 + 5 + 1 = 8.
        this.elements = new TextElement[(prefix.length + suffix.length) + limit];
        System.arraycopy(prefix, 0, this.elements, 0, prefix.length);
        System.arraycopy(inserted, 0, this.elements, prefix.length, limit);
        // The suffix starts right after the inserted items, so later elements shift by limit minus
        // (end minus start).
        System.arraycopy(suffix, 0, this.elements, limit + prefix.length, suffix.length);
        return this;
    }

    private static String formatRange(int start, int end) {
        return "(" + start + " ... " + end + ")";
    }

    @Override
    public final ItemView subRange(int start, int end) {
        return subSequence(start, end);
    }

    @Override
    public final String toCharString() {
        int charCount = this.elements.length;
        char[] chars = new char[charCount];
        int resultLength = 0;
        // Every element contributes its getChar, so resultLength always equals the element count.
        for (int i = 0; i < charCount; i++) {
            chars[resultLength] = charAt(i);
            resultLength++;
        }
        char[] result = new char[resultLength];
        for (int i = 0; i < resultLength; i++) {
            result[i] = chars[i];
        }
        return new String(result);
    }

    public final TextBuffer subSequence(int start, int end) {
        // The whole range returns this buffer itself rather than a copy, so edits made through one
        // show in the other.
        if (start == 0 && end == this.elements.length) {
            return this;
        }
        if (start < 0 || start > end || end > this.elements.length) {
            throw new StringIndexOutOfBoundsException();
        }
        // Any other range gets a new buffer that shares the same element objects; only the array
        // is new.
        return new TextBuffer(copyRange(start, end));
    }

    @Override
    public final TextBuffer asItemView() {
        return this;
    }

    @Override
    public final String toString() {
        int charCount = this.elements.length;
        char[] chars = new char[charCount];
        int resultLength = 0;
        for (int i = 0; i < charCount; i++) {
            // Only kind 1 elements (TextChar) are kept, so ink strokes drop out. For example, the
            // text a, a stroke and b give "ab".
            if (this.elements[i].getKind() == 1) {
                chars[resultLength] = charAt(i);
                resultLength++;
            }
        }
        char[] result = new char[resultLength];
        for (int i = 0; i < resultLength; i++) {
            result[i] = chars[i];
        }
        return new String(result);
    }

    private ArrayList copyRange(int start, int end) {
        if (start < 0 || end > this.elements.length || start > end) {
            throw new StringIndexOutOfBoundsException();
        }
        ArrayList result = new ArrayList();
        int i = start;
        while (i < end) {
            result.add(this.elements[i]);
            i++;
        }
        return result;
    }

    @Override
    public final char charAt(int index) {
        int size = this.elements.length;
        if (index < 0) {
            throw new IndexOutOfBoundsException(new StringBuilder("charAt: ").append(index).append(" < 0").toString());
        } else if (index >= size) {
            throw new IndexOutOfBoundsException(new StringBuilder("charAt: ").append(index).append(" >= length ").append(size).toString());
        } else {
            // After the bounds checks, this delegates to the element's getChar, so a stroke yields
            // its placeholder code.
            return itemAt(index).getChar();
        }
    }
}
