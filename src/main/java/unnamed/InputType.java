/*
 * Enumerates the two input modes, Ink and Text, with no extra data.
 */
package unnamed;

public enum InputType
{
  Ink,
  Text;
}
