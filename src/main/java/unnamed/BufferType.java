/*
 * Lists three buffer types: normal, spannable and editable.
 */
package unnamed;

public enum BufferType {
    NORMAL,
    SPANNABLE,
    EDITABLE
}
