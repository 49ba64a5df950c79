/*
 * Predicate on a single int value; returns true when the value passes.
 */
package unnamed;

public interface IntChecker {
    boolean check(int value);
}
