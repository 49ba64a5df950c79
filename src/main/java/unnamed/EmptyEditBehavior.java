/*
 * An EditBehavior implementation that declares no members of its own.
 */
package unnamed;

final class EmptyEditBehavior implements EditBehavior {}
