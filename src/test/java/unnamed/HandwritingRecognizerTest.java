/*
 * Drives the HandwritingRecognizer singleton with the current language selection and one vertical
 * stroke taken from InkSearcherTest.BAR. Without a licence, recognize reports an authorization
 * failure and no candidates are left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cylazo.service.hwr.common.HWR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandwritingRecognizerTest {

    @Test
    public void withoutLicenceRecognitionIsRefusedAndLeavesNoCandidates() {
        Context context = RuntimeEnvironment.getApplication();
        HandwritingRecognizer recognizer = HandwritingRecognizer.getInstance(context);
        recognizer.setConfig(LanguageManager.getInstance(context).getCurrentSelection().language);
        // The recognizer is a shared instance, so any earlier ink is cleared before the new stroke
        // is added.
        recognizer.clearInk();
        // BAR holds flat x,y pairs, hence the step of 2.
        for (int i = 0; i < InkSearcherTest.BAR.length; i += 2) {
            recognizer.addPoint((short) InkSearcherTest.BAR[i], (short) InkSearcherTest.BAR[i + 1]);
        }
        recognizer.endStroke();
        assertEquals(HWR.ERR_AUTHORIZATION_FAIL, recognizer.recognize());
        assertTrue(recognizer.getCandidates().isEmpty());
    }
}
