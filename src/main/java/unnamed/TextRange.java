package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * Plain holder pairing an InkTextView with start and end offsets. The constructor stores them
 * without checks.
 */
public final class TextRange {
  public InkTextView view;
  public int start;
  public int end;

  public TextRange(InkTextView view, int start, int end) {
    this.view = view;
    this.start = start;
    this.end = end;
  }
}
