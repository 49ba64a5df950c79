package unnamed;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.ink.InkTextPanelActivity;
import com.cylazo.ink.LanguageListActivity;
import com.cylazo.ink.SearchPanelInputActivity;
import com.cylazo.inktextedit.editview.InkTextEdit;

/**
 * Dispatches toolbar clicks by comparing the clicked view to each button by identity; a view
 * matching no button does nothing.
 */
public final class PanelToolbarClickListener implements View.OnClickListener {
    final InkTextPanelActivity activity;

    public PanelToolbarClickListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    @Override
    public final void onClick(View view) {
        if (view == InkTextPanelActivity.getFirstButton(activity)) {
            activity.inkTextEdit.finishInput();
        } else if (view == InkTextPanelActivity.getSecondButton(activity)) {
            activity.inkTextEdit.finishInput();
            // A fresh editor, MATCH_PARENT both ways (-1, -1), replaces the old one and is
            // refilled from savedPath.
            InkTextEdit inkedit = new InkTextEdit(activity);
            inkedit.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            ScrollView scrollview = (ScrollView)activity.findViewById(R.id.scrollview);
            // The old view must leave first, because a ScrollView accepts only one direct child.
            scrollview.removeView(activity.inkTextEdit);
            activity.inkTextEdit = null;
            activity.inkTextEdit = inkedit;
            scrollview.addView(activity.inkTextEdit);
            // loadFromFile works on the new inkTextEdit, since the field was reassigned just above.
            InkTextPanelActivity.loadFromFile(activity, activity.savedPath);
            // The replacement's touch listener only logs and never consumes touches.
            inkedit.setOnTouchListener(new PanelEditTouchListener(this));
        } else if (view == InkTextPanelActivity.getThirdButton(activity)) {
            activity.showSavePicker();
        } else if (view == InkTextPanelActivity.getFourthButton(activity)) {
            activity.showLoadPicker();
        } else if (view == InkTextPanelActivity.getFifthButton(activity)) {
            // Search needs saved data, so without a savedPath only a short toast appears.
            if (activity.savedPath == null) {
                Toast.makeText(activity.getApplicationContext(), "검색할 데이터를 저장 하십시오!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, SearchPanelInputActivity.class);
                intent.putExtra("currentFileName", activity.savedPath);
                // The result comes back with request code 100.
                activity.startActivityForResult(intent, 100);
            }
        } else if (view == InkTextPanelActivity.getSixthButton(activity)) {
            applyGravity(Gravity.LEFT);
        } else if (view == InkTextPanelActivity.getSeventhButton(activity)) {
            applyGravity(Gravity.CENTER_HORIZONTAL);
        } else if (view == InkTextPanelActivity.getEighthButton(activity)) {
            applyGravity(Gravity.RIGHT);
        } else if (view == InkTextPanelActivity.getNinthButton(activity)) {
            applyGravity(Gravity.TOP);
        } else if (view == InkTextPanelActivity.getTenthButton(activity)) {
            applyGravity(Gravity.CENTER_VERTICAL);
        } else if (view == InkTextPanelActivity.getEleventhButton(activity)) {
            applyGravity(Gravity.BOTTOM);
        } else if (view == InkTextPanelActivity.getTwelfthButton(activity)) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), LanguageListActivity.class);
            activity.startActivity(intent);
        }
    }

    private void applyGravity(int gravity) {
        activity.inkTextEdit.setGravity(gravity);
    }
}
