/*
 * Maps one int index to another int; the mapping itself is left to implementers.
 */
package unnamed;

public interface IndexMapper {
    int map(int index);
}
