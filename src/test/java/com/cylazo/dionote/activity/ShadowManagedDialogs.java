/*
 * Robolectric shadow for Activity that passes showDialog(int, Bundle), dismissDialog and
 * removeDialog to the real Activity methods through a reflector over the Managed interface, so the
 * framework's own dialog bookkeeping runs and reaches the screens' two-argument onCreateDialog.
 */
package com.cylazo.dionote.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric builds an activity's managed dialogs through onCreateDialog(int) alone; Android calls
 * onCreateDialog(int, Bundle), which the app's screens override. This runs Android's own code.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	/**
	 * Robolectric injects the activity this shadow stands behind, and each reflector call is aimed
	 * at it.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Managed.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Managed.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Managed.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Managed {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
