/*
 * Import screen that lists memo files found on storage. onCreate shows a cancelable progress
 * dialog and starts RestoreRunnable on a new thread. The scan walks directories through
 * MemoFileFilter and appends every file it accepts to the shared files list. updateList rebuilds
 * the adapter from that list and shows either the empty view or the choose view. searchCancelled,
 * set by cancelSearch, is checked before each file is added.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityRunnable;
import unnamed.ImportBackClickListener;
import unnamed.ImportDialogCancelListener;
import unnamed.ImportHandler;
import unnamed.ImportItemClickListener;
import unnamed.ImportNotebookAdapter;
import unnamed.MemoFileFilter;
import unnamed.RestoreRunnable;
import unnamed.ScanRunnable;

public class ImportMemoList extends Activity {
	/**
	 * Raw list of File objects shared by the scan and the adapter; it is created in onCreate
	 * before the restore thread starts.
	 */
	private ArrayList files;
	private ListView listView;
	private RelativeLayout emptyView, chooseView;

	private ImportNotebookAdapter adapter;

	private ImageView backIcon = null;
	private RelativeLayout titleBackLayout = null;
	private TextView titleText = null;

	public boolean isImporting = false;	
	private boolean searchCancelled = false;

	private View.OnClickListener backClickListener = new ImportBackClickListener(ImportMemoList.this);
	private Handler handler = new ImportHandler(ImportMemoList.this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.memo_import_list_view );

		files = new ArrayList();
		emptyView = (RelativeLayout) findViewById(R.id.memo_not_exist_view);
		emptyView.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.import_notebooklist);
		chooseView = (RelativeLayout) findViewById(R.id.import_choose_View);
		chooseView.setVisibility(View.GONE);
		titleBackLayout = (RelativeLayout) findViewById( R.id.ab_title_back_layout );
		backIcon = (ImageView) findViewById( R.id.ab_back );
		titleText = (TextView) findViewById( R.id.ab_title );

		backIcon.setVisibility( View.VISIBLE );
		titleBackLayout.setOnClickListener( backClickListener );

		startRestore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The adapter exists only after updateList has run, so it may still be null here.
		if (adapter != null) {			
			adapter.clearBitmaps();
			adapter.clear();
		}
	}

	public static void updateList(ImportMemoList activity) {
		// The list is null only before onCreate; an empty list still gets an adapter, shown behind
		// the empty view.
		if (activity.files == null) {
			return;
		}

		if (activity.files.size() <= 0) {
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.chooseView.setVisibility(View.GONE);
		} else {
			activity.emptyView.setVisibility(View.GONE);
			activity.chooseView.setVisibility(View.VISIBLE);
		}
		
		// Each call builds a new adapter over the same list and sets the item listener again.
		activity.adapter = new ImportNotebookAdapter( activity.getApplicationContext(), activity.files );
		activity.listView.setAdapter( activity.adapter );
		activity.listView.setOnItemClickListener(new ImportItemClickListener(activity));
	}

	public static void startScan(ImportMemoList activity, File f) {
		activity.scanDirectory(f);
	}

	/**
	 * Walks the tree depth first and starts a new ScanRunnable thread for each accepted file, so
	 * one thread starts per file. A non-directory argument is ignored, and a null from listFiles,
	 * as for an unreadable folder, ends that level.
	 */
	private void scanDirectory(File directory) {
		if (directory.isDirectory()) {
			File[] listDirectory = directory.listFiles(new MemoFileFilter(ImportMemoList.this));
			if (listDirectory != null) {
				for (int i = 0; i < listDirectory.length; i++) {
					if (listDirectory[i].isDirectory()) {	
						scanDirectory(listDirectory[i]);
					} else {
						// Cancellation is checked per file, so files already added stay in the
						// list. Instead of adding, an ActivityRunnable thread is started and this
						// directory level stops.
						if(searchCancelled) {
							Thread t = new Thread( new ActivityRunnable(this) );
							t.start();
							return;
						}
						
						files.add(listDirectory[i]);
						Thread t = new Thread( new ScanRunnable(ImportMemoList.this) );
						t.start();
					}
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog( int id, Bundle args )
	{
		ProgressDialog progressDialog = null;
		switch ( id )
		{
			// Id 0 is the only dialog built here; any other id returns null. ProgressDialog.show
			// makes it indeterminate, and back or a touch outside cancels it.
			case 0:
			{
				progressDialog = ProgressDialog.show( ImportMemoList.this, null, getString( R.string.restoring ), true, true, null);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.setOnCancelListener( new ImportDialogCancelListener(ImportMemoList.this) );
			} break;
		}

		return progressDialog;
	}
	
	private int startRestore()
	{
		// The flag is set and the dialog shown under the activity's lock before the worker thread
		// starts, so the thread never runs while isImporting is still false.
		synchronized ( this )
		{
			isImporting = true;
			showDialog( 0 );
		}

		Thread t = new Thread( new RestoreRunnable(ImportMemoList.this) );
		t.start();

		// Always returns 0.
		return 0;
	}

	public static Handler getHandler(ImportMemoList activity) {
		return activity.handler;
	}

	public static boolean isSearchCancelled(ImportMemoList activity) {
		return activity.searchCancelled;
	}

	public static ArrayList getFiles(ImportMemoList activity) {
		return activity.files;
	}

	public static void cancelSearch(ImportMemoList activity) {
		activity.searchCancelled = true;
	}	
	
}
