/*
 * Screen for choosing one of six notebook templates, each shown as a radio button and an image.
 * Shared listener objects built with this activity handle radio changes, image taps and the done
 * and cancel buttons. The static accessors and setters below expose the private fields to code
 * outside the class. The chosen number goes back to the caller as the "selectNotebookTemplate"
 * extra when the OK menu item is used.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.cylazo.dionote.R;

import unnamed.CreateNotebookClickListener;
import unnamed.TemplateCheckListener;
import unnamed.TemplateClickListener;

public class CreateNotebookActivity extends Activity {
	private RadioButton[] templateRadios = null;
	private ImageView[] templateImages = null; 
	private Button doneButton;
	private Button cancelButton = null;
		
	/**
	 * Template number counted from 1, as the selectedTemplate - 1 index in uncheckPreviousTemplate
	 * shows; it defaults to the first template.
	 */
	private int selectedTemplate = 1;
	/**
	 * Template requested by the caller's intent, or -1 when none was given.
	 */
	private int initialTemplate = -1;

	private View.OnClickListener buttonClickListener = new CreateNotebookClickListener(CreateNotebookActivity.this);
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new TemplateCheckListener(CreateNotebookActivity.this);
	private View.OnClickListener imageClickListener = new TemplateClickListener(CreateNotebookActivity.this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_create_notebook);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		initialTemplate = intent.getIntExtra( "Intent_Notebook_Template_Type", -1 );
				
		// Both arrays hold six entries, one per template, so index k is template k + 1 on the
		// selectedTemplate scale.
		templateRadios = new RadioButton[6];
		templateImages = new ImageView[6];
		
		templateRadios[0] = (RadioButton) findViewById(R.id.notebook_template1_radioBtn);
		templateRadios[0].setOnCheckedChangeListener(checkedChangeListener);
		templateImages[0] = (ImageView) findViewById(R.id.notebook_template1_image);					
		templateImages[0].setOnClickListener(imageClickListener);
		
		templateRadios[1] = (RadioButton) findViewById(R.id.notebook_template2_radioBtn);
		templateRadios[1].setOnCheckedChangeListener(checkedChangeListener);
		templateImages[1] = (ImageView) findViewById(R.id.notebook_template2_image);				
		templateImages[1].setOnClickListener(imageClickListener);
				
		templateRadios[2] = (RadioButton) findViewById(R.id.notebook_template3_radioBtn);
		templateRadios[2].setOnCheckedChangeListener(checkedChangeListener);
		templateImages[2] = (ImageView) findViewById(R.id.notebook_template3_image);		
		templateImages[2].setOnClickListener(imageClickListener);

		templateRadios[3] = (RadioButton) findViewById(R.id.notebook_template4_radioBtn);
		templateRadios[3].setOnCheckedChangeListener(checkedChangeListener);
		templateImages[3] = (ImageView) findViewById(R.id.notebook_template4_image);
		templateImages[3].setOnClickListener(imageClickListener);
		
	    templateRadios[4] = (RadioButton) findViewById(R.id.notebook_template5_radioBtn);		
		templateRadios[4].setOnCheckedChangeListener(checkedChangeListener);
		templateImages[4] = (ImageView) findViewById(R.id.notebook_template5_image);
		templateImages[4].setOnClickListener(imageClickListener);
		
		templateRadios[5] = (RadioButton) findViewById(R.id.notebook_template6_radioBtn);		
		templateRadios[5].setOnCheckedChangeListener(checkedChangeListener);
		templateImages[5] = (ImageView) findViewById(R.id.notebook_template6_image);		
		templateImages[5].setOnClickListener(imageClickListener);
		
		// The extra is used directly as an array index, so it must be 0 to 5. The listener is
		// attached above before this call, so setChecked notifies checkedChangeListener whenever
		// it changes the radio's state.
		if (initialTemplate != -1) {
			templateRadios[initialTemplate].setChecked(true);
		}			
		
		doneButton = (Button)findViewById(R.id.notebook_template_done);
		doneButton.setOnClickListener(buttonClickListener);
		
		cancelButton = (Button)findViewById(R.id.notebook_template_cancel);
		cancelButton.setOnClickListener(buttonClickListener);
	}

	/**
	 * Unchecks the radio of the still-current selection when a different template arrives. Because
	 * it reads selectedTemplate before the new value is stored, it has to run before
	 * setSelectedTemplate. Example: selectedTemplate 1 and newTemplate 3 uncheck
	 * templateRadios[0]. Nothing happens before onCreate builds the array, or when the same
	 * template is picked again.
	 */
	public static void uncheckPreviousTemplate(CreateNotebookActivity activity, int newTemplate) {
		if ( activity.templateRadios != null && newTemplate != activity.selectedTemplate) {
			activity.templateRadios[ activity.selectedTemplate - 1 ].setChecked(false);
		}
	}	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so code 6 is passed again each time the user returns from another
		// screen.
		LaunchActivity.saveStartActivity( CreateNotebookActivity.this, 6 );		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_create_notebook, menu);
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() )
		{
		// OK has no break: after setting RESULT_OK with the chosen template it falls into the
		// cancel case, so both items end in finish().
		case R.id.menu_create_notebook_ok:
		{
			Intent intent = new Intent();
			intent.putExtra( "selectNotebookTemplate", selectedTemplate);								
			setResult(RESULT_OK, intent);				
		}
		// Cancel on its own finishes without setResult, so the caller receives RESULT_CANCELED and
		// no extra.
		case R.id.menu_create_notebook_cancel:
		{
			finish();			
		} break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * These static accessors let code outside the class read this activity's private views and
	 * selection.
	 */
	public static RadioButton[] getTemplateRadios(CreateNotebookActivity activity) {
		return activity.templateRadios;
	}

	public static Button getDoneButton(CreateNotebookActivity activity) {
		return activity.doneButton;
	}

	public static Button getCancelButton(CreateNotebookActivity activity) {
		return activity.cancelButton;
	}

	public static int getSelectedTemplate(CreateNotebookActivity activity) {
		return activity.selectedTemplate;
	}

	public static void setSelectedTemplate(CreateNotebookActivity activity, int selectedTemplate) {
		activity.selectedTemplate = selectedTemplate;
	}

}
