/*
 * Wraps the DHWR engine as a process-wide singleton that collects ink strokes and turns them into
 * text candidates. Callers feed points with addPoint, close each stroke with endStroke, choose a
 * language through setConfig (or applyNumericMode after it), then call recognize and read
 * getCandidates. The ink, the two settings objects and the candidate list are shared instance
 * state, so clearInk and clearCandidates reset them between inputs. Engine calls return a status
 * code, and a non-zero status is logged under the HWR_IME tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.cylazo.service.hwr.common.DHWR;
import com.cylazo.service.hwr.common.OnConnectionChangedListener;

import java.util.ArrayList;

public final class HandwritingRecognizer {
    // Singleton instance.
    private static HandwritingRecognizer instance = null;

    // Ink object that holds strokes written by the user.
    private DHWR.Ink ink;

    // Setting object for DHWR.Recognize().
    private DHWR.Setting recognitionSetting;

    // Setting object for numeric recognition.
    private DHWR.Setting numericSetting;

    // Result object of DHWR.Recognize().
    private DHWR.Result result;

    // List of recognition candidates.
    private ArrayList candidates = new ArrayList();

    /**
     * Language choice read by both apply methods; setConfig must run before either of them, since
     * both dereference its fields.
     */
    private LanguageInfo config;
    private boolean enabled = true;

    // Context passed on creation
    private Context context;

    // This class is singleton.
    private HandwritingRecognizer(Context context) {
        this.result = new DHWR.Result();
        this.context = context;

        byte[] input = new byte[0x08];
        input[0] = 0x01;
        DHWR.SetParam(0x00, input);

        // A non-zero status is only logged; construction continues and the ink is still created.
        int the_int = DHWR.Create(DHWR.USER_SPECIFIED_LIBRARY_PATH + "libdhwr-license.so");
        if (0 != the_int) {
            Log.e("HWR_IME", "DHWR Create: " + the_int);
        }

        DHWR.SetExternalLibraryPath(DHWR.USER_SPECIFIED_LIBRARY_PATH.toCharArray());
        this.ink = new DHWR.Ink();
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static HandwritingRecognizer getInstance(Context context) {
        if (null == instance) {
            instance = new HandwritingRecognizer(context);
        }

        return instance;
    }

    /**
     * Recreates the ink if it is null, so clearing never dereferences null.
     */
    public final void clearInk() {
        if (null == ink) {
            ink = new DHWR.Ink();
        }

        ink.Clear();
    }

    public final void addPoint(short x, short y) {
        if (null == ink) {
            ink = new DHWR.Ink();
        }

        // A point the engine rejects is only logged, and the stroke continues without it.
        boolean result = ink.AddPoint(x, y);
        if (!result) {
            Log.e("HWR_IME", "DHWR addPoint failed");
        }
    }

    /**
     * Does nothing when no ink exists; a failed EndStroke is only logged.
     */
    public final void endStroke() {
        if (null != ink) {
            boolean result = ink.EndStroke();
            if (!result) {
                Log.e("HWR_IME", "DHWR endStroke failed");
            }
        }
    }

    public final void setConfig(LanguageInfo config) {
        this.config = config;
        applyRecognitionMode();
    }

    /**
     * Reuses one Setting with room for 10 candidates and clears its languages on each call, so
     * only the configured language and flags remain; returns false when the engine rejects the
     * attribute.
     */
    public final boolean applyRecognitionMode() {
        if (null == recognitionSetting) {
            recognitionSetting = new DHWR.Setting();
            recognitionSetting.SetCandidateSize(10);
        }

        recognitionSetting.ClearLanguage();
        recognitionSetting.SetMode(this.config.dictionaryVersion);
        recognitionSetting.AddLanguage(this.config.languageCode, this.config.recognitionFlags);

        boolean result = true;
        int the_int = DHWR.SetAttribute(recognitionSetting.GetHandle());
        if ( the_int != 0 ) {
            Log.e("HWR_IME", "setAttribute DHWR setAttribute : " + the_int);
            result = false;
        }

        return result;
    }

    /**
     * Limits recognition to numeric and sign types for the configured language, plus the separator
     * characters from SeparatorSets as a user character set; whichever apply method called
     * SetAttribute last sets the active mode.
     */
    public final boolean applyNumericMode() {
        if ( null == numericSetting ) {
            numericSetting = new DHWR.Setting();
            numericSetting.SetCandidateSize(10);
        }

        numericSetting.ClearLanguage();
        numericSetting.SetMode(this.config.dictionaryVersion);
        numericSetting.AddLanguage(this.config.languageCode,
                                   DHWR.DTYPE_NUMERIC | DHWR.DTYPE_SIGN);

        String separators = SeparatorSets.getSeparators();
        numericSetting.SetUserCharSet(separators.toCharArray());

        boolean result = true;
        int the_int = DHWR.SetAttribute(numericSetting.GetHandle());
        if ( the_int != 0 ) {
            Log.e("HWR_IME", "setNumericAttribute DHWR setAttribute : " + the_int);
            result = false;
        }

        return result;
    }

    /**
     * Returns the engine status; the candidate list is emptied on every call and refilled only
     * when the status is 0.
     */
    public final int recognize() {
        if ( result == null ) {
            result = new DHWR.Result();
        }

        result.clear();
        int the_int = DHWR.Recognize(this.ink, result);

        candidates.clear();
        if (the_int == 0 ) {
            DHWR.Result d_result = (DHWR.Result)result.clone();
            ArrayList list = candidates;

            if (d_result.size() > 0) {
                // Smallest number of candidates over all blocks
                int copied_length = 0;
                // For example, one line whose blocks hold 3 and 5 candidates gives copied_length
                // 3, so each assembled sentence has a word from every block.
                for (int line = 0; line < d_result.size(); ++line) {
                    DHWR.Line d_line = (DHWR.Line)d_result.get(line);
                    for (int block = 0; block < d_line.size(); ++block) {
                        DHWR.Block d_block = (DHWR.Block)d_line.get(block);
                        if (copied_length == 0) {
                            copied_length = d_block.candidates.size();
                        } else if (copied_length > d_block.candidates.size()) {
                            copied_length = d_block.candidates.size();
                        }
                    }
                }

                // Concatenate the candidates into one sentence.
                StringBuilder sentence = new StringBuilder();
                // Candidate i joins the i-th choice of each block, with a space between blocks on
                // a line and a newline between lines, e.g. "ab cd\nef" for two lines.
                for (int i = 0; i < copied_length; ++i) {
                    for (int line = 0; line < d_result.size(); ++line) {
                        DHWR.Line d_line = (DHWR.Line)d_result.get(line);
                        for (int block = 0; block < d_line.size(); ++block) {
                            DHWR.Block d_block = (DHWR.Block)d_line.get(block);
                            sentence = sentence.append((String)d_block.candidates.get(i));
                            
                            // Append a space if not at the last word.
                            if (block != d_line.size() - 1) {
                              sentence = sentence.append(' ');
                            }
                        }

                        // Append a newline if not at the last line.
                        if (line != d_result.size() - 1) {
                            sentence.append('\n');
                        }
                    }

                    // Inserting at index i keeps list order equal to candidate rank; the builder
                    // is then emptied for the next rank.
                    list.add(i, sentence.toString());
                    sentence.setLength(0);
                }
            }
        }

        return the_int;
    }

    /**
     * Returns the live list, so the next recognize or clearCandidates call changes what the caller
     * holds.
     */
    public final ArrayList getCandidates() {
        return this.candidates;
    }

    public final void clearCandidates() {
        this.candidates.clear();
    }

    public static void connectServer() {
        DHWR.ConnectServer();
    }

    public static void setConnectionListener(OnConnectionChangedListener listener) {
        DHWR.SetConnectionChangedListener(listener);
    }
}
