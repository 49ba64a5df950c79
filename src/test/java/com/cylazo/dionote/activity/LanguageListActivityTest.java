/*
 * Runs the settings language picker and the ink demo picker through one shared check. Tapping a
 * row must store that language in the LanguageManager instance and show its name in the screen's
 * label. Each run puts the earlier selection back afterwards, so the other test starts from the
 * same language.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cylazo.dionote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class LanguageListActivityTest {
    /** Taps row 3, reads the stored language back through LanguageManager, then restores it. */
    private void pick(Activity activity, int listId, int labelId) {
        LanguageManager manager = LanguageManager.getInstance(activity);
        // The current selection is kept as its index in the sorted list, the form that
        // setLanguageIndex takes back in the finally block.
        int before = manager.getSortedLanguages().indexOf(manager.getCurrentSelection());
        ListView list = activity.findViewById(listId);
        // Row 3 needs at least four languages in the list; the adapter item is cast to String and
        // is the exact text expected from getDisplayName and from the label.
        String row = (String) list.getAdapter().getItem(3);
        // The click passes a null view with position 3 and id 3, so the picker's listener has to
        // work from the position alone.
        list.performItemClick(null, 3, 3);
        try {
            assertEquals(row, manager.getDisplayName());
            assertEquals(row, ((TextView) activity.findViewById(labelId)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so a failed check cannot leave a different
            // language behind.
            manager.setLanguageIndex(before);
        }
    }

    @Test
    public void settingsPickerStoresTheTappedLanguage() {
        pick(Robolectric.setupActivity(LanguageListActivity.class), R.id.list_language, R.id.my_language);
    }

    @Test
    public void inkDemoPickerStoresTheTappedLanguage() {
        pick(Robolectric.setupActivity(com.cylazo.ink.LanguageListActivity.class), R.id.listView, R.id.title);
    }
}
