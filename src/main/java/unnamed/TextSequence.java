/*
 * An ItemView subtype that declares no methods of its own.
 */
package unnamed;

public interface TextSequence extends ItemView {
}
