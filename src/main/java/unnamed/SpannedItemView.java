/*
 * An EditableSequence subtype that declares no methods of its own.
 */
package unnamed;

public interface SpannedItemView extends EditableSequence {
}
