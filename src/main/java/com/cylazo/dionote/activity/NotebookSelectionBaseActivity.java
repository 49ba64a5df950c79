/*
 * Shows a notebook chooser dialog as soon as it is created. onCreate loads notebooks through
 * NotebookManager and reads three intent extras: whether the widget is large, the widget id and
 * the current notebook id. It keeps every other notebook in two parallel lists, names for the
 * adapter and objects for lookup. The click and cancel listeners receive the activity and can use
 * the static accessors. Because both lists are filled together, a row's position in the dialog
 * matches its index in filteredNotebooks.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.cylazo.dionote.R;

import java.util.ArrayList;

import unnamed.NotebookSelectionClickListener;
import unnamed.NotebookSelectionCancelListener;
import unnamed.NotebookInfo;
import unnamed.NotebookManager;
import unnamed.ToastCache;

public class NotebookSelectionBaseActivity extends Activity
{
	private ToastCache memoHelper;
	
	private ArrayList notebooks;
	private ArrayList notebookNames;
	private ArrayList filteredNotebooks;

	private int selectedNotebookId;
	private boolean isLargeWidget;

	/**
	 * Stays -1 when the intent carries no widget id.
	 */
	private int widgetId = -1;
	
	private NotebookManager notebookManager;
	
	private AlertDialog selectionDialog;
	
	
	
	public static ArrayList getNotebooks(NotebookSelectionBaseActivity activity)
	{
		return activity.notebooks;
	}
	
	public static ArrayList getFilteredNotebooks(NotebookSelectionBaseActivity activity)
	{
		return activity.filteredNotebooks;
	}
	
	public static NotebookManager getNotebookManager(NotebookSelectionBaseActivity activity)
	{
		return activity.notebookManager;
	}
	
	public static int getWidgetId(NotebookSelectionBaseActivity activity)
	{
		return activity.widgetId;
	}
	
	public static boolean isLargeWidget(NotebookSelectionBaseActivity activity)
	{
		return activity.isLargeWidget;
	}
	
	public static ToastCache getMemoHelper(NotebookSelectionBaseActivity activity)
	{
		return activity.memoHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		notebookManager = new NotebookManager(this);
		notebookManager.loadNotebooks();
		notebookNames = new ArrayList();

	    notebooks = notebookManager.notebooks;
	    
	    filteredNotebooks = new ArrayList();

   		isLargeWidget = getIntent().getBooleanExtra("INTENT_IS_LARGE_WIDGET", false);
   		widgetId = getIntent().getIntExtra("INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER", -1);
   		selectedNotebookId = getIntent().getIntExtra("INTENT_SELECTED_NOTEBOOK_ID", 0);
	    
	    // Skips null entries and the currently selected notebook. With ids 1, 2 and 3 and a
	    // selected id of 2, rows 0 and 1 are notebooks 1 and 3. When the extra is absent the
	    // selected id is 0, so every notebook is kept unless one has id 0.
	    for(NotebookInfo notebook : (ArrayList<NotebookInfo>) notebooks)
	    {
	    	if(notebook != null && selectedNotebookId != notebook.id)	// don't add same item
	    	{
		    	notebookNames.add(notebook.folderName);
		    	filteredNotebooks.add(notebook);
	    	}
	    }
	    
		memoHelper = new ToastCache(this);
		showDialog(0);
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		case 0:
			// The dialog is built and shown here and null is returned, so the activity does not
			// manage it. That is why onDestroy dismisses it by hand.
			selectionDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.choose_notebook)
				.setAdapter(new ArrayAdapter(this, android.R.layout.select_dialog_item, notebookNames),
						  new NotebookSelectionClickListener(this))
				.setOnCancelListener(new NotebookSelectionCancelListener(this))
				.setCancelable(true)
				.show();
			break;
		}

		return null;
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing here closes the unmanaged dialog together with the activity, so its window is
		// not left open after the activity is destroyed.
		if(selectionDialog != null)
		{
			selectionDialog.dismiss();
		}
		super.onDestroy();
	}
}
