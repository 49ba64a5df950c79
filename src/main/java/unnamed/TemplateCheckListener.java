package unnamed;

import android.widget.CompoundButton;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.CreateNotebookActivity;

/**
 * Maps each template radio button to template number 1–6 and applies it to the activity.
 */
public final class TemplateCheckListener implements CompoundButton.OnCheckedChangeListener {
  final CreateNotebookActivity activity;
  
  public TemplateCheckListener(CreateNotebookActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
    // Only the newly checked button acts. The previous button's uncheck event is ignored, so each
    // switch applies one template.
    if (isChecked) {
      switch (view.getId()) {
        case R.id.notebook_template1_radioBtn:
          // Every case calls selectTemplate before updateTemplate with the same number.
          CreateNotebookActivity.selectTemplate(this.activity, 1);
          CreateNotebookActivity.updateTemplate(this.activity, 1);
          break;
        case R.id.notebook_template2_radioBtn:
          CreateNotebookActivity.selectTemplate(this.activity, 2);
          CreateNotebookActivity.updateTemplate(this.activity, 2);
          break;
        case R.id.notebook_template3_radioBtn:
          CreateNotebookActivity.selectTemplate(this.activity, 3);
          CreateNotebookActivity.updateTemplate(this.activity, 3);
          break;
        case R.id.notebook_template4_radioBtn:
          CreateNotebookActivity.selectTemplate(this.activity, 4);
          CreateNotebookActivity.updateTemplate(this.activity, 4);
          break;
        case R.id.notebook_template5_radioBtn:
          CreateNotebookActivity.selectTemplate(this.activity, 5);
          CreateNotebookActivity.updateTemplate(this.activity, 5);
          break;
        case R.id.notebook_template6_radioBtn:
          CreateNotebookActivity.selectTemplate(this.activity, 6);
          CreateNotebookActivity.updateTemplate(this.activity, 6);
          break;
        // Any other button id falls back to template 1.
        default:
          CreateNotebookActivity.selectTemplate(this.activity, 1);
          CreateNotebookActivity.updateTemplate(this.activity, 1);
          break;
        }
    }
  }
}
