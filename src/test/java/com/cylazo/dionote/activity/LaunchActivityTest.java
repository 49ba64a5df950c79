/*
 * Sends a plain-text ACTION_SEND to LaunchActivity, drains the main looper and checks the result.
 * LaunchActivity must have forwarded the text to MemoEditActivity and be finishing, while the
 * app-wide DioNotePlusApp.enabled flag stays false.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cylazo.dionote.DioNotePlusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/** Billing answers unpaid (setup fails), yet the status still comes and a shared text goes on to the editor. */
	@Test
	public void aSharedTextGoesToTheMemoEditorAfterTheBillingStatus() {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so FIRST_EXCUTE is already false in DioNote_PREFERENCE
		// before the activity below is created.
		app.getSharedPreferences("DioNote_PREFERENCE", 0).edit().putBoolean("FIRST_EXCUTE", false).commit();
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared words").setType("text/plain");
		// Only create() is run; the forward to the editor shows up only after the main looper is
		// idled, so it happens in posted work rather than during create.
		ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, send).create();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MemoEditActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("shared words", started.getStringExtra(Intent.EXTRA_TEXT));
		// Finishing shows LaunchActivity only relays the share and does not stay in the back stack
		// under the editor.
		assertTrue(launch.get().isFinishing());
		assertFalse("billing stays unpaid", DioNotePlusApp.enabled);
	}
}
