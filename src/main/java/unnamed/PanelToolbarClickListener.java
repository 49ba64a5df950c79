package unnamed;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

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
        if (view == InkTextPanelActivity.getButton1(activity)) {
            activity.editView.finishInput();
        } else if (view == InkTextPanelActivity.getButton2(activity)) {
            activity.editView.finishInput();
            // A fresh editor, MATCH_PARENT both ways (-1, -1), replaces the old one and is
            // refilled from savePath.
            InkTextEdit inkedit = new InkTextEdit(activity);
            inkedit.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            ScrollView scrollview = (ScrollView)activity.findViewById(R.id.scrollview);
            // The old view must leave first, because a ScrollView accepts only one direct child.
            scrollview.removeView(activity.editView);
            activity.editView = null;
            activity.editView = inkedit;
            scrollview.addView(activity.editView);
            // loadData works on the new editView, since the field was reassigned just above.
            InkTextPanelActivity.loadData(activity, activity.savePath);
            // The replacement's touch listener only logs and never consumes touches.
            inkedit.setOnTouchListener(new PanelEditTouchListener(this));
        } else if (view == InkTextPanelActivity.getButton3(activity)) {
            activity.showSaveDialog();
        } else if (view == InkTextPanelActivity.getButton4(activity)) {
            activity.showLoadDialog();
        } else if (view == InkTextPanelActivity.getButton5(activity)) {
            // Search needs saved data, so without a savePath only a short toast appears.
            if (activity.savePath == null) {
                Toast.makeText(activity.getApplicationContext(), "검색할 데이터를 저장 하십시오!", 0).show();
            } else {
                Intent intent = new Intent(activity, SearchPanelInputActivity.class);
                intent.putExtra("currentFileName", activity.savePath);
                // The result comes back with request code 100.
                activity.startActivityForResult(intent, 100);
            }
        } else if (view == InkTextPanelActivity.getButton6(activity)) {
            applyGravity(Gravity.LEFT);
        } else if (view == InkTextPanelActivity.getButton7(activity)) {
            applyGravity(Gravity.CENTER_HORIZONTAL);
        } else if (view == InkTextPanelActivity.getButton8(activity)) {
            applyGravity(Gravity.RIGHT);
        } else if (view == InkTextPanelActivity.getButton9(activity)) {
            applyGravity(Gravity.TOP);
        } else if (view == InkTextPanelActivity.getButton10(activity)) {
            applyGravity(Gravity.CENTER_VERTICAL);
        } else if (view == InkTextPanelActivity.getButton11(activity)) {
            applyGravity(Gravity.BOTTOM);
        } else if (view == InkTextPanelActivity.getButton12(activity)) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), LanguageListActivity.class);
            activity.startActivity(intent);
        }
    }

    private void applyGravity(int gravity) {
        activity.editView.setGravity(gravity);
    }
}
