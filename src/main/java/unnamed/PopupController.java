package unnamed;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * Base class for a popup anchored at a caret offset of an InkTextView. The constructor has
 * subclasses create the PopupWindow and its content, both sized to wrap content. show registers
 * with the view's LayoutObserver, measures the content and places it. After that, each
 * window-position callback either moves the popup or dismisses it once it has closed or its caret
 * has scrolled out of view. Subclasses supply the caret index, the line's vertical offset and the
 * conversion to a window y.
 */
public abstract class PopupController implements PositionListener {
    protected ViewGroup content;
    final InkTextView view;
    /**
     * Offsets relative to the view's window origin. They are computed in updatePosition and added
     * to the observer's x and y in placePopup.
     */
    int offsetX;
    int offsetY;
    protected PopupWindow popup;


    public PopupController(InkTextView view) {
        this.view = view;
        // Order matters: createPopup must assign popup before it is sized, and createContent must
        // assign content before it gets layout params. Both run before the subclass's own field
        // initializers.
        this.createPopup();
        // −2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        this.popup.setWidth(-2);
        this.popup.setHeight(-2);
        this.createContent();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
        this.content.setLayoutParams(params);
        this.popup.setContentView(this.content);
    }

    public void show() {
        // Registration comes first, so the observer's window x and y read just below are tracking
        // this view.
        InkTextView.getLayoutObserver(this.view).addListener(this, false);
        updatePosition();
        LayoutObserver parent = InkTextView.getLayoutObserver(this.view);
        placePopup(parent.getWindowX(), parent.getWindowY());
    }

    private void updatePosition() {
        DisplayMetrics dm = this.view.context.getResources().getDisplayMetrics();
        // Measured with an AT_MOST limit of the screen size, so the measured width used for
        // centring and clamping never exceeds the display.
        this.content.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        int contentWidth = this.content.getMeasuredWidth();
        int caretIndex = this.getCaretIndex();

        // Centres the popup on the caret. A caret at x 120 with content 80 wide gives 80, and the
        // view's content offset is then added.
        this.offsetX = (int) (InkTextView.getTextLayout(this.view).getPrimaryHorizontal(caretIndex) - (float) contentWidth / 2.0F);
        this.offsetX = this.offsetX + InkTextView.getContentOffsetX(this.view);
        // caretIndex is reused to hold the vertical offset of the caret's line.
        caretIndex = this.getLineOffset(InkTextView.getTextLayout(this.view).getLineForOffset(caretIndex));
        this.offsetY = caretIndex + InkTextView.getContentOffsetY(this.view);
    }

    private void placePopup(int x, int y) {
        x += this.offsetX;
        y = this.toWindowY(y + this.offsetY);
        DisplayMetrics dm = this.view.context.getResources().getDisplayMetrics();
        int contentWidth = this.content.getMeasuredWidth();
        // Keeps the popup on screen. For a 1080 px screen and 300 px content, x 900 becomes 780.
        // Content wider than the screen is pinned at 0.
        x = Math.max(0, Math.min(dm.widthPixels - contentWidth, (int) x));
        if (this.popup.isShowing()) {
            // −1 for width and height keeps the current size while moving the popup.
            this.popup.update(x, y, -1, -1);
        } else {
            // Gravity 0 places x and y from the window's top-left.
            this.popup.showAtLocation(this.view, 0, x, y);
        }
    }

    public final void dismiss() {
        this.popup.dismiss();
        // Unregistering lets the observer remove its pre-draw hook once no listener is left.
        InkTextView.getLayoutObserver(this.view).removeListener(this);
    }

    public final boolean isShowing() {
        return this.popup.isShowing();
    }

    protected abstract void createPopup();

    protected abstract void createContent();

    protected abstract int toWindowY(int y);

    protected abstract int getLineOffset(int line);

    @Override
    public final void onWindowPositionChanged(int x, int y, boolean positionChanged, boolean forceNotify) {
        // Repositions only while the popup is showing and the caret offset is visible; otherwise
        // it dismisses, which also unregisters.
        if (this.popup.isShowing() && InkTextView.isOffsetVisible(this.view, this.getCaretIndex())) {
            // Offsets are measured again only on a forced notification; a plain move reuses them.
            if (forceNotify) {
                updatePosition();
            }
            placePopup(x, y);
        } else {
            dismiss();
        }
    }

    protected abstract int getCaretIndex();
}
