package unnamed;

import android.widget.PopupWindow;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * Popup whose background follows whether it is shown above its anchor.
 */
public final class InlineErrorPopup extends PopupWindow {
  /**
   * PopupWindow that sets an error background on its InkTextView. The above or below drawable is
   * chosen by the popup's side of its anchor. Both resource ids are looked up once in the
   * constructor. After each update, isAboveAnchor is compared with the remembered side, and
   * setAbove runs only when the side changed.
   */
  private final InkTextView view;
  int aboveBackground;

  int belowBackground;

  private boolean above = false;

  public InlineErrorPopup(InkTextView view, int w, int h) {
    // The InkTextView is the popup's content view, which is why setAbove styles that view.
    super(view, w, h);
    this.view = view;
    aboveBackground =
        view.getResId("drawable", "inktextedit_popup_inline_error_above");
    belowBackground =
        view.getResId("drawable", "inktextedit_popup_inline_error");

  }

  public final void setAbove(boolean above) {
    this.above = above;

    if (above) {
      view.setBackgroundResource(aboveBackground);
    } else {
      view.setBackgroundResource(belowBackground);
    }
  }

  @Override
  public final void update(int x, int y, int w, int h, boolean force) {
    super.update(x, y, w, h, force);

    // Checking after the base update means the side reflects the new position.
    boolean above = isAboveAnchor();
    if (above != this.above) {
      setAbove(above);
    }
  }
}
