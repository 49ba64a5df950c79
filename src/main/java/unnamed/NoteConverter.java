package unnamed;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a memo back from a note's content, the inverse of NoteHtmlExporter: the note's text
 * becomes text elements, and each [INKn] label takes back the n-th run of ink elements of the
 * memo the note was made from.
 */
public final class NoteConverter {
    private static final Pattern INK_LABEL = Pattern.compile("\\[INK(\\d{1,9})\\]");

    /**
     * The elements read from a note.
     */
    public static final class NoteElements {
        private final ArrayList items = new ArrayList();

        public int size() {
            return items.size();
        }

        public TextElement get(int index) {
            return (TextElement) items.get(index);
        }

        /**
         * Drops the line ends that the exporter's closing line break and paragraph add after the
         * memo, so that an exported memo comes back as it was.
         */
        public NoteElements build() {
            for (int i = 0; i < 2 && !items.isEmpty() && get(items.size() - 1).getChar() == '\n'; i++) {
                items.remove(items.size() - 1);
            }
            return this;
        }

        public ArrayList toItems() {
            return items;
        }

        private void addText(String text) {
            for (int i = 0; i < text.length(); i++) {
                items.add(new TextChar(text.charAt(i)));
            }
        }
    }

    /**
     * @param content
     *            the note's ENML
     * @param inkItems
     *            the elements of the memo the note was exported from, or null for a note that only
     *            holds text
     */
    public static NoteElements convert(String content, List inkItems) {
        ArrayList<List> inkRuns = new ArrayList<List>();
        if (inkItems != null) {
            List run = null;
            for (Object item : inkItems) {
                // Kind 1 is a text character; the exporter gives each run of other elements one label.
                if (((TextElement) item).getKind() == 1) {
                    run = null;
                } else {
                    if (run == null) {
                        run = new ArrayList();
                        inkRuns.add(run);
                    }
                    run.add(item);
                }
            }
        }

        int start = content.indexOf("<en-note");
        int end = content.lastIndexOf("</en-note>");
        String body = (start >= 0 && end > start) ? content.substring(content.indexOf('>', start) + 1, end) : content;
        String text = Html.fromHtml(body).toString().replace('\u00a0', ' ');

        NoteElements elements = new NoteElements();
        Matcher label = INK_LABEL.matcher(text);
        int pos = 0;
        while (label.find()) {
            int index = Integer.parseInt(label.group(1));
            // A label without its ink stays as text.
            if (index >= 1 && index <= inkRuns.size()) {
                elements.addText(text.substring(pos, label.start()));
                elements.items.addAll(inkRuns.get(index - 1));
                pos = label.end();
            }
        }
        elements.addText(text.substring(pos));
        return elements;
    }
}
