/*
 * Robolectric test of the terms-of-use agreement dialog. It checks that the agree button waits for
 * both check boxes, and that the policy and terms links each start a TarmsOfUseActivity showing
 * the matching title and text.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.util.sync.TermsOfUseDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TarmsOfUseActivityTest {

    @Test
    public void agreementDialogOpensTermsOrPolicyAndAgreeNeedsBothBoxes() {
        Activity host = Robolectric.setupActivity(Activity.class);
        TermsOfUseDlg dialog = new TermsOfUseDlg(host, null, null);
        dialog.show();
        View agree = dialog.findViewById(R.id.btn_agree);
        // After ticking only the terms box the agree button is still off, and ticking the policy
        // box as well turns it on.
        dialog.findViewById(R.id.checkbox_terms).performClick();
        assertFalse(agree.isEnabled());
        dialog.findViewById(R.id.checkbox_policy).performClick();
        assertTrue(agree.isEnabled());

        // getNextStartedActivity hands back started intents in the order they were started, so the
        // policy link is clicked and checked before the terms link.
        dialog.findViewById(R.id.text_policy).performClick();
        assertText(shadowOf(host).getNextStartedActivity(), R.string.privacy_policy, R.string.settings_privacy_policy);
        dialog.findViewById(R.id.text_terms).performClick();
        assertText(shadowOf(host).getNextStartedActivity(), R.string.terms_of_use, R.string.settings_terms_of_use);
    }

    private static void assertText(Intent intent, int title, int content) {
        // Runs the screen from the captured intent through full setup, then compares its title bar
        // and body with the expected strings.
        TarmsOfUseActivity activity = Robolectric.buildActivity(TarmsOfUseActivity.class, intent).setup().get();
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.ab_title)).getText().toString());
        assertEquals(activity.getString(content), ((TextView) activity.findViewById(R.id.content_text)).getText().toString());
    }
}
