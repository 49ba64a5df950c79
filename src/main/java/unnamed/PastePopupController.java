/*
 * Popup anchored at the middle of the current selection, with a paste button and a second button
 * whose click shows suggestions. createPopup and createContent build the window and a horizontal
 * row of two inflated buttons. show hides each button whose action is unavailable and shows
 * nothing if both are hidden, and onClick runs the chosen action. The popup is placed above the
 * caret's line, or below the line when there is no room above.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylazo.inktextedit.editview.InkTextView;

public final class PastePopupController extends PopupController implements View.OnClickListener {
    @Override
    protected final int toWindowY(int y) {
        // If the popup fits above (y is at least the content height), y is kept. Otherwise it
        // moves down by the line height, the popup height and the selection handle height. For
        // example, content 40, y 20, a line from 100 to 130 and a handle of 50 give 30 + 20 + 40 +
        // 50 = 140.
        if (y >= 0 + content.getMeasuredHeight()) {
            return y;
        }
        int caretIndex = getCaretIndex();
        int relativeLineIndex = InkTextView.getInkLayout(view2).getLineForOffset(caretIndex);
        // no room above the line: place the popup below the line and the selection handle
        return (InkTextView.getInkLayout(view2).getLineBottom(relativeLineIndex) - InkTextView.getInkLayout(view2).getLineTop(relativeLineIndex)) + y + content.getMeasuredHeight() + view2.context.getResources().getDrawable(view2.selectHandleRes).getIntrinsicHeight();
    }

    private TextView pasteButton;
    private TextView selectAllButton;
    final InkTextView view2;
    private int layoutId;

    private PastePopupController(InkTextView inkTextView) {
        super(inkTextView);
        this.view2 = inkTextView;
    }

    PastePopupController(InkTextView inkTextView, byte b) {
        this(inkTextView);
    }

    @Override
    protected final void createPopup() {
        this.popup = new PopupWindow(this.view.context, null, android.R.attr.textSelectHandleWindowStyle);
        this.popup.setClippingEnabled(true);
        // createContent inflates with this id, so it depends on createPopup having run first.
        this.layoutId = this.view.getResId("layout", "inktextedit_paste_layout");
    }

    @Override
    protected final void createContent() {
        LinearLayout linearLayout = new LinearLayout(this.view.getContext());
        linearLayout.setOrientation(0);
        this.content = linearLayout;
        this.content.setBackgroundResource(this.view.getResId("drawable", "inktextedit_btn_paste_popup"));
        LayoutInflater layoutInflater = (LayoutInflater) this.view.context.getSystemService("layout_inflater");
        // Both buttons wrap their content (-2 is WRAP_CONTENT) and share one params object.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
        this.pasteButton = (TextView) layoutInflater.inflate(this.layoutId, null);
        this.pasteButton.setLayoutParams(layoutParams);
        this.content.addView(this.pasteButton);
        this.pasteButton.setText(android.R.string.paste);
        this.pasteButton.setOnClickListener(this);
        this.pasteButton.setTextColor(Color.rgb(190, 190, 190));
        this.selectAllButton = (TextView) layoutInflater.inflate(this.layoutId, null);
        this.selectAllButton.setLayoutParams(layoutParams);
        this.content.addView(this.selectAllButton);
        this.selectAllButton.setText(17040321);
        this.selectAllButton.setOnClickListener(this);
    }

    @Override
    public final void show() {
        boolean canPaste = InkTextView.canPaste(this.view2);
        // The second button is offered only when suggestions are enabled and a suggestion exists
        // at the cursor.
        boolean canSelectAll = this.view2.isSuggestionsEnabled() && InkTextView.hasSuggestionAtCursor(this.view2);
        TextView textView = this.pasteButton;
        // 0 and 8 are View.VISIBLE and View.GONE. If both buttons are gone, the popup is not shown
        // at all.
        int i = canPaste ? 0 : 8;
        textView.setVisibility(i);
        textView = this.selectAllButton;
        i = canSelectAll ? 0 : 8;
        textView.setVisibility(i);
        if (canPaste || canSelectAll) {
            super.show();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == this.pasteButton && InkTextView.canPaste(this.view2)) {
            this.view2.handleMenuItem(android.R.id.paste);
            dismiss();
        } else if (v == this.selectAllButton) {
            // Integer average of the two selection ends; for example, 4 and 9 give 6. The
            // selection collapses to that point before suggestions are shown.
            int currentCursorOffset = (int) ((this.view2.getSelStart() + this.view2.getSelEnd()) / 2);
            InkTextView.stopSelectionActionMode(this.view2);
            EditUtils.setSelection((SpanCallback) InkTextView.getInkText(this.view2), currentCursorOffset);
            InkTextView.showSuggestions();
        }
    }

    @Override
    protected final int getCaretIndex() {
        return (int) ((this.view2.getSelStart() + this.view2.getSelEnd()) / 2);
    }

    @Override
    protected final int getLineOffset(int line) {
        // Places the popup just above the given line by subtracting the popup's measured height
        // from the line top.
        return InkTextView.getInkLayout(this.view2).getLineTop(line) - this.content.getMeasuredHeight();
    }
}
