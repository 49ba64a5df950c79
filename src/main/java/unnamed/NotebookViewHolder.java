/*
 * Holds the checkbox and name label of one NotebookCheckAdapter row; the adapter refills both on
 * every getView.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

final class NotebookViewHolder {
    CheckBox checkBox;
    TextView nameView;
    final NotebookCheckAdapter adapter;

    NotebookViewHolder(NotebookCheckAdapter adapter) {
        this.adapter = adapter;
    }
}
