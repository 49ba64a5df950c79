package unnamed;

import android.text.NoCopySpan;

/**
 * A marker span (the input connection's composing region); copies of a buffer leave it behind.
 */
public final class EmptyPyImplB implements NoCopySpan {
}
