/*
 * Abstract hook that turns one string into another, with subclasses supplying the rule.
 */
package unnamed;

public abstract class Converter2 {
	public abstract String transform(String input);
}
