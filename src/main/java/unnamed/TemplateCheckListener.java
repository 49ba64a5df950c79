/*
 * Maps template radio buttons to template numbers 1 to 6 in CreateNotebookActivity. Only checks
 * are handled, so the uncheck events this causes on other buttons do nothing. Each check passes
 * its number to uncheckPreviousTemplate and then setSelectedTemplate.
 */
package unnamed;

import android.widget.CompoundButton;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.CreateNotebookActivity;

public final class TemplateCheckListener implements CompoundButton.OnCheckedChangeListener {
  final CreateNotebookActivity activity;
  
  public TemplateCheckListener(CreateNotebookActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
    if (isChecked) {
      // Each button id picks its own number.
      switch (view.getId()) {
        case R.id.notebook_template1_radioBtn:
          // Every case calls uncheckPreviousTemplate before setSelectedTemplate with the same number.
          CreateNotebookActivity.uncheckPreviousTemplate(this.activity, 1);
          CreateNotebookActivity.setSelectedTemplate(this.activity, 1);
          break;
        case R.id.notebook_template2_radioBtn:
          CreateNotebookActivity.uncheckPreviousTemplate(this.activity, 2);
          CreateNotebookActivity.setSelectedTemplate(this.activity, 2);
          break;
        case R.id.notebook_template3_radioBtn:
          CreateNotebookActivity.uncheckPreviousTemplate(this.activity, 3);
          CreateNotebookActivity.setSelectedTemplate(this.activity, 3);
          break;
        case R.id.notebook_template4_radioBtn:
          CreateNotebookActivity.uncheckPreviousTemplate(this.activity, 4);
          CreateNotebookActivity.setSelectedTemplate(this.activity, 4);
          break;
        case R.id.notebook_template5_radioBtn:
          CreateNotebookActivity.uncheckPreviousTemplate(this.activity, 5);
          CreateNotebookActivity.setSelectedTemplate(this.activity, 5);
          break;
        case R.id.notebook_template6_radioBtn:
          CreateNotebookActivity.uncheckPreviousTemplate(this.activity, 6);
          CreateNotebookActivity.setSelectedTemplate(this.activity, 6);
          break;
        // An id not listed above falls back to template 1.
        default:
          CreateNotebookActivity.uncheckPreviousTemplate(this.activity, 1);
          CreateNotebookActivity.setSelectedTemplate(this.activity, 1);
          break;
        }
    }
  }
}
