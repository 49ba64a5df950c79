/*
 * Drives CreateNotebookActivity under Robolectric to check three things about the template picker:
 * an incoming 0-based template type turns into a checked radio, only one radio is checked at a
 * time, and the chosen template is handed back 1-based in the result intent.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.cylazo.dionote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateNotebookActivityTest {

    @Test
    public void pickedTemplateIsReturnedOneBasedAndRadiosStayExclusive() {
        // The caller passes the notebook's current type (0-based): type 2 presets template 3.
        Intent intent = new Intent().putExtra("Intent_Notebook_Template_Type", 2);
        // setup() runs create, start and resume, so the layout exists and the preset radio is
        // checked before any view is looked up.
        CreateNotebookActivity activity = Robolectric.buildActivity(CreateNotebookActivity.class, intent).setup().get();
        RadioButton third = activity.findViewById(R.id.notebook_template3_radioBtn);
        assertTrue(third.isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.notebook_template1_radioBtn)).isChecked());

        // The click goes to template 5's image rather than its radio, yet the third radio clears,
        // so the images and the radios share one exclusive choice.
        activity.findViewById(R.id.notebook_template5_image).performClick();
        assertFalse(third.isChecked());
        // Done finishes with RESULT_OK and returns 5 for the fifth template, one more than the
        // 0-based type 4 that the same template would arrive as.
        activity.findViewById(R.id.notebook_template_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("selectNotebookTemplate", 0));
    }
}
