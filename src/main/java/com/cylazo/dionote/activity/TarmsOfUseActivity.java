/*
 * Shows the terms of use or the privacy policy on one screen, chosen by the boolean extra
 * "isPolicyMode"; the terms are shown when the extra is absent. Both the custom title and the body
 * text come from string resources. The action bar, when present, gets the title background and an
 * up arrow, and the custom back row uses a TermsBackClickListener.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylazo.dionote.R;

import unnamed.TermsBackClickListener;

public class TarmsOfUseActivity extends Activity {
	
	private TextView titleText = null;
	private TextView contentText = null;
	private ImageView backImage = null;
	private RelativeLayout backLayout = null;
	private boolean policyMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tarms_of_use);
		
		policyMode = getIntent().getBooleanExtra("isPolicyMode", false);
		
		if(getActionBar() != null)
		{
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
            getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		backLayout = (RelativeLayout)findViewById(R.id.ab_title_back_layout);
		// backClickListener is declared further down, but as a field initializer it is assigned at
		// construction, so it is already set here.
		backLayout.setOnClickListener(backClickListener);
		backImage = (ImageView) findViewById(R.id.ab_back);
		backImage.setVisibility(ImageView.VISIBLE);
		titleText = (TextView) findViewById(R.id.ab_title);
		contentText = (TextView) findViewById(R.id.content_text);
		
		if(policyMode) {
			titleText.setText(getString(R.string.privacy_policy));
			contentText.setText(getString(R.string.settings_privacy_policy));
		}
		else {
			titleText.setText(getString(R.string.terms_of_use));
			contentText.setText(getString(R.string.settings_terms_of_use));
		}
	}

	private View.OnClickListener backClickListener = new TermsBackClickListener(this);

	@Override
    protected void onResume() {
        super.onResume();
        LaunchActivity.saveStartActivity(this, 8);
        
    }
}
