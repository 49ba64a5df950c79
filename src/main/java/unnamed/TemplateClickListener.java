/*
 * Lets a tap on one of six template images check the radio button at the matching index of the
 * activity's template radio array. Ids other than those six images are ignored.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.CreateNotebookActivity;

public final class TemplateClickListener implements View.OnClickListener {

	public TemplateClickListener(CreateNotebookActivity createNotebookActivity) {
		this.activity = createNotebookActivity;
	}

	@Override
	public final void onClick(View v) {
		final CreateNotebookActivity activity = this.activity;
		// Image n checks index n minus 1, so tapping template3 checks index 2; the array needs at
		// least six entries.
		switch (v.getId()) {
		case R.id.notebook_template1_image:
			CreateNotebookActivity.getTemplateRadios(activity)[0].setChecked(true);
			break;
		case R.id.notebook_template2_image:
			CreateNotebookActivity.getTemplateRadios(activity)[1].setChecked(true);
			break;
		case R.id.notebook_template3_image:
			CreateNotebookActivity.getTemplateRadios(activity)[2].setChecked(true);
			break;
		case R.id.notebook_template4_image:
			CreateNotebookActivity.getTemplateRadios(activity)[3].setChecked(true);
			break;
		case R.id.notebook_template5_image:
			CreateNotebookActivity.getTemplateRadios(activity)[4].setChecked(true);
			break;
		case R.id.notebook_template6_image:
			CreateNotebookActivity.getTemplateRadios(activity)[5].setChecked(true);
			break;
		}
	}

	final CreateNotebookActivity activity;
}
