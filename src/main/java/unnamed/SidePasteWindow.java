package unnamed;

import android.content.Context;
import android.text.style.EasyEditSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * Popup with a single paste label, shown for an EasyEditSpan in the InkTextView's buffer.
 * createPopup builds a clipped popup that needs no input method. createContent fills a horizontal
 * layout with an inflated label. showForSpan stores the span before showing. The position hooks
 * report the span's end offset and the bottom of its line. A click on the label passes the span's
 * current start and end to editSpanRange.
 */
public final class SidePasteWindow extends PopupController implements View.OnClickListener {
  private TextView pasteLabel;

  private EasyEditSpan span;

  final InkTextView view3;

  private SidePasteWindow(InkTextView inkTextView3) {
    super(inkTextView3);
    view3 = inkTextView3;
  }

  SidePasteWindow(InkTextView inkTextView3, byte unused) {
    this(inkTextView3);
  }

  @Override
  protected final void createPopup() {
    popup = new PopupWindow(view.context, null, android.R.attr.textSelectHandleWindowStyle);
    popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    popup.setClippingEnabled(true);
  }

  @Override
  protected final void createContent() {
    LinearLayout menuView = new LinearLayout(view.getContext());
    menuView.setOrientation(LinearLayout.HORIZONTAL);
    content = menuView;

    content.setBackgroundResource(view.getResId("drawable", "inktextedit_edit_side_paste_window"));
    LayoutInflater inflater =
        (LayoutInflater) view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final ViewGroup.LayoutParams wrapContent =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT);

    // An inflation or cast failure is only logged, leaving the window without a label.
    try {
      pasteLabel =
          (TextView) inflater.inflate(17367252,
                                      null);
      pasteLabel.setLayoutParams(wrapContent);
      pasteLabel.setText(17040322);
      pasteLabel.setOnClickListener(this);

      content.addView(pasteLabel);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void showForSpan(EasyEditSpan span) {
    // The span must be set before show, because getCaretIndex reads it.
    this.span = span;
    super.show();
  }

  @Override
  public final void onClick(View v) {
    if (v == pasteLabel) {
      SpannedItemView tb = (SpannedItemView) InkTextView.getBuffer(view3);
      int start = tb.getSpanStart(span);
      int end = tb.getSpanEnd(span);
      // A negative start or end is ignored, so the click then does nothing.
      if (start >= 0 && end >= 0) {
        view3.editSpanRange(start, end);
      }
    }
  }

  @Override
  protected final int getCaretIndex() {
    final SpannedItemView tb =
        (SpannedItemView) InkTextView.getBuffer(view3);
    return tb.getSpanEnd(span);
  }

  @Override
  protected final int getLineOffset(int line) {
    return (InkTextView.getInkLayout(view3).getLineBottom(line));
  }

  @Override
  protected final int toWindowY(int tvY) {
    // Returns the y value unchanged.
    return tvY;
  }
}
