/*
 * Checkbox list of notebook names for backup selection. Index 0 is a "select all" label inserted
 * in front of the names. selectedNames holds the checked entries and may include the label. Each
 * getView draws its checkbox from that list. NotebookCheckListener and NotebookRowClickListener
 * change the selection. allSelected marks that the label should stay selected while anything is.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.util.ArrayList;

public final class NotebookCheckAdapter extends ArrayAdapter {
    /**
     * Index 0 is always the select-all label.
     */
    ArrayList notebookNames;
    /**
     * Checked names; the label is included while everything is selected.
     */
    ArrayList selectedNames;

    private Context context;
    private NotebookViewHolder holder;
    boolean allSelected;
    
    private View.OnClickListener rowClickListener;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;

    SelectionCountListener selectionListener;
    
    public NotebookCheckAdapter(Context context, ArrayList fileNames) {
        super(context, 0);
        rowClickListener = new NotebookRowClickListener(this);
        checkChangeListener= new NotebookCheckListener(this);
        this.context = context;
        // The caller's list must be mutable; it also gains the label at index 0.
        fileNames.add(0, this.context.getString(R.string.backup_select_all));
        
        notebookNames = new ArrayList(fileNames);        

        selectedNames = new ArrayList();
    }

    @Override
    public final int getCount() {
        return notebookNames.size();
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_backup_notebook, null);
            // The row click listener is attached only at inflation; recycled views keep it.
            view.setOnClickListener(rowClickListener);
            holder = new NotebookViewHolder(this);
            view.setTag(holder);
        } else {
            holder = (NotebookViewHolder)view.getTag();
        }
        holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox_notebook);
        // Listener and tag are set before setChecked, so a state change made here is reported to
        // NotebookCheckListener with this row's position.
        holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
        holder.checkBox.setTag(position);
        
        String selected = (String)notebookNames.get(position);
        
        if (selectedNames.indexOf(selected) >= 0) {
        	holder.checkBox.setChecked(true);
        } else {
        	holder.checkBox.setChecked(false);
        }
        holder.nameView = (TextView)view.findViewById(R.id.backup_notebook_item);
        
        String text = (String)notebookNames.get(position);
        if (text != null) {
        	if (holder.nameView != null) {
            // The label row is shown without colons in green; other rows are gray.
            if (text.equals(context.getString(R.string.backup_select_all))) {
            	text = text.replace(":", "");
            	holder.nameView.setText(text);
            	holder.nameView.setTextColor(Color.rgb(60, 145, 0));
            } else {
        		holder.nameView.setText(text);
        		holder.nameView.setTextColor(Color.rgb(163, 163, 163));
            }
        	}
        }
        // Re-adds the label if it was dropped while everything is still meant to be selected.
        if (allSelected) {
        	ensureSelectAllChecked();
        }
        return view;
    }
    
    /**
     * Adds or removes every entry, including the label, without duplicates. Example: entries
     * [label, A, B] with [A] selected; true gives [A, label, B], false gives [].
     */
    public final void setAllSelected(boolean selected) {
    	if (selected) {
    		allSelected = true;
    		int numNotebooks = notebookNames.size();
    		for (int i=0; i < numNotebooks; i++) {
    			String currentName = (String)notebookNames.get(i);
    			int index = selectedNames.indexOf(currentName);
    			if (index < 0) {
    				selectedNames.add(currentName);
    			}
    		}
    	} else {
    		allSelected = false;
    		int numNotebooks = notebookNames.size();
    		for (int i=0; i < numNotebooks; i++) {
    			String currentName = (String)notebookNames.get(i);
    			int index = selectedNames.indexOf(currentName);
    			if (index >= 0) {
    				selectedNames.remove(selectedNames.indexOf(currentName));
    			}
    		}
    	}
    }
    
    /**
     * Removes the label so only notebook names remain; returns the adapter's own list, not a copy.
     */
    public final ArrayList getSelectedNames() {
    	if (selectedNames != null && !selectedNames.isEmpty() && selectedNames.contains(context.getString(R.string.backup_select_all))) {
    		selectedNames.remove(context.getString(R.string.backup_select_all));
    	}
    	return selectedNames;
    }
    
    /**
     * Adds the label only when at least one name is already selected.
     */
    public final void ensureSelectAllChecked() {
    	if (selectedNames != null && !selectedNames.isEmpty()) {
    		if (!selectedNames.contains(context.getString(R.string.backup_select_all))) {
    			selectedNames.add(context.getString(R.string.backup_select_all));
    		}
    	}
    }
    
    public final void setSelectionListener(SelectionCountListener listener) {
    	selectionListener = listener;
    }
}
