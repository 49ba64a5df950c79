/*
 * Makes a back button on the terms screen behave like the system back key by calling
 * onBackPressed.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.TarmsOfUseActivity;

public final class TermsBackClickListener implements View.OnClickListener {
  final TarmsOfUseActivity activity;
  
  public TermsBackClickListener(TarmsOfUseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.onBackPressed();
  }
}
