/*
 * Shows a list of language names, one inflated row each. A LanguageHolder is kept in each row
 * view's tag so recycled views are reused.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.util.ArrayList;

public final class LanguageListAdapter extends ArrayAdapter<String> {
	private Context             context  = null;
    private ArrayList<String>   items    = null;
    private LanguageHolder      holder;
    
    public LanguageListAdapter(Context context, ArrayList<String> items) {
    	super(context, 0, items);
    	
        this.context = context;
        // Copies the list, so later changes to the caller's list are not shown; getCount and
        // getView read only this copy.
        this.items   = new ArrayList<String>(items);
    }
	
    
    public int getCount() {
    	return items.size();
    }

    public View getView(int position, View view, ViewGroup parent) {
    	// A recycled view already carries a LanguageHolder tag from an earlier inflate.
    	if(view != null && getCount() == items.size()) {
    		holder = (LanguageHolder)view.getTag();
        } else {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.language_list_adapter, parent, false);
            holder = new LanguageHolder();
            view.setTag(holder);
        }

        // Looked up on every call, so the holder's views are set whichever branch ran.
        holder.titleView = (TextView) view.findViewById(R.id.language_title);
        holder.titleView.setText(items.get(position));
        holder.dividerView = view.findViewById(R.id.language_list_divider);
        return view;
    }
}
