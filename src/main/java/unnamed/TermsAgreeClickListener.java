/*
 * Records acceptance of the terms of use. The agreement flag is committed synchronously to the
 * private preferences file, and the terms dialog is closed if showing. When the activity has its
 * data directory, message 12309 is posted to the activity's handler after 10 ms.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/* Occurs when the agreement button is clicked. */
public final class TermsAgreeClickListener implements View.OnClickListener
{
	/* Parent class */
	final NotebookCollection collection;

	public TermsAgreeClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final void onClick(final View v)
	{
		SharedPreferences preference = this.collection.getSharedPreferences("DioNote_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("isAgreedTermsOfUse", true);
		editor.commit();

		if(NotebookCollection.getTermsDialog(this.collection) != null &&  NotebookCollection.getTermsDialog(this.collection).isShowing())
		{
			NotebookCollection.getTermsDialog(this.collection).dismiss();
		}

		if(this.collection.hasDataDirectory)
		{
			NotebookCollection.getMessageHandler(this.collection).sendEmptyMessageDelayed(12309, 10);	
		}
	}
}
