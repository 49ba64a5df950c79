package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cylazo.service.hwr.common.HWR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandwritingRecognizerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private HandwritingRecognizer recognizer() {
        HandwritingRecognizer recognizer = HandwritingRecognizer.getInstance(context);
        recognizer.setConfig(LanguageManager.getInstance(context).getCurrentSelection().language);
        recognizer.clearInk();
        return recognizer;
    }

    @Test
    public void inkOfTwoCharactersGivesTwoWordSentences() {
        HandwritingRecognizer recognizer = recognizer();
        for (int[] stroke : new int[][]{InkSearcherTest.BAR, {200, 10, 250, 10, 300, 10}}) {
            for (int i = 0; i < stroke.length; i += 2) recognizer.addPoint((short) stroke[i], (short) stroke[i + 1]);
            recognizer.endStroke();
        }
        assertEquals(HWR.ERR_SUCCESS, recognizer.recognize());
        assertFalse(recognizer.getCandidates().isEmpty());
        for (Object sentence : recognizer.getCandidates()) {
            String[] words = ((String) sentence).split(" ");
            assertEquals(2, words.length);
            assertNotEquals(words[0], words[1]);
        }
    }

    @Test
    public void emptyInkIsRefusedAndLeavesNoCandidates() {
        HandwritingRecognizer recognizer = recognizer();
        recognizer.addPoint((short) 1, (short) 1);
        assertEquals(HWR.ERR_EMPTY_INK, recognizer.recognize());
        assertTrue(recognizer.getCandidates().isEmpty());
    }
}
