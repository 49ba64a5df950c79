/*
 * Handles the two buttons of the notebook-creation screen. Done returns the selected template as
 * an OK result and closes the screen; cancel closes it without setting a result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.cylazo.dionote.activity.CreateNotebookActivity;

public final class CreateNotebookClickListener implements View.OnClickListener {
	public CreateNotebookClickListener(CreateNotebookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (view == CreateNotebookActivity.getDoneButton(activity)) {
			Intent data = new Intent();
			data.putExtra("selectNotebookTemplate", CreateNotebookActivity.getSelectedTemplate(activity));
			// -1 equals Activity.RESULT_OK, so the template extra is delivered to the activity
			// that started this one for a result.
			activity.setResult(-1, data);
			activity.finish();
		} else if (view == CreateNotebookActivity.getCancelButton(activity))
			activity.finish();
	}

	final CreateNotebookActivity activity;
}
