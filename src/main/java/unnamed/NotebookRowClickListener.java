/*
 * Lets a tap anywhere on a row toggle its checkbox, which then reaches NotebookCheckListener.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylazo.dionote.R;

final class NotebookRowClickListener implements View.OnClickListener {
  final NotebookCheckAdapter adapter;
  
  NotebookRowClickListener(NotebookCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v) {
    // Makes sure the label is in selectedNames before the toggle is handled.
    if (this.adapter.allSelected)
      this.adapter.ensureSelectAllChecked(); 
    boolean isChecked = ((CheckBox)v.findViewById(R.id.checkbox_notebook)).isChecked();
    ((TextView)v.findViewById(R.id.backup_notebook_item)).getText().toString();
 
    ((CheckBox)v.findViewById(R.id.checkbox_notebook)).setChecked(!isChecked);
  }
}
