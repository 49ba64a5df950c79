package unnamed;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.ink.InkTextProjectActivity;
import com.cylazo.ink.SearchInputActivity;
import com.cylazo.inktextedit.editview.InkTextEdit;

/**
 * Dispatches by view identity like the panel toolbar, over eleven buttons with no language entry.
 */
public final class ProjectToolbarClickListener implements View.OnClickListener {
    final InkTextProjectActivity activity;

    public ProjectToolbarClickListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    @Override
    public final void onClick(View view) {
        if (view == InkTextProjectActivity.getButton1(activity)) {
            activity.inkEdit.finishInput();
        } else if (view == InkTextProjectActivity.getButton2(activity)) {
            activity.inkEdit.finishInput();
            // The old editor is swapped for a fresh MATCH_PARENT one (-1, -1) and reloaded from
            // savePath.
            InkTextEdit inkedit = new InkTextEdit(activity);
            inkedit.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            ScrollView scrollview = (ScrollView)activity.findViewById(R.id.scrollview);
            // Removal must come before addView, because a ScrollView holds only one direct child.
            scrollview.removeView(activity.inkEdit);
            activity.inkEdit = null;
            activity.inkEdit = inkedit;
            scrollview.addView(activity.inkEdit);
            InkTextProjectActivity.loadData(activity, activity.savePath);
            // Set after loading; this listener only logs and never consumes touches.
            inkedit.setOnTouchListener(new ProjectEditTouchListener(this));
        } else if (view == InkTextProjectActivity.getButton3(activity)) {
            activity.showSaveDialog();
        } else if (view == InkTextProjectActivity.getButton4(activity)) {
            activity.showLoadDialog();
        } else if (view == InkTextProjectActivity.getButton5(activity)) {
            // Without a savePath there is nothing saved to search, so only a short toast appears.
            if (activity.savePath == null) {
                Toast.makeText(activity.getApplicationContext(), "검색할 데이터를 저장 하십시오!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, SearchInputActivity.class);
                intent.putExtra("currentFileName", activity.savePath);
                // The result returns with request code 100.
                activity.startActivityForResult(intent, 100);
            }
        } else if (view == InkTextProjectActivity.getButton6(activity)) {
            applyGravity(Gravity.LEFT);
        } else if (view == InkTextProjectActivity.getButton7(activity)) {
            applyGravity(Gravity.CENTER_HORIZONTAL);
        } else if (view == InkTextProjectActivity.getButton8(activity)) {
            applyGravity(Gravity.RIGHT);
        } else if (view == InkTextProjectActivity.getButton9(activity)) {
            applyGravity(Gravity.TOP);
        } else if (view == InkTextProjectActivity.getButton10(activity)) {
            applyGravity(Gravity.CENTER_VERTICAL);
        } else if (view == InkTextProjectActivity.getButton11(activity)) {
            applyGravity(Gravity.BOTTOM);
        }
    }

    private void applyGravity(int gravity) {
        activity.inkEdit.setGravity(gravity);
    }
}
