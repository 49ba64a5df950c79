/*
 * A second EditBehavior implementation that declares no members of its own.
 */
package unnamed;

final class PlainEditBehavior implements EditBehavior {}
