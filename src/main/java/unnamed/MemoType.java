/*
 * Kinds of memo; loadFromCursor maps stored type 0 and 1 onto these.
 */
package unnamed;

public enum MemoType {
	INK_TEXT_MEMO, SKETCH_MEMO
}
