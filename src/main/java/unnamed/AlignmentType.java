/*
 * Four alignment constants, with no fields or methods of their own.
 */
package unnamed;

public enum AlignmentType {
    ALIGN_NORMAL,
    ALIGN_OPPOSITE,
    ALIGN_CENTER,
    ALIGN_LEFT
}
