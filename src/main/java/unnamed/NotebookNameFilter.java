package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rejects a whole insertion that contains a forbidden character or a surrogate pair. It shows one
 * centered toast and inserts nothing.
 */
public final class NotebookNameFilter implements InputFilter
{
	public NotebookNameFilter(NotebookCollection activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
    	// U+FFFC : object replacement character
    	// U+20A9 : won sign
    	// U+FFE6 : fullwidth won sign
        Pattern nPattern = Pattern.compile("[./:*?\"\\<>|%#'\ufffc"+new Character('₩')+new Character('￦')+"]");
    
        // Only the edited character after the backspace
        if (source.toString().equals("")) return null;
    
        // Check if an emoticon is entered.
        Matcher nMatcher = nPattern.matcher(source);
        // Forbidden characters are checked first. The surrogate scan runs only when none is found.
        if (!nMatcher.find()) {
    
            // Starts at 1 so each low surrogate can be checked against the char before it. A lone
            // surrogate passes.
            for (int i = 1; i < source.length(); i++) {
                char check = source.charAt(i);
    
                // If it is a low-surrogate
                if (check >= 0xDC00 && check <= 0xDFFF) {
                    char check2 = source.charAt(i - 1);
                    // If the previous one is a high-surrogate
                    if (check2 >= 0xD800 && check2 <= 0xDBFF) {
                        Toast toast = NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.invalid_char);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        
                        // Returning "" drops the entire source text, not just the offending
                        // character. Returning null keeps the input as typed.
                        return "";
                    }
                }
            }
            //End check if an emoticon is entered    
        } else {
            Toast toast = NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.invalid_char);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return "";  
        }
    
        return null;
    }
    
    final NotebookCollection activity;
}
