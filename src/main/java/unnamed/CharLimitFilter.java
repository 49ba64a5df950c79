/*
 * Caps a text field at 22 characters: typed or pasted text that would pass the limit is cut short
 * or dropped, and a short toast names the limit. One Toast is kept and reused across calls, so
 * repeated overflows show a single message.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.cylazo.dionote.R;

public final class CharLimitFilter implements InputFilter {
    private Context context;
    private int maxLength;
    private int messageResId;
    private Toast toast = null;

    public CharLimitFilter(Context context) {
        this.context = context;
        this.maxLength = 22;
        this.messageResId = R.string.no_more_than_n_characters_can_be_entered;
    }

    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = null;
        // Room left once the replaced span is taken out: with 5 characters present and 1 of them
        // being replaced, this is 22 - (5 - 1) = 18.
        int remaining = this.maxLength - (dest.length() - (dend - dstart));
        int sourceLength = source.length();
        CharSequence filtered;
        // With no room, the input is dropped. The toast is shown only when source is non-empty.
        if(remaining <= 0) {
            filtered = "";
            String message = String.format(this.context.getResources().getString(this.messageResId), new Object[]{Integer.valueOf(this.maxLength)});
            if(this.toast == null) {
                this.toast = Toast.makeText(this.context, message, Toast.LENGTH_SHORT);
            } else {
                this.toast.setText(message);
            }

            if(sourceLength > 0) {
                this.toast.show();
            }

            result = filtered;
        } else {
            // When the input is longer than the room left, only its first remaining characters are
            // kept; with 2 left, "hello" becomes "he".
            if(remaining < end - start) {
                if(this.toast == null) {
                    String message = String.format(this.context.getResources().getString(this.messageResId), new Object[]{Integer.valueOf(this.maxLength)});
                    this.toast = Toast.makeText(this.context, message, Toast.LENGTH_SHORT);
                }

                if(sourceLength > 0) {
                    this.toast.show();
                }

                filtered = source.subSequence(start, remaining + start);
            } else {
                // Returning null tells the framework to accept source unchanged.
                filtered = result;
            }

            result = filtered;
        }

        return result;
    }
}
