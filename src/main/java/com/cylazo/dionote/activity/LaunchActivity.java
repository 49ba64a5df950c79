/*
 * Sends each launch of the app to the right screen and then finishes itself. onCreate first
 * removes stale files from the import folder, then starts billing setup, and then picks a target
 * from the intent action, the running task and a saved screen index. For a viewed content uri it
 * first copies the content into the import folder with copyContentToFile, so the next screen gets
 * a local path. saveStartActivity writes the saved index that onCreate reads back, and the static
 * billing helper stays reachable through getIabHelper and disposeIabHelper after this activity is
 * gone.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Log;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.tstore.TStoreIAPManager;
import com.cylazo.dionote.util.Utils;
import com.skplanet.dodo.IapPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import unnamed.FileUtils;
import unnamed.IapInventoryListener;
import unnamed.IapPurchaseRequestCallback;
import unnamed.IapSetupListener;
import unnamed.LaunchHandler;
import unnamed.StaleFileFilter;

public class LaunchActivity extends Activity{
	/**
	 * The position in this array is the index that saveStartActivity stores and onCreate reads
	 * back, so reordering entries changes which screen a stored index opens.
	 */
	public static final String[] activityClassNames = {
		NotebookCollection.class.getName(),    // 0
		MemoEditActivity.class.getName(),      // 1
		Setting.class.getName(),               // 2
		Help.class.getName(),                  // 3
		Login.class.getName(),                 // 4
		SearchActivity.class.getName(),		   // 5
		CreateNotebookActivity.class.getName(), // 6
		MemoSyncActivity.class.getName(),      // 7
		TarmsOfUseActivity.class.getName()     // 8
	};
	
	private final boolean premiumFlag = false;

	/**
	 * Bound to this activity; sendStatusMessage posts message code 1 to it, carrying the Boolean
	 * result.
	 */
	private final LaunchHandler handler = new LaunchHandler(this);
	/**
	 * Static, so the helper outlives this activity. Each onCreate replaces it, and
	 * disposeIabHelper clears it.
	 */
	private static IabHelper iabHelper;
	
	public  IabHelper.QueryInventoryFinishedListener inventoryListener = new IapInventoryListener(this);
	
	private IapPlugin.RequestCallback requestCallback = new IapPurchaseRequestCallback(this);

	/**
	 * Closed and cleared in onDestroy when set.
	 */
	private static TStoreIAPManager tstoreManager = null;
	
	public static IabHelper getIabHelper()
	{
		return iabHelper;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The sweep runs before any copying, so files imported later in this same launch are
		// created after it and cannot be removed by it.
		cleanOldFiles(new File(DioNotePlusApp.d));
		
		Log.i("IAP","premiumVersionCheck");
		iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		iabHelper.enableDebugLogging(true);
		IapSetupListener iapSetupListener = new IapSetupListener(this);
		// The setup result goes to the listener, which holds a reference to this activity.
		iabHelper.startSetup(iapSetupListener);
		
		if(savedInstanceState == null)
		{
			Intent i = getIntent();
			String action = i.getAction();
			String filePath = null;

			String path = null;

			// On first run, a VIEW or SEND intent is forwarded unchanged, data included, to the
			// notebook collection, marked as coming from outside.
			if(Utils.isFirstExcute(getApplicationContext()) 
					&& action != null && (action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_SEND)))
			{
				i.setClassName(this, activityClassNames[0]); // notebook collection intent				
				i.putExtra("INTENT_FIRST_EXCUTE_FROM_OUTSIDE", true);
				startActivity(i);
				finish();
			}
			else if(action != null && action.equals(Intent.ACTION_SEND))
			{
				// After the first run, a SEND intent returns here without starting another screen
				// or finishing.
				return;
			}
			else
			{
				ActivityManager am;
				List<ActivityManager.RunningTaskInfo> tasks;
				String className;
				int startActivityIdx;
				int launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;


				am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				// Only the front task is asked for; the package of its top activity is compared
				// with this app's package below.
				tasks = am.getRunningTasks(1);
				className = tasks.get(0).topActivity.getPackageName();

				// Opened with a file or content uri
				if(action != null && action.equals(Intent.ACTION_VIEW))
				{
					Uri uri = i.getData();

					if(uri != null)
					{
						path = uri.getPath();
					}

					if(uri != null)
					{
						try {
							// copyContentToFile returns null for anything but a content uri, so
							// for a file uri filePath stays null.
							filePath = copyContentToFile(uri);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// A uri whose own path has the extension passes the copy of a content uri, or
					// else the string "false", which sends the importer to the uri's own path.
					// Otherwise a copied content uri whose name has it passes the copy's location.
					if(path != null && path.endsWith(".dionotebook"))
					{
						i.putExtra("isExNoteBook", true);
						i.putExtra("mExternalFilePath", filePath != null ? filePath : "false");
						i.setClass(this, NotebookCollection.class);
						startActivity(i);
						finish();
						return;
					}
					else if(filePath != null && filePath.endsWith(".dionotebook")) 
					{
						i.putExtra("isExNoteBook", true);
						i.putExtra("mExternalFilePath", filePath);
						i.setClass(this, NotebookCollection.class);
						startActivity(i);
						finish();
						return;
					}
					
					// Any other viewed item opens the memo editor, which receives the original
					// intent and its data.
					i.setClass(this, MemoEditActivity.class); // memo add intent
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
							| Intent.FLAG_ACTIVITY_FORWARD_RESULT
							| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(i);
					finish();
					return;
				}

				SharedPreferences preferences = getSharedPreferences("last_lunch_activity", MODE_PRIVATE);
				// The stored index defaults to 0, the notebook collection, when nothing was saved.
				startActivityIdx = preferences.getInt("start_activity", 0);

				// If this app's task holds at most this one activity, the collection opens with
				// CLEAR_TOP. Otherwise the last saved screen is brought forward with
				// REORDER_TO_FRONT.
				if (className.equals(getPackageName()) && tasks.get(0).numActivities <= 1) { //Launched from external icon
					className = activityClassNames[0];                                  //NoteBookCollection
				}else {
					className = activityClassNames[startActivityIdx];
					launchFlags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
				}
				
				i = new Intent();
				i.setClassName(this, className);
				i.setFlags(launchFlags);
				startActivity(i);
				finish();
			}
		}
		else
		{
			finish();
		}

		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		if(tstoreManager != null)
		{
			tstoreManager.closeIapPlusin();
			tstoreManager = null;
		}

		super.onDestroy();
	}

	/**
	 * commit writes synchronously to the same file and key that onCreate reads. An index outside 0
	 * to 8 would make the next launch throw ArrayIndexOutOfBoundsException.
	 */
	public static void saveStartActivity(Context cxt, int activity_idx) {
		SharedPreferences preferences = cxt.getSharedPreferences("last_lunch_activity", MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();

		ed.putInt("start_activity", activity_idx);
		ed.commit();
	}

	/**
	 * Does nothing on first run, so the handler only hears setup results on later runs.
	 */
	public static void sendStatusMessage(LaunchActivity a, boolean success)
	{
		if(!Utils.isFirstExcute(a.getApplicationContext()))
		{
			Message msg = a.handler.obtainMessage(1, success);
			a.handler.sendMessage(msg);
		}
	}

	public static void disposeIabHelper()
	{
		if (iabHelper != null)
		{
			iabHelper.dispose();
			iabHelper = null;
		}
	}




	/**
	 * Walks the tree depth first, keeping only the children that StaleFileFilter accepts.
	 */
	private void cleanOldFiles(File cur) {
		if(!cur.isDirectory()) return;

		StaleFileFilter staleFileFilter = new StaleFileFilter(this);

		try{
			File[] children = cur.listFiles(staleFileFilter);

			if(children != null)
			{
				Date today = new Date(System.currentTimeMillis());

				int childrenLength = children.length;
				for(int i = 0 ; i < childrenLength ; i++)
				{
					// A null list() rules out unreadable directories and other non-files, so those
					// are skipped.
					if(children[i] != null && (children[i].isFile() || children[i].list() != null))
					{
						Date fileDate = new Date(children[i].lastModified());

						if(children[i].isDirectory()) {								
							if(children[i].list().length <= 0)
							{

								// getDate is the day of the month, so a file from the same day of
								// an earlier month is kept. For example, on the 15th a file
								// modified on the 15th last month gives 0 and stays, while one
								// modified on the 14th gives 1 and is deleted.
								int dayDiff = today.getDate() - fileDate.getDate();
								if(dayDiff !=0) // not modified on today's day of month
								{
									children[i].delete();
								}
							}
							else
							{
								// A non-empty directory is only descended into, not checked again
								// afterwards, so one emptied by this pass is removed on a later
								// launch.
								cleanOldFiles(children[i]);
							}
						}
						else
						{
							int dayDiff = today.getDate() - fileDate.getDate();
							if(dayDiff !=0) // not modified on today's day of month
							{
								FileUtils.deleteRecursive(children[i].getPath());
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// An exception ends the walk of this directory only; the parent call carries on with
			// its other children.
			e.printStackTrace();
		}

	}

	/**
	 * Copies a content uri into the import folder under the name the provider reports and returns
	 * the copy's path. It returns null for other schemes, when no stream opens, when no display
	 * name is found, or after a caught I/O error.
	 */
	private String copyContentToFile(Uri uri) throws IOException {
		String filePath = null;

		FileOutputStream output = null;
		File destFile = null;
		InputStream input = null;


		if (uri.getScheme().equals("content")) {

			try {
				String fileName = null;
				input = getContentResolver().openInputStream(uri);
				if (input == null) {
					return null;
				}
				Context context = getApplicationContext();
				Cursor c = context.getContentResolver().query(uri, null, null, null, null);

				if(c != null) {
					c.moveToFirst();

					final String displayName = OpenableColumns.DISPLAY_NAME;
					final int fileNameColumnIndex = c.getColumnIndex(displayName);

					if(fileNameColumnIndex >= 0) {
						fileName = c.getString(fileNameColumnIndex);

						if(c != null) {
							c.close();
						}
					} else {
						if(c != null) {
							c.close();
						}
					}
				}

				if(fileName != null) {
					File importedFileDir = new File(DioNotePlusApp.d);

					if(!importedFileDir.exists()) {
						importedFileDir.mkdirs();
					}
					// keep only the last path segment so the copy stays inside the import folder
					destFile = new File(importedFileDir, new File(fileName).getName());

					// If the file already exists this returns false, and FileOutputStream then
					// truncates it, so a copy with the same name overwrites the earlier one.
					destFile.createNewFile();

					output = new FileOutputStream(destFile);
					int len;

					byte[] buff = new byte[1024];
					// Copies in 1024-byte chunks until read reports end of stream.
					while ((len = input.read(buff)) > 0) {
						output.write(buff, 0, len);
					}
					output.close();
					// The path is set only after the whole copy is written and closed. A failed
					// copy returns null but may leave a partial file behind.
					filePath = destFile.getPath();
				}

				input.close();
			} catch (FileNotFoundException e) {

				if(output != null)
				{
					output.close();
				}
				if(input != null)
				{
					input.close();
				}

				e.printStackTrace();
			} catch (IOException e) {

				if(output != null)
				{
					output.close();
				}
				if(input != null)
				{
					input.close();
				}
				e.printStackTrace();
			}
		}

		return filePath;
	}

	private static final byte[] encodedBlob = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

}
