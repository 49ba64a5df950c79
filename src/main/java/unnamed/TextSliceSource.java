/*
 * Something that can hand over its content as a TextBuffer slice.
 */
package unnamed;

public interface TextSliceSource {
    TextBuffer getSlice();
}
