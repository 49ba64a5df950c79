/*
 * Turns a click on its view into a call to the Help activity's onBackPressed, so the click acts
 * like the back key.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.Help;

public final class HelpBackListener implements android.view.View.OnClickListener {
    final Help help;

    public HelpBackListener(Help help)
    {
        this.help = help;
    }

    @Override
    public final void onClick(View view)
    {
        help.onBackPressed();
    }
}
