/*
 * Builds HTML for one memo by decoding its stroke data into items, copying text characters as they
 * are and turning each run of consecutive non-text items into one numbered placeholder such as
 * [INK1]. The result goes through Html.toHtml, then replaceAll rewrites three tag forms into
 * well-formed markup. inkCount is reset by every exportNoteHtml call, and afterwards holds how
 * many placeholders that call wrote.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

public final class NoteHtmlExporter
{
    private DioNoteRecordStore memoStore = null;
    private MemoRecordStore notebookStore = null;
    private Context context = null;
    private MemoItem memo = null;
    private EditState parsedText = null;
    public int inkCount = 0;
    
    public NoteHtmlExporter(Context context, DioNoteRecordStore memoStore, MemoRecordStore notebookStore)
    {
        this.memoStore = memoStore;
        this.notebookStore = notebookStore;
        this.context = context;
    }
    
    /**
     * Reads inkCount as it is now, so each caller increments first and the first label is INK1.
     */
    private String nextInkLabel()
    {
        return "INK" + String.valueOf(inkCount);
    }
    
    public final String exportNoteHtml(int memoIndex)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        inkCount = 0;
        memo = notebookStore.getMemo(memoIndex);
        // Reset here so that a null strokeData or a failed decode leaves it null, which skips the
        // item loop and exports only the trailing newline.
        parsedText = null;
        
        int i = 0;
        if (memo.strokeData != null)
        {
            try
            {
                parsedText = CanvasCodec.decodeCanvas(memo.strokeData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        if (parsedText != null)
        {
            // A run of non-text items writes one placeholder, either just before the next text
            // character or at the last item when the run reaches the end. For ink, ink, 'a', ink:
            // the first ink sets lastInk, 'a' writes [INK1]a, and the final ink writes [INK2].
            boolean lastInk = false;
            while (i < parsedText.items.size())
            {
                // kind 1 is a text character, anything else is ink
                if (((TextElement) parsedText.items.get(i)).getKind() == 1)
                {
                    if (lastInk)
                    {
                        // ink entry
                        lastInk = false;
                        inkCount++;
                        ssb.append("[" + nextInkLabel() + "]");
                    }
                    
                    ssb.append(String.valueOf(((TextElement) parsedText.items.get(i)).getChar()));
                }
                else if (!lastInk)
                {
                    if (i == parsedText.items.size() - 1)
                    {
                        // ink entry
                        inkCount++;
                        ssb.append("[" + nextInkLabel() + "]");
                    }
                    
                    lastInk = true;
                }
                else
                {
                    if (i == parsedText.items.size() - 1)
                    {
                        // ink entry
                        inkCount++;
                        ssb.append("[" + nextInkLabel() + "]");
                    }
                }
                
                i++;
            }
            
        }
        
        ssb.append("\n");
        
        // make the output of Html.toHtml well-formed
        StringBuffer buf = new StringBuffer(Html.toHtml(ssb));
        buf = replaceAll(buf, "<br>", "<br />");
        buf = replaceAll(buf, "<p dir=ltr>", "<p dir=\"ltr\">");
        buf = replaceAll(buf, "<p dir=rtl>", "<p dir=\"rtl\">");
        
        return buf.toString();
    }
    
    // scans backwards and replaces every occurrence of oldStr with newStr
    private static StringBuffer replaceAll(StringBuffer buf, String oldStr, String newStr)
    {
        
        // Matches oldStr from its last character backwards; when j drops below zero, i sits one
        // before the match, so the match covers i+1 to i+oLen. Scanning then goes on leftward from
        // i, so the inserted newStr is never rescanned. Example: "a<br>" matches at 1..4 and
        // becomes "a<br />".
        int i = buf.length() - 1;
        int oLen = oldStr.length();
        
        while (i >= 0)
        {
            int j = oLen - 1;
            while (j >= 0)
            {
                if (i == -1)
                    return buf;
                if (buf.charAt(i) == oldStr.charAt(j))
                {
                    j--;
                    i--;
                }
                else
                {
                    j = oLen - 1;
                    i--;
                    if (i == -1)
                        return buf;
                }
            }
            buf.replace(i + 1, i + 1 + oLen, newStr);
        }
        
        return buf;
    }
}
