/*
 * The selection handle for the end of the selection. It reads its caret from the view's selection
 * end, applies a new offset only to that end, and ignores drags that would land at or before the
 * selection start.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.cylazo.inktextedit.editview.InkTextView;

public final class EndHandle extends SelectionHandle {
    final InkTextView editView;

    public EndHandle(InkTextView view, Drawable drawable, Drawable drawable1) {
        super(view, drawable, drawable1);
        this.editView = view;
    }

    @Override
    protected final int getHandleOffset(Drawable drawable, boolean mirrored) {
        // Anchor point inside the drawable. With a 40 px wide drawable it is 10 px, or 30 px when
        // mirrored.
        return mirrored ? 3 * drawable.getIntrinsicWidth() / 4 : drawable.getIntrinsicWidth() / 4;
    }

    @Override
    public final int getCaretIndex() {
        return this.view.getSelectionEnd();
    }

    @Override
    public final void applyOffset(int offset) {
        // The start is kept, so only the end of the selection moves; the drawable is chosen again
        // afterwards.
        EditUtils.setSelection((SelectableText) InkTextView.getContent(this.editView), this.editView.getSelectionStart(), offset);
        this.selectDrawable();
    }

    @Override
    public final void dragTo(float x, float y) {
        int m = this.editView.getClosestOffset(x, y);
        // The comparison is strict. With the selection start at 5, a drag to offset 5 or lower is
        // ignored, so the selection keeps at least one character.
        if (m > this.editView.getSelectionStart()) {
            this.showAtOffset(m, false);
        }
    }

    public final void setSelectionMarker(PastePopupController marker) {
        this.handleView = marker;
    }
}
