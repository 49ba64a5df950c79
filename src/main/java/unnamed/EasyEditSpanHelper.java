/*
 * Holds the EasyEditSpan paste state of an InkTextView: the SidePasteWindow, the span it serves,
 * and a removal task. hide, which EditSpanClearTask also calls, closes the window and cancels the
 * pending removal task. It then strips every EasyEditSpan from the buffer and clears the span
 * field.
 */
package unnamed;

import android.text.style.EasyEditSpan;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * This is a helper class for EasyEditSpan menu.
 */
public final class EasyEditSpanHelper {
  Runnable removeTask;
  SidePasteWindow sidePasteWindow;
  EasyEditSpan span;

  final InkTextView view;

  private EasyEditSpanHelper(InkTextView inkTextView) {
    view = inkTextView;
  }

  EasyEditSpanHelper(InkTextView inkTextView, byte unused) {
    this(inkTextView);
  }

  // Dismisses the popup and removes every EasyEditSpan from the text
  static void hide(EasyEditSpanHelper helper) {
    if (helper.sidePasteWindow != null) {
      helper.sidePasteWindow.dismiss();
      // The removal task is cancelled only when a window exists.
      helper.view.removeCallbacks(helper.removeTask);
    }

    ItemView obj =
        InkTextView.getBuffer(helper.view);
    // Spans are removed only when the buffer is a SpanCallback. The span field is cleared either
    // way.
    if (obj instanceof SpanCallback) {
      SpanCallback text = (SpanCallback) obj;
      EasyEditSpan[] spans = (EasyEditSpan[]) text.getSpans(0, text.length(), EasyEditSpan.class);
      for (int i = 0; i < spans.length; i++) {
        text.removeSpan(spans[i]);
      }
    }

    helper.span = null;
  }
}
