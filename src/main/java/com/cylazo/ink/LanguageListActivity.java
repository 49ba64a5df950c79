/*
 * Shows the languages from LanguageManager as a plain text list in their sorted order and puts a
 * display name in the title. Taps go to LanguageListItemClickListener, which reaches the title and
 * manager through the static getters.
 */
package com.cylazo.ink;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.util.ArrayList;

import unnamed.LanguageListItemClickListener;
import unnamed.LanguageManager;
import unnamed.LanguageSelection;

public class LanguageListActivity extends Activity {
    private TextView titleView = null;
    private ListView listView = null;
    private String[] languageNames;
    private LanguageManager languageManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_gallery_layout);

        languageManager = LanguageManager.getInstance(this);
        ArrayList<LanguageSelection> languageArray = languageManager.getSortedLanguages();
        languageNames = new String[languageArray.size()];
        for (int i = 0; i < languageNames.length; i++) {
            // Row i of the list is entry i of the sorted array, so a tapped position maps straight
            // back to languageArray.
            languageNames[i] = languageArray.get(i).language.displayName;
        }

        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listView);

        titleView.setText(languageManager.getCurrentSelection().language.displayName);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, languageNames);
        listView.setAdapter(adapter);

        // Replaces the text set above, so the title ends up showing getDisplayName.
        titleView.setText(languageManager.getDisplayName());
        listView.setOnItemClickListener(new LanguageListItemClickListener(this));
    }

    /**
     * Static accessors for the item listener, which holds the activity rather than these private
     * fields.
     */
    public static TextView getTitleView(LanguageListActivity activity) {
        return activity.titleView;
    }

    public static LanguageManager getLanguageManager(LanguageListActivity activity) {
        return activity.languageManager;
    }

}
