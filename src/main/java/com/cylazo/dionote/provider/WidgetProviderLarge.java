/*
 * Drives the large home-screen memo widget as a broadcast receiver that keeps one NotebookRecordDb
 * record per widget (notebook, memo, preview path, size "LARGE") and redraws the widget from that
 * record. onReceive switches on the intent action. Notebook selection, memo add, change and
 * delete, and notebook deletion rewrite records and rebuild views. Taps on the arrows step the
 * stored position through moveToMemo, while taps on the title, the add button and list items
 * launch an activity. buildMemoViews and buildEmptyViews build RemoteViews whose pending intents
 * broadcast these same actions back here, each carrying its widget id. Many branches read the
 * widget to act on from the app-wide DioNotePlusApp current widget id, so it must be set before
 * views are built.
 */
package com.cylazo.dionote.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.activity.NotebookSelectionBaseActivity;
import com.cylazo.dionote.util.DioNoteWidgetService;
import com.cylazo.dionote.util.Utils;

import java.util.ArrayList;

import unnamed.MemoRecordStore;
import unnamed.NotebookRecordDb;

public class WidgetProviderLarge extends AppWidgetProvider 
{
    /**
     * Widget-to-notebook records, fetched again in onReceive, onUpdate and onDeleted because each
     * entry point may run while it is unset.
     */
    private NotebookRecordDb widgetStore;
    /**
     * Memo and notebook data. Only onReceive fetches it, and only after super.onReceive, so an
     * onUpdate dispatched from there sees it unset unless an earlier call set it; buildMemoViews
     * checks it for null.
     */
    private MemoRecordStore noteRepository;
    /**
     * Scratch position for moveToMemo, which resets it to 0 on entry, so its value does not carry
     * from one step to the next.
     */
    private int currentIndex;
    /**
     * Title written on the views: taken from the selection extra or looked up by notebook id.
     * buildEmptyViews always prints it, buildMemoViews only when asked, and it stays "title" if
     * neither lookup ran.
     */
    private String notebookTitle = "title";
    /**
     * Set by buildMemoViews exactly when it returns null for a widget without a notebook, so
     * onUpdate can skip that widget.
     */
    private boolean viewEmpty = false;
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Framework dispatch runs first, so standard update and delete broadcasts reach onUpdate
        // and onDeleted before the app's own actions are checked below.
        super.onReceive(context, intent);
        
        final String action = intent.getAction();
        // "appWidgetId" is the key of AppWidgetManager.EXTRA_APPWIDGET_ID, and every pending
        // intent built here carries it, so a tap makes its widget current before any branch reads
        // the current id.
        int appWidgetId = intent.getIntExtra("appWidgetId", -1);
        if (appWidgetId != -1)
        {
            DioNotePlusApp.setCurrentWidgetId(appWidgetId);
        }        
        
        int selectedNotebookId = intent.getIntExtra("INTENT_SELECTED_NOTEBOOK_ID", -1);
        widgetStore = NotebookRecordDb.getInstance(context);
        noteRepository = MemoRecordStore.getInstance(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        if (action.equals("com.cylazo.dionote.open_notebook_l")) 
        {
            // After selecting a Notebook
            DioNotePlusApp.setCurrentWidgetId(intent.getIntExtra("INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER", -1));
            notebookTitle = intent.getStringExtra("INTENT_SELECTED_NOTEBOOK_TITLE");
            if (DioNotePlusApp.getCurrentWidgetId() != -1)
            {
                RemoteViews views = null;
                String notebookPath = noteRepository.getNotebookPreviewPath(selectedNotebookId);
                // The record always gets the chosen notebook and its first memo id; -1 means the
                // notebook has no memos, so the empty layout is shown instead of the memo list.
                int memoId = noteRepository.getFirstMemoId(selectedNotebookId);           
                if(memoId == -1) {
                	widgetStore.updateRecord(widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()),
    	                      			selectedNotebookId, memoId, notebookPath, "LARGE");
                    views = buildEmptyViews(context, DioNotePlusApp.getCurrentWidgetId());
                } else {
                	widgetStore.updateRecord(widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()),
                    		selectedNotebookId, memoId, notebookPath, "LARGE");                	
                    // true makes buildMemoViews print the title just read from the intent.
                    views = buildMemoViews(context, DioNotePlusApp.getCurrentWidgetId(),true);
                }            	
                appWidgetManager.updateAppWidget(DioNotePlusApp.getCurrentWidgetId(), views);
                // Makes the collection reload through DioNoteWidgetService, since the record now
                // points at another memo.
                appWidgetManager.notifyAppWidgetViewDataChanged(DioNotePlusApp.getCurrentWidgetId(), R.id.image_view);                
            }
        }
        else if (action.equals("com.cylazo.dionote.delete_memo")) 
        {
        	int memoId = intent.getIntExtra("INTENT_MEMO_ID_FROM_WIDGET", -1);
        	int[] appWidgetIds = widgetStore.getWidgetIdsByMemo(memoId);
            int deletedMemoIndex = intent.getIntExtra("INTENT_DELETED_MEMO_INDEX", -1);
            selectedNotebookId = intent.getIntExtra("INTENT_SELECTED_NOTEBOOK_ID", -1);
            ArrayList<Integer> memoIds = noteRepository.getMemoIds(selectedNotebookId, 6, true);
            // The title is only printed if the notebook turns out empty, where buildEmptyViews
            // uses it.
            notebookTitle = noteRepository.getNotebookCoverTitle(selectedNotebookId);
            
            
        	// Stops unless every extra is present and some widget shows the deleted memo.
        	if (memoId == -1 || selectedNotebookId == -1 || deletedMemoIndex == -1 || appWidgetIds == null) 
        	{
        	    return;
        	}
            if (memoIds != null && memoIds.size() != 0)
            {
            	for (int widgetId : appWidgetIds) 
                {
                	// The records table also holds widgets of other sizes, so only rows marked
                	// LARGE are redrawn by this provider.
                	if (widgetStore.getWidgetSize(widgetStore.getRowIdByWidget(widgetId)).equals("LARGE")) 
                	{
                	    // moveToMemo builds its views for the current widget id, so it must equal
                	    // widgetId first.
                	    DioNotePlusApp.setCurrentWidgetId(widgetId);
                	    // Direction comes from the deleted slot: while the list still reaches past
                	    // it, check false steps to index + 1, otherwise check true steps to index
                	    // - 1, and moveToMemo clamps either. Example: deleted index 2 with 5 ids
                	    // gives 3; with 2 ids it gives 1.
                	    if (memoIds.size() > deletedMemoIndex) 
                	    {
                	        moveToMemo(context, widgetId, false, appWidgetManager, deletedMemoIndex);
                	    } 
                	    else
                	    {
                	        moveToMemo(context, widgetId, true, appWidgetManager, deletedMemoIndex);
                	    } 
                	}
                }
            	memoIds.clear();            	
            } 
            else 
            {
                // No memos remain, so each large widget showing the memo switches to the empty
                // layout.
                for (int widgetId : appWidgetIds) 
                {
                	if (widgetStore.getWidgetSize(widgetStore.getRowIdByWidget(widgetId)).equals("LARGE"))
                	{
                		DioNotePlusApp.setCurrentWidgetId(widgetId);
                        RemoteViews views = buildEmptyViews(context, widgetId);
                        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.image_view);
                        appWidgetManager.updateAppWidget(widgetId, views);
                        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
                	}
                }
            }
        } 
        else if (action.equals("com.cylazo.dionote.add_or_change_memo"))
        {

        	selectedNotebookId = intent.getIntExtra("INTENT_SELECTED_NOTEBOOK_ID", -1);
        	// Every widget bound to this notebook is reset to the notebook's first memo, whatever
        	// position it showed before.
        	int[] appWidgetIds = widgetStore.getWidgetIdsByNotebook(selectedNotebookId);
            notebookTitle = noteRepository.getNotebookCoverTitle(selectedNotebookId);
        	if (selectedNotebookId == -1 || appWidgetIds == null)
        	{
        	    return;
        	}
        	
        	for (int widgetId : appWidgetIds)
            {
                if (widgetStore.getWidgetSize(widgetStore.getRowIdByWidget(widgetId)).equals("LARGE"))
                {
                	String notebookPath = noteRepository.getNotebookPreviewPath(selectedNotebookId);                	
					int position = widgetStore.getNotebookIdForWidget(widgetId);
					int memoId = noteRepository.getFirstMemoId(selectedNotebookId);
					currentIndex = position;
					DioNotePlusApp.setCurrentWidgetId(widgetId);
                	widgetStore.updateRecord(widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()),
            					selectedNotebookId, memoId, notebookPath, "LARGE");
                	RemoteViews views = null;
                    views = buildMemoViews(context, DioNotePlusApp.getCurrentWidgetId(),true);
                    appWidgetManager.updateAppWidget(DioNotePlusApp.getCurrentWidgetId(), views);                	
                    appWidgetManager.notifyAppWidgetViewDataChanged(DioNotePlusApp.getCurrentWidgetId(), R.id.image_view);
				} 
            }
        }
        else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) 
        {
            // super.onReceive has already passed this broadcast to onDeleted; here the row of the
            // current widget id is also removed, which was set above from the broadcast's
            // appWidgetId extra when present.
            if (DioNotePlusApp.getCurrentWidgetId() != -1)
            {
                widgetStore.deleteWidgetRecord(widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()));
            }
        } 
        else if (action.equals("com.cylazo.dionote.open_memo_l"))        
        {
            // Item taps come through the template from buildMemoViews, which carries appWidgetId,
            // so the current id names the tapped widget.
            int memoId = widgetStore.getMemoIdByWidget(DioNotePlusApp.getCurrentWidgetId());
            int notebookId = noteRepository.getNotebookId(memoId);
            int currentMemoId = noteRepository.getMemoIndex(memoId);
            ArrayList<Integer> memoList = noteRepository.getMemoIds(notebookId, 6, true);
            // indexOf takes an Object, so the int is boxed and searched by value, giving -1 when
            // it is absent.
            int memoIndex = memoList.indexOf(currentMemoId);
            Intent intentForMemoEdit = new Intent(context, MemoEditActivity.class);
            intentForMemoEdit.putExtra("INTENT_MEMO_ID_FROM_WIDGET", memoId);
            intentForMemoEdit.putExtra("INTENT_LIST_POSITION", memoIndex);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            intentForMemoEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentForMemoEdit);
        } 
        else if (action.equals("com.cylazo.dionote.click_next_button_l"))            
        {
            // Next passes check true, which lowers the stored index, and prev raises it;
            // buildMemoViews disables next at index 0 and prev at the last index to match.
            moveToMemo(context, DioNotePlusApp.getCurrentWidgetId(),true, appWidgetManager);
        } 
        else if (action.equals("com.cylazo.dionote.click_prev_button_l")) 
        {
            moveToMemo(context, DioNotePlusApp.getCurrentWidgetId(),false, appWidgetManager);
        } 
        else if (action.equals("com.cylazo.dionote.select_notebook_l"))
        {
            
            // A widget without a notebook may lack a row, so one is inserted before the selection
            // activity receives whatever notebook id the record holds.
            if (widgetStore.getNotebookIdByWidget(widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId())) == -1)                 
            {
                widgetStore.insertWidgetRecord(DioNotePlusApp.getCurrentWidgetId());
            }
            Intent intentForNotebookSelection = new Intent(context, NotebookSelectionBaseActivity.class);
            intentForNotebookSelection.putExtra("INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER", DioNotePlusApp.getCurrentWidgetId());
            intentForNotebookSelection.putExtra("startNoteBookSelection", true);
            intentForNotebookSelection.putExtra("INTENT_IS_LARGE_WIDGET", true);
            intentForNotebookSelection.putExtra("INTENT_SELECTED_NOTEBOOK_ID", widgetStore.getNotebookIdByWidget(widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId())));
            intentForNotebookSelection.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentForNotebookSelection);
        } 
        else if (action.equals("com.cylazo.dionote.set_empty_notebook_l"))
        {
        	appWidgetId = intent.getIntExtra("INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER", -1);
        	// Reads the selection extra rather than appWidgetId, and acts only while the widget
        	// still has no notebook.
        	if (appWidgetId != -1 && widgetStore.getNotebookIdByWidget(widgetStore.getRowIdByWidget(appWidgetId)) == -1)
        	{
        	    DioNotePlusApp.setCurrentWidgetId(appWidgetId);
                RemoteViews views = buildEmptyViews(context, appWidgetId);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.image_view);
                appWidgetManager.updateAppWidget(appWidgetId, views);
        	}
        } 
        else if (action.equals("com.cylazo.dionote.add_memo_l")) 
        {
            // The widget's current memo and notebook go to the editor together with the add flag.
            int memoId = widgetStore.getMemoIdByWidget(DioNotePlusApp.getCurrentWidgetId());
            int notebookId = widgetStore.getNotebookIdByWidget(widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()));
            Intent intentToMemoEdit = new Intent(context, MemoEditActivity.class);
            intentToMemoEdit.putExtra("INTENT_ADD_MEMO_FROM_WIDGET_FLAG", true);
            intentToMemoEdit.putExtra("INTENT_ADD_MEMO_FROM_WIDGET", memoId);
            intentToMemoEdit.putExtra("INTENT_SELECTED_NOTEBOOK_ID", notebookId);
            intentToMemoEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentToMemoEdit);
        }
        else if (action.equals("com.cylazo.dionote.delete_notebook")) 
        {
            context.getString(R.string.default_notebook_title);
            int notebookId = intent.getIntExtra("INTENT_DELETE_NOTEBOOK_ID", -1);
            // Each large widget on the deleted notebook is handed to
            // Utils.sendWidgetSelectNotebookEvent with the default notebook's id and title.
            int[] providerIDs = widgetStore.getWidgetIdsByNotebook(notebookId);
            
            for (int id : providerIDs) 
            {
                if (widgetStore.getWidgetSize(widgetStore.getRowIdByWidget(id)).equals("LARGE")) 
                {
                    int defaultId = NotebookRecordDb.getDefaultNotebookId(context);
                    Utils.sendWidgetSelectNotebookEvent(context, defaultId, noteRepository.getNotebookCoverTitle(defaultId), id, true);
                }
            }
        }  
        else if (appWidgetId != -1 && widgetStore.getNotebookIdByWidget(widgetStore.getRowIdByWidget(appWidgetId)) == -1)
        {
            DioNotePlusApp.setCurrentWidgetId(appWidgetId);
            RemoteViews views = buildEmptyViews(context, appWidgetId);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.image_view);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
    
    // Steps the widget one memo back (check == true) or forward, clamped to the notebook's memo range.
    private void moveToMemo(Context context, int appWidgetId, boolean check,
    		AppWidgetManager appWidgetManager, int memoToDelete) 
    {
		// Start is the widget's stored index, or the deleted memo's slot when memoToDelete is not
		// -1; check true subtracts one, false adds one.
		currentIndex = 0;
		int appWidgetIdPrimary = widgetStore.getRowIdByWidget(appWidgetId);
		int notebookId = widgetStore.getNotebookIdByWidget(appWidgetIdPrimary);
		int index = widgetStore.getNotebookIdForWidget(appWidgetId);
		if(memoToDelete != -1 )
		{
	    	index = memoToDelete;		
		}
		if (check)
		{
			currentIndex = --index;
		} 
		else
		{
			currentIndex = ++index;
		}		
		// Clamps to 0..memoCount-1. Example: 4 memos, index 3, check false gives 4, clamped to 3;
		// index 0, check true gives -1, clamped to 0. With no memos, a stepped value of 0 or more
		// becomes -1.
		int memoCount = noteRepository.countMemos(notebookId);
		if (currentIndex > memoCount - 1)
		{
			currentIndex = --memoCount;
		}
		else if(currentIndex < 0)
		{
			currentIndex = 0;
		}		
		// The position is turned into a memo id, stored with its preview path while notebook and
		// size stay the same.
		int memoIndex = noteRepository.findMemoByIndex(currentIndex, notebookId);
		String notebookPath = noteRepository.getMemoPreviewPath(memoIndex);			
		widgetStore.updateRecord(appWidgetIdPrimary, notebookId, memoIndex,
				      		notebookPath, "LARGE");
		// Views are built for the current widget id while the notify uses appWidgetId, so callers
		// keep the two equal; false leaves the layout's own title.
		appWidgetManager.updateAppWidget(DioNotePlusApp.getCurrentWidgetId(), buildMemoViews(context, DioNotePlusApp.getCurrentWidgetId(),false));
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.image_view);
    }

	/**
	 * Arrow-button form: without a deleted slot, moveToMemo starts from the stored index.
	 */
	private void moveToMemo(Context context, int appWidgetId, boolean check,
									   AppWidgetManager appWidgetManager) 
	{
		moveToMemo(context, appWidgetId, check, appWidgetManager, -1);
	}
    
    /**
     * Rebuilds each listed widget without a title. A widget with no notebook gets a record and the
     * selection activity instead, and its views are left unchanged.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
        widgetStore = NotebookRecordDb.getInstance(context);
        for (int appWidgetId : appWidgetIds)
        {
            viewEmpty = false;            
            RemoteViews views = buildMemoViews(context, appWidgetId,false);
            // viewEmpty is reset for each widget, so the skip applies only to the widget whose
            // build just returned null.
            if (viewEmpty && views == null)
            {
                continue;
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Passes each removed widget's id straight to deleteWidgetRecord.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        widgetStore = NotebookRecordDb.getInstance(context); 
        for (int appWidgetId : appWidgetIds) 
        {
            widgetStore.deleteWidgetRecord(appWidgetId);
        }
    }
    
    /**
     * Layout for a widget with an empty or missing notebook: the button and title reopen notebook
     * selection, and the add button starts a new memo.
     */
    private RemoteViews buildEmptyViews(Context context, int appWidgetId) 
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_empty_layout_large);
        Intent intent = new Intent("com.cylazo.dionote.select_notebook_l");
        intent.setClass(context, WidgetProviderLarge.class);
        intent.putExtra("appWidgetId", appWidgetId);
        // The request code is the widget id, so each widget keeps its own PendingIntent; with
        // FLAG_UPDATE_CURRENT a shared one would have its appWidgetId extra overwritten by the
        // last widget built.
        PendingIntent pendingSelectIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.empty_button, pendingSelectIntent);
        views.setOnClickPendingIntent(R.id.widget_title, pendingSelectIntent);
        String emptyText = context.getString(R.string.empty_widget_text);
        // The title goes in front of the localized text, e.g. "Work " followed by the
        // empty_widget_text string.
        emptyText = String.format("%s " + emptyText,notebookTitle);
        views.setTextViewText(R.id.widget_title,notebookTitle);
        views.setTextViewText(R.id.empty_text,emptyText);  
       
        Intent addSubIntent = new Intent("com.cylazo.dionote.add_memo_l");
        addSubIntent.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingAddSubIntent = PendingIntent.getBroadcast(context, appWidgetId, addSubIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.add_memo_widget, pendingAddSubIntent);	
        
        return views;
    }

    private RemoteViews buildMemoViews(Context context, int appWidgetId, boolean checkCurrentMemo) 
    {
        int appWidgetIdPrimary = widgetStore.getRowIdByWidget(appWidgetId);        
        int notebookId = widgetStore.getNotebookIdByWidget(appWidgetIdPrimary);
        // With no record or no notebook, this creates a record, opens notebook selection and
        // returns null with viewEmpty set, so callers that pass the result straight on pass null.
        if (notebookId == -1 || appWidgetIdPrimary == -1) 
        {
            widgetStore.insertWidgetRecord(appWidgetId);
            Intent intentForNotebookSelection = new Intent(context, NotebookSelectionBaseActivity.class);
            intentForNotebookSelection.putExtra("INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER", appWidgetId);
            intentForNotebookSelection.putExtra("startNoteBookSelection", true);
            intentForNotebookSelection.putExtra("INTENT_IS_LARGE_WIDGET", true);
            intentForNotebookSelection.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentForNotebookSelection);
            viewEmpty = true;
            return null;
        }        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_large);
        // Only the selection and add-or-change paths pass true, right after refreshing
        // notebookTitle.
        if(checkCurrentMemo == true) {
        	views.setTextViewText(R.id.widget_title, notebookTitle);
        }

        int index = widgetStore.getNotebookIdForWidget(appWidgetId);        
        if (noteRepository != null)
        {
        	ArrayList<Integer> memoIds = noteRepository.getMemoIds(notebookId,
    				6, true);
        	if (memoIds.size() != 0)
        	{
        		views.setViewVisibility(R.id.move_next_memo, View.VISIBLE);
                views.setViewVisibility(R.id.move_prev_memo, View.VISIBLE);
                views.setViewVisibility(R.id.move_next_memo_disabled, View.GONE);
                views.setViewVisibility(R.id.move_prev_memo_disabled, View.GONE);        		
        		// Both arrows start enabled. Prev is disabled at the last position or when no
        		// index is stored; next is disabled at index 0 or when at most one memo exists.
        		// Example: with 3 memos, index 2 disables prev, index 0 disables next, index 1
        		// leaves both. With no memos the layout's visibility stays.
        		if(index == -1 || index + 1 > memoIds.size() -1)
        		{
        			views.setViewVisibility(R.id.move_prev_memo, View.GONE);
        			views.setViewVisibility(R.id.move_prev_memo_disabled, View.VISIBLE);        			
        		}
        		
        		if(index == 0 || memoIds.size() <= 1)
        		{
        			views.setViewVisibility(R.id.move_next_memo, View.GONE);
                	views.setViewVisibility(R.id.move_next_memo_disabled, View.VISIBLE);
        		}
        		memoIds.clear();
        	}
        }                
        Intent serviceIntent = new Intent(context, DioNoteWidgetService.class);
        serviceIntent.putExtra("appWidgetId", appWidgetId);
        serviceIntent.putExtra("INTENT_IS_LARGE_WIDGET", true);
        // A per-widget data URI keeps these intents unequal under Intent.filterEquals, so each
        // widget gets its own collection factory instead of sharing one.
        serviceIntent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), null));
        views.setRemoteAdapter(R.id.image_view, serviceIntent);
        // empty_layout is shown while the adapter returns no items.
        views.setEmptyView(R.id.image_view, R.id.empty_layout);
        Intent widgetItemIntent = new Intent("com.cylazo.dionote.open_memo_l");
        widgetItemIntent.setClass(context, WidgetProviderLarge.class);
        widgetItemIntent.putExtra("appWidgetId", appWidgetId);
        PendingIntent widgetItemPendingIntent = PendingIntent.getBroadcast(context,
        		appWidgetId, widgetItemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Item clicks fill in this template and broadcast open_memo_l to this class.
        views.setPendingIntentTemplate(R.id.image_view, widgetItemPendingIntent);

        Intent nextIntent = new Intent("com.cylazo.dionote.click_next_button_l");
        nextIntent.putExtra("appWidgetId", appWidgetId);
        // These pending intents all use the widget id as request code but differ by action, so
        // they stay separate.
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.move_next_memo, pendingNextIntent);
        
        Intent mPrevitent = new Intent("com.cylazo.dionote.click_prev_button_l");
        mPrevitent.putExtra("appWidgetId", appWidgetId);
        PendingIntent mPrevPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, mPrevitent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.move_prev_memo, mPrevPendingIntent);
        
        Intent intentNotebook = new Intent("com.cylazo.dionote.select_notebook_l");
        intentNotebook.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntentNotebook = PendingIntent.getBroadcast(context, appWidgetId, intentNotebook, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.empty_button, pendingIntentNotebook);
        views.setOnClickPendingIntent(R.id.widget_title, pendingIntentNotebook);
        
        Intent addSubIntent = new Intent("com.cylazo.dionote.add_memo_l");
        addSubIntent.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingAddSubIntent = PendingIntent.getBroadcast(context, appWidgetId, addSubIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.add_memo_widget, pendingAddSubIntent);      
        return views;
    }
}
