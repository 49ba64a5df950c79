/*
 * A TextChangeListener under another name; it adds no methods of its own.
 */
package unnamed;

public interface HaasListener extends TextChangeListener {
}
