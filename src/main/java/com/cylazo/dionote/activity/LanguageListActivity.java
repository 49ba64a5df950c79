/*
 * Screen listing the languages known to LanguageManager, in its sorted order, with the current
 * language shown above the list. Item taps go to LanguageItemClickListener, and the title bar's
 * back layout uses LanguageBackListener. The static accessors expose the manager and the
 * current-language text to code outside the class.
 */
package com.cylazo.dionote.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.util.ArrayList;

import unnamed.LanguageBackListener;
import unnamed.LanguageItemClickListener;
import unnamed.LanguageListAdapter;
import unnamed.LanguageManager;
import unnamed.LanguageSelection;

public class LanguageListActivity extends MonitoredActivity {
	private TextView myLanguageText = null;
	private ListView languageListView = null;
	private ArrayList languageNames;
	
	private TextView titleText = null;
	private ImageView backIcon = null;
	private RelativeLayout titleBackLayout = null;
	private LanguageManager languageManager = null;
	private LanguageListAdapter languageAdapter = null;	
	
	private View.OnClickListener backClickListener = new LanguageBackListener(LanguageListActivity.this);

	public static LanguageManager getLanguageManager(LanguageListActivity activity) {
		return activity.languageManager;
	}
	
	public static TextView getMyLanguageText(LanguageListActivity activity) {
		return activity.myLanguageText;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_language_list );

		languageNames = new ArrayList();
		// The manager is fetched with the application context rather than with this activity.
		languageManager = LanguageManager.getInstance(getApplicationContext());
		ArrayList languages = languageManager.getSortedLanguages();
		
		// Each entry is cast to LanguageSelection, so the sorted list must hold only that type.
		// The names keep the manager's order, so list position i matches languages.get(i).
		for(int i =0; i < languages.size(); i++) {
			LanguageSelection ls = (LanguageSelection)languages.get(i);				
			languageNames.add(ls.language.displayName);				
		}		
		
		myLanguageText = (TextView) findViewById(R.id.my_language);

		languageListView = (ListView) findViewById(R.id.list_language);
		myLanguageText.setText(languageManager.getCurrentSelection().language.displayName);
		languageAdapter = new LanguageListAdapter(LanguageListActivity.this, languageNames);
		languageListView.setAdapter(languageAdapter);
		languageListView.setFocusable(true);
		// This second setText replaces the one above, so the text shown comes from
		// getDisplayName().
		myLanguageText.setText(languageManager.getDisplayName());		
		languageListView.setOnItemClickListener( new LanguageItemClickListener(LanguageListActivity.this) );		
		
		titleBackLayout = (RelativeLayout) findViewById( R.id.ab_title_back_layout );
		titleBackLayout.setOnClickListener( this.backClickListener );
		backIcon = (ImageView) findViewById( R.id.ab_back );
		backIcon.setVisibility( View.VISIBLE );
		titleText = (TextView) findViewById( R.id.ab_title );
		titleText.setText( getString( R.string.settings_language_actionbar_title ) );
	}
}
