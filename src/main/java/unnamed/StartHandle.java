/*
 * The selection handle for the start of the selection. It reads its caret from the view's
 * selection start, applies a new offset only to that start, and ignores drags that would land at
 * or after the selection end. Its anchor is three quarters of the drawable width, or one quarter
 * when mirrored, which mirrors EndHandle.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.cylazo.inktextedit.editview.InkTextView;

public final class StartHandle extends SelectionHandle {
    final InkTextView editView;

    public StartHandle(InkTextView view, Drawable drawable, Drawable drawable1) {
        super(view, drawable, drawable1);
        this.editView = view;
    }

    @Override
    protected final int getHandleOffset(Drawable drawable, boolean mirrored) {
        return mirrored ? drawable.getIntrinsicWidth() / 4 : 3 * drawable.getIntrinsicWidth() / 4;
    }

    @Override
    public final int getCaretIndex() {
        return this.view.getSelectionStart();
    }

    @Override
    public final void applyOffset(int offset) {
        // The end is kept, so only the start of the selection moves; the drawable is chosen again
        // afterwards.
        EditUtils.setSelection((SelectableText) InkTextView.getContent(this.editView), offset, this.editView.getSelectionEnd());
        this.selectDrawable();
    }

    @Override
    public final void dragTo(float x, float y) {
        int m = this.editView.getClosestOffset(x, y);
        // Strict comparison: with the selection end at 8, a drag to offset 8 or beyond is ignored.
        if (m < this.editView.getSelectionEnd()) {
            this.showAtOffset(m, false);
        }
    }

    /**
     * Only returns the handle's PastePopupController field; it dismisses and hides nothing itself.
     */
    public final PastePopupController dismissAndHide() {
        return this.handleView;
    }
}
