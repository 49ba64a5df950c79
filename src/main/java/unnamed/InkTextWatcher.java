/*
 * Listens to text and span changes in the view's buffer and forwards them to the view. On each
 * text change it also trims EasyEditSpans and shows a side paste window for the newest one, timed
 * to clear after three seconds. It then sends accessibility text events using a snapshot taken in
 * beforeTextChanged, which must run first for that snapshot to exist.
 */
package unnamed;

import android.text.style.EasyEditSpan;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.cylazo.inktextedit.editview.InkTextView;

public class InkTextWatcher implements TextChangeListener, SpanChangeListener {
    private ItemView selectionSnapshot;
    final InkTextView view;
    private EasyEditSpanHelper highlighter;

    private InkTextWatcher(InkTextView view) {
        this.view = view;
        this.highlighter = new EasyEditSpanHelper(view, (byte) 0);
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    public InkTextWatcher(InkTextView view, byte b) {
        this(view);
    }

    @Override
    public final void beforeTextChanged(ItemView text, int start, int end, int after) {
        // The old text is captured only when accessibility is on and the field is not a password,
        // so no snapshot is kept for password fields.
        if (((AccessibilityManager) this.view.getContext().getSystemService("accessibility")).isEnabled() && !InkTextView.isPasswordType(InkTextView.getInputTypeOf(this.view)) && !InkTextView.hasPasswordTransformation(this.view)) {
            this.selectionSnapshot = text.asItemView();
        }
        InkTextView.sendBeforeTextChange(this.view, text, start, end, after);
    }

    @Override
    public final void onTextChanged(ItemView text, int start, int end, int before) {
        this.view.handleTextChanged(text, start, end, before);
        EasyEditSpanHelper helper = this.highlighter;
        ItemView currentText = InkTextView.getInkText(helper.view);
        if (currentText instanceof SpanCallback) {
            SpanCallback spannable = (SpanCallback) currentText;
            EasyEditSpan[] oldSpans = (EasyEditSpan[]) spannable.getSpans(0, spannable.length(), EasyEditSpan.class);
            // remove every EasyEditSpan except the last one
            for (int i = 0; i < oldSpans.length - 1; i++) {
                spannable.removeSpan(oldSpans[i]);
            }
        }
        // The paste window is managed only when the window is visible, a layout exists and the
        // input method is not in fullscreen mode.
        if (helper.view.getWindowVisibility() == 0 && InkTextView.getInkLayout(helper.view) != null) {
            InputMethodManager imm = (InputMethodManager) helper.view.getContext().getSystemService("input_method");
            if (imm == null || !imm.isFullscreenMode()) {
                // The previous span is removed from the text before a new one is chosen, so only
                // the newest span is tracked.
                if (helper.span != null) {
                    if (InkTextView.getInkText(helper.view) instanceof SpanCallback) {
                        ((SpanCallback) InkTextView.getInkText(helper.view)).removeSpan(helper.span);
                    }
                    helper.span = null;
                }
                if (helper.sidePasteWindow != null && helper.sidePasteWindow.isShowing()) {
                    helper.sidePasteWindow.dismiss();
                }
                if (text instanceof EditableSequence) {
                    EasyEditSpan[] easyEditSpans = (EasyEditSpan[]) ((EditableSequence) text).getSpans(0, ((EditableSequence) text).length(), EasyEditSpan.class);
                    // Only the first EasyEditSpan in the changed text is used. With none, the
                    // helper's span stays null and no window is shown.
                    helper.span = easyEditSpans.length == 0 ? null : easyEditSpans[0];
                    if (helper.span != null) {
                        if (helper.sidePasteWindow == null) {
                            helper.sidePasteWindow = new SidePasteWindow(helper.view, (byte) 0);
                            helper.removeTask = new EditSpanClearTask(helper);
                        }
                        helper.sidePasteWindow.showForSpan(helper.span);
                        // Removing any pending clear first means that repeated edits restart the
                        // three-second timer instead of stacking clears.
                        helper.view.removeCallbacks(helper.removeTask);
                        helper.view.postDelayed(helper.removeTask, 3000);
                    }
                }
            }
        }
        // The event uses the snapshot from beforeTextChanged, which may be null. The snapshot is
        // then cleared so the next change does not reuse it.
        if (((AccessibilityManager) this.view.getContext().getSystemService("accessibility")).isEnabled() && (this.view.isFocused() || (this.view.isSelected() && this.view.isShown()))) {
            this.view.sendAccessibilityTextChanged(this.selectionSnapshot, start, end, before);
            this.selectionSnapshot = null;
        }
    }

    @Override
    public final void afterTextChanged(EditableSprite buffer) {
        this.view.sendAfterTextChanged(buffer);
        // A nonzero meta state for flag 65536 makes the buffer stop selecting once the change has
        // been reported.
        if (MetaKeyUtil.getMetaState((ItemView) buffer, 65536) != 0) {
            InkTextView inkTextView = this.view;
            MetaKeyUtil.stopSelecting(buffer);
        }
    }

    @Override
    public final void onSpanChanged(SpanCallback spannable, Object span, int spanStart, int spanNext, int newStart, int newEnd) {
        // spanChange takes old start, new start, old end and new end, so the arguments are
        // interleaved here. The added and removed callbacks pass -1 for the missing old or new
        // pair.
        this.view.spanChange(spannable, span, spanStart, newStart, spanNext, newEnd);
    }

    @Override
    public final void onSpanAdded(SpanCallback spannable, Object span, int newStart, int newEnd) {
        this.view.spanChange(spannable, span, -1, newStart, -1, newEnd);
    }

    @Override
    public final void onSpanRemoved(SpanCallback spannable, Object span, int newStart, int newEnd) {
        this.view.spanChange(spannable, span, newStart, -1, newEnd, -1);
    }

    /**
     * Static hook that hides the watcher's paste highlighter from outside the class.
     */
    public static void clearHighlight(InkTextWatcher inkTextWatcher) {
        EasyEditSpanHelper.hide(inkTextWatcher.highlighter);
    }
}
