/*
 * Keeps selectedNames and the select-all label in step with checkbox changes. Row 0 selects or
 * clears everything. Other rows add or remove their own name. The label is added once every other
 * name is selected and removed when any is unchecked. Each change reports the selection size,
 * label included, so setSelectionListener must have been called before any checkbox changes.
 */
package unnamed;

import android.widget.CompoundButton;

final class NotebookCheckListener implements CompoundButton.OnCheckedChangeListener {
  final NotebookCheckAdapter adapter;
  
  NotebookCheckListener(NotebookCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
    String name = (String)this.adapter.notebookNames.get(((Integer)v.getTag()).intValue());
    // Unchecking the label clears all only when everything is selected. Example: 4 entries all
    // selected; unchecking B removes B and the label, and the redrawn row 0 then reports 2 ≠ 4, so
    // A stays.
    if (((Integer)v.getTag()).intValue() == 0) {
      if (v.isChecked()) {
        this.adapter.setAllSelected(true);
      } else if (this.adapter.selectedNames.size() == this.adapter.notebookNames.size()) {
        this.adapter.setAllSelected(false);
      }
      this.adapter.notifyDataSetChanged();
    } else if (v.isChecked()) {
      if (this.adapter.selectedNames.indexOf(name) < 0) {
        this.adapter.selectedNames.add(name);
        name = (String)this.adapter.notebookNames.get(0);
        // Example: entries [label, A, B] with [A] selected; checking B makes 2 == 3 - 1, so the
        // label is added.
        if (this.adapter.selectedNames.indexOf(name) < 0 && 
          this.adapter.notebookNames.size() - 1 == this.adapter.selectedNames.size()) {
          this.adapter.selectedNames.add(name);
          this.adapter.allSelected = true;
          this.adapter.notifyDataSetChanged();
        } 
      } 
    } else if (this.adapter.selectedNames.indexOf(name) >= 0) {
      this.adapter.selectedNames.remove(this.adapter.selectedNames.indexOf(name));
      String string = (String)this.adapter.notebookNames.get(0);
      // Any uncheck also drops the label so row 0 redraws unchecked.
      if (this.adapter.selectedNames.indexOf(string) >= 0) {
        this.adapter.selectedNames.remove(this.adapter.selectedNames.indexOf(string));
        this.adapter.allSelected = false;
        this.adapter.notifyDataSetChanged();
      } else if (this.adapter.allSelected) {
        this.adapter.allSelected = false;
        this.adapter.notifyDataSetChanged();
      } 
    } 
    this.adapter.selectionListener.onSelectionCountChanged(this.adapter.selectedNames.size());
  }
}
