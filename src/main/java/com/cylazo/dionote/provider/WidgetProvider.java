/*
 * Drives a home-screen note widget by turning broadcasts into updates of two stores and rebuilding
 * RemoteViews for the affected widgets. onReceive first lets AppWidgetProvider dispatch standard
 * widget broadcasts to onUpdate and onDeleted. It then records the widget id in DioNotePlusApp and
 * branches on the action string. Most branches look up the widget's row in NotebookRecordDb,
 * rewrite it with updateRecord, and render either the empty layout or the list layout whose
 * image_view is fed by DioNoteWidgetService. The notebookTitle and memoPosition fields carry state
 * from a branch into the view builders, and moveMemo renders for the app-wide current widget id,
 * so callers set that id first.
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

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Fetched from its singleton at the start of onReceive, onUpdate and onDeleted, because the
	 * callbacks reached through super.onReceive run before onReceive assigns it.
	 */
	private NotebookRecordDb widgetStore;
	/**
	 * Assigned only in onReceive after super.onReceive returns, so buildWidgetViews checks it for
	 * null before using it.
	 */
	private MemoRecordStore memoStore;
	/**
	 * Written into the title views by buildEmptyViews, and by buildWidgetViews when its flag is
	 * true; each branch that renders sets it first, otherwise the default is shown.
	 */
	private String notebookTitle = "title";
	/**
	 * Holds the list position chosen by add_or_change_memo or computed and clamped by moveMemo.
	 */
	private int memoPosition;
	/**
	 * Set by buildWidgetViews when it opens notebook selection instead of building views; onUpdate
	 * resets it for each widget.
	 */
	private boolean updateSkipped = false;

	public WidgetProvider() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Standard update and delete broadcasts reach onUpdate and onDeleted here, before the
		// store fields below are assigned.
		super.onReceive(context, intent);
		final String action = intent.getAction();
		int widgetId;
		// Every click intent built in this class carries this extra, so a tap makes that widget
		// the current one; -1 means the extra is absent and the previous current id is kept.
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		if (widgetId != -1) {
			DioNotePlusApp.setCurrentWidgetId(widgetId);
		}

		// Same key that several branches read again, so in add_or_change_memo this equals
		// currentNotebookId.
		int notebookId = intent.getIntExtra("INTENT_SELECTED_NOTEBOOK_ID", -1);
		widgetStore = NotebookRecordDb.getInstance(context);
		memoStore = MemoRecordStore.getInstance(context);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		if (action.equals("com.cylazo.dionote.open_notebook")) {
			// Replaces the current id even with -1, and -1 then skips the whole update below.
			DioNotePlusApp
					.setCurrentWidgetId(intent
							.getIntExtra(
									"INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER",
									-1));

			notebookTitle = intent
					.getStringExtra("INTENT_SELECTED_NOTEBOOK_TITLE");
			if (DioNotePlusApp.getCurrentWidgetId() != -1) {
				String path = memoStore.getNotebookPreviewPath(notebookId);
				int firstMemo = memoStore.getFirstMemoId(notebookId);

				RemoteViews views = null;
				// -1 from getFirstMemoId means the notebook has no memo; the record is still
				// pointed at the notebook, but the empty layout is shown.
				if (firstMemo == -1) {
					widgetStore.updateRecord(
							widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()),
							notebookId, firstMemo, path,
							"MIDDLE");

					views = buildEmptyViews(context, DioNotePlusApp.getCurrentWidgetId());
				} else {
					widgetStore.updateRecord(
							widgetStore.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()),
							notebookId, firstMemo, path,
							"MIDDLE");
					// Flag true writes the notebookTitle just taken from the intent.
					views = buildWidgetViews(context, DioNotePlusApp.getCurrentWidgetId(), true);
				}
				appWidgetManager.updateAppWidget(DioNotePlusApp.getCurrentWidgetId(), views);
				// Makes the remote adapter's list reload, so image_view shows the new notebook's
				// items.
				appWidgetManager.notifyAppWidgetViewDataChanged(
						DioNotePlusApp.getCurrentWidgetId(),
						R.id.image_view);
			}
		} else if (action.equals("com.cylazo.dionote.delete_memo")) {
			int memoId = intent
					.getIntExtra(
							"INTENT_MEMO_ID_FROM_WIDGET",
							-1);

			// Only widgets whose record holds the deleted memo are refreshed.
			int[] widgetIds = widgetStore.getWidgetIdsByMemo(memoId);

			int memoDeletedIndex = intent.getIntExtra(
					"INTENT_DELETED_MEMO_INDEX",
					-1);
			int currentNotebookId = intent
					.getIntExtra(
							"INTENT_SELECTED_NOTEBOOK_ID",
							-1);

			ArrayList<Long> mMemoList = memoStore.getMemoIds(
					currentNotebookId,
					1,
					true);

			notebookTitle = memoStore.getNotebookCoverTitle(currentNotebookId);

			// Any missing extra, or no widget showing the memo, leaves every widget untouched.
			if (memoId == -1
					|| currentNotebookId == -1
					|| memoDeletedIndex == -1
					|| widgetIds == null) {
			} else if (mMemoList != null && mMemoList.size() != 0) {
				for (int widgetIndex : widgetIds) {
					String widgetSize = widgetStore
							.getWidgetSize(widgetStore
									.getRowIdByWidget(widgetIndex));
					if (widgetSize.equals("MIDDLE")) {

						DioNotePlusApp.setCurrentWidgetId(widgetIndex);

						// While the deleted index is still inside the new list, moveMemo steps to
						// index + 1, otherwise to index - 1, both clamped: with 3 memos left and
						// deleted index 3, it steps to 2.
						if (mMemoList.size() > memoDeletedIndex) {
							moveMemo(context, widgetIndex, false,
									appWidgetManager, memoDeletedIndex);
						} else {
							moveMemo(context, widgetIndex, true,
									appWidgetManager, memoDeletedIndex);
						}
					}
				}
				mMemoList.clear();
			} else {

				// No memos remain, so each middle widget falls back to the empty layout.
				for (int widgetIndex : widgetIds) {
					String widgetSize = widgetStore
							.getWidgetSize(widgetStore
									.getRowIdByWidget(widgetIndex));
					if (widgetSize.equals("MIDDLE")) {
						DioNotePlusApp.setCurrentWidgetId(widgetIndex);
						RemoteViews emptyViews = buildEmptyViews(context,
								widgetIndex);
						appWidgetManager.notifyAppWidgetViewDataChanged(
								widgetIndex,
								R.id.image_view);
						appWidgetManager.updateAppWidget(widgetIndex,
								emptyViews);
						appWidgetManager.partiallyUpdateAppWidget(widgetIndex,
								emptyViews);

					}
				}
			}
		} else if (action.equals("com.cylazo.dionote.add_or_change_memo")) {
			int currentNotebookId = intent
					.getIntExtra(
							"INTENT_SELECTED_NOTEBOOK_ID",
							-1);
			int[] widgetIds = widgetStore
					.getWidgetIdsByNotebook(currentNotebookId);

			notebookTitle = memoStore.getNotebookCoverTitle(currentNotebookId);

			if (currentNotebookId == -1
					|| widgetIds == null) {
			} else {
				for (int widgetIndex : widgetIds) {
					String widgetSize = widgetStore
							.getWidgetSize(widgetStore
									.getRowIdByWidget(widgetIndex));

					if (widgetSize.equals("MIDDLE")) {
						String path = memoStore
								.getNotebookPreviewPath(currentNotebookId);
						// This value is what moveMemo and buildWidgetViews read as the widget's
						// list position.
						int position = widgetStore
								.getNotebookIdForWidget(widgetIndex);
						// notebookId comes from the same extra as currentNotebookId, so this is
						// the first memo of the changed notebook.
						int memoId = memoStore
								.getFirstMemoId(notebookId);
						memoPosition = position;
						DioNotePlusApp.setCurrentWidgetId(widgetIndex);
						widgetStore.updateRecord(
								widgetStore
										.getRowIdByWidget(DioNotePlusApp
												.getCurrentWidgetId()),
								notebookId,
								memoId,
								path,
								"MIDDLE");

						RemoteViews views = buildWidgetViews(context,
								DioNotePlusApp
										.getCurrentWidgetId(), true);
						appWidgetManager.updateAppWidget(
								DioNotePlusApp.getCurrentWidgetId(),
								views);

						appWidgetManager.notifyAppWidgetViewDataChanged(
								DioNotePlusApp
										.getCurrentWidgetId(),
								R.id.image_view);
					}
				}
			}
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// Uses whichever id is current, which the extra read at the top replaces when the
			// broadcast carries one.
			if (DioNotePlusApp.getCurrentWidgetId() != -1) {
				widgetStore.deleteWidgetRecord(
						widgetStore.getRowIdByWidget(DioNotePlusApp
								.getCurrentWidgetId()));
			}
		} else if (action.equals("com.cylazo.dionote.open_memo")) {
			ArrayList<Long> mMemoList = memoStore.getMemoIds(notebookId, 6, true);

			int memoId = widgetStore.getMemoIdByWidget(DioNotePlusApp.getCurrentWidgetId());

			// ArrayList.indexOf yields -1 when the value is not in the list, and that -1 is passed
			// on as the list position.
			int memoIndex = mMemoList.indexOf(memoStore.getMemoIndex(memoId));
			Intent startMemoEdit = new Intent(context,
					MemoEditActivity.class);
			startMemoEdit.putExtra(
					"INTENT_MEMO_ID_FROM_WIDGET",
					memoId);
			// NEW_TASK is required to start an activity from a receiver's context.
			startMemoEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startMemoEdit.putExtra("INTENT_LIST_POSITION",
					memoIndex);
			context.startActivity(startMemoEdit);

		} else if (action.equals("com.cylazo.dionote.click_next_button")) {
			// Current id was set from the click intent's extra at the top; next lowers the
			// position by one.
			moveMemo(context, DioNotePlusApp.getCurrentWidgetId(), true,
					appWidgetManager);
		} else if (action.equals("com.cylazo.dionote.click_prev_button")) {
			moveMemo(context, DioNotePlusApp.getCurrentWidgetId(), false,
					appWidgetManager);
		} else if (action.equals("com.cylazo.dionote.select_notebook")) {

			// A widget without a notebook gets a record inserted before the selection screen
			// opens.
			if (widgetStore.getNotebookIdByWidget(widgetStore
					.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId())) == -1) {
				widgetStore.insertWidgetRecord(DioNotePlusApp.getCurrentWidgetId());
			}

			Intent intent1 = new Intent(context,
					NotebookSelectionBaseActivity.class);
			intent1.putExtra(
					"INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER",
					DioNotePlusApp.getCurrentWidgetId());
			intent1.putExtra(
					"startNoteBookSelection",
					true);
			intent1.putExtra(
					"INTENT_IS_LARGE_WIDGET",
					false);

			intent1.putExtra(
					"INTENT_SELECTED_NOTEBOOK_ID",
					widgetStore.getNotebookIdByWidget(widgetStore
							.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId())));

			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent1);
		} else if (action.equals("com.cylazo.dionote.set_empty_notebook")) {
			// Uses a separate extra; the empty layout is drawn only when the widget's record has
			// no notebook.
			widgetId = intent
					.getIntExtra(
							"INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER",
							-1);
			if (widgetId != -1
					&& widgetStore.getNotebookIdByWidget(widgetStore
							.getRowIdByWidget(widgetId)) == -1) {
				DioNotePlusApp.setCurrentWidgetId(widgetId);
				RemoteViews emptyViews = buildEmptyViews(context, widgetId);

				appWidgetManager.notifyAppWidgetViewDataChanged(
						widgetId,
						R.id.image_view);
				appWidgetManager.updateAppWidget(widgetId, emptyViews);
			}
		} else if (action.equals("com.cylazo.dionote.add_memo")) {
			int memoId = widgetStore.getMemoIdByWidget(DioNotePlusApp.getCurrentWidgetId());
			int widgetNotebookId = widgetStore
					.getNotebookIdByWidget(widgetStore.getRowIdByWidget(DioNotePlusApp
							.getCurrentWidgetId()));

			Intent startMemoEdit = new Intent(context,
					MemoEditActivity.class);
			startMemoEdit.putExtra("INTENT_ADD_MEMO_FROM_WIDGET_FLAG",
					true);
			startMemoEdit.putExtra("INTENT_ADD_MEMO_FROM_WIDGET",
					memoId);
			startMemoEdit.putExtra("INTENT_SELECTED_NOTEBOOK_ID",
					widgetNotebookId);

			startMemoEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startMemoEdit);
		} else if (action.equals("com.cylazo.dionote.delete_notebook")) {
			int deleteNotebookId = intent.getIntExtra(
					"INTENT_DELETE_NOTEBOOK_ID", -1);

			// Return value is not used.
			context.getString(R.string.default_notebook_title);

			int[] widgetIds = widgetStore
					.getWidgetIdsByNotebook(deleteNotebookId);
			for (int widget : widgetIds) {
				String widgetSize = widgetStore
						.getWidgetSize(widgetStore
								.getRowIdByWidget(widget));

				// Each middle widget showing the deleted notebook is switched to the default
				// notebook and announced through Utils.
				if (widgetSize.equals("MIDDLE")) {
					int notebookIndex = NotebookRecordDb
							.getDefaultNotebookId(context);
					Utils.sendWidgetSelectNotebookEvent(
							context,
							notebookIndex,
							memoStore.getNotebookCoverTitle(notebookIndex),
							widget,
							false);

					// Keeps the widget's memo id and passes null for path and size.
					widgetStore.updateRecord(
							widgetStore.getRowIdByWidget(widget),
							notebookIndex,
							widgetStore.getMemoIdByWidget(widget),
							null,
							null);
				}
			}
		} else if (widgetId != -1
				&& widgetStore.getNotebookIdByWidget(widgetStore
						.getRowIdByWidget(widgetId)) == -1) {
			// Reached for any other action, including standard broadcasts already handled by
			// super; a widget whose record has no notebook gets the empty layout.
			DioNotePlusApp.setCurrentWidgetId(widgetId);
			RemoteViews emptyViews = buildEmptyViews(context, widgetId);

			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,
					R.id.image_view);
			appWidgetManager.updateAppWidget(widgetId,
					emptyViews);
		}
	}

	/**
	 * Moves the widget one memo along and saves the result, reading the position from the record
	 * unless memoIndexInList is not -1. It renders for the current widget id, so widgetIndex must
	 * equal it; callers set it first.
	 */
	private void moveMemo(Context context, int widgetIndex, boolean nextflag,
			AppWidgetManager appWidgetManager, int memoIndexInList) {
		memoPosition = 0;
		int rowId = widgetStore
				.getRowIdByWidget(widgetIndex);
		int notebookIndex = widgetStore
				.getNotebookIdByWidget(rowId);
		// getNotebookIdForWidget is treated here as the widget's current list position.
		int result = widgetStore.getNotebookIdForWidget(widgetIndex);
		if (memoIndexInList != -1) {
			result = memoIndexInList;
		}
		// "next" steps to the lower list index, "prev" to the higher one
		if (nextflag == true) {
			memoPosition = result - 1;
		} else {
			memoPosition = result + 1;
		}

		int count = memoStore.countMemos(notebookIndex);

		// Clamps to [0, count - 1]: with 4 memos, prev from 3 gives 4 and is clamped to 3, and
		// next from 0 gives -1 and is clamped to 0. With 0 memos, prev from 0 gives 1, which
		// becomes -1.
		if ((memoPosition) > (count - 1)) {
			memoPosition = count - 1;
		} else if (memoPosition < 0) {
			memoPosition = 0;
		}

		// Converts the clamped position into a memo id, whose preview path is stored with it.
		int index = memoStore.findMemoByIndex(
				memoPosition,
				notebookIndex);

		String path = memoStore.getMemoPreviewPath(index);

		widgetStore.updateRecord(
				rowId,
				notebookIndex,
				index,
				path,
				"MIDDLE");

		// Flag false leaves the title text as already set in the widget.
		RemoteViews views = buildWidgetViews(context, DioNotePlusApp.getCurrentWidgetId(), false);

		appWidgetManager.updateAppWidget(DioNotePlusApp.getCurrentWidgetId(), views);
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetIndex,
				R.id.image_view);
	}

	/**
	 * -1 means no override, so the stored position is used.
	 */
	private void moveMemo(Context context, int widgetIndex, boolean nextflag,
			AppWidgetManager appWidgetManager) {
		moveMemo(context, widgetIndex, nextflag, appWidgetManager,
				-1);

	}

	/**
	 * Each widget either gets its list views or, if it has no notebook yet, triggers the notebook
	 * selection screen.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		widgetStore = NotebookRecordDb.getInstance(context);
		for (int appWidgetId : appWidgetIds) {
			updateSkipped = false;
			RemoteViews rv = buildWidgetViews(context, appWidgetId, false);
			// The no-notebook path both sets updateSkipped and returns null, so only widgets with
			// built views are updated.
			if (!updateSkipped || rv != null) {
				appWidgetManager.updateAppWidget(appWidgetId, rv);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		widgetStore = NotebookRecordDb.getInstance(context);

		for (int appWidgetId : appWidgetIds) {
			// Passes the app widget id straight to deleteWidgetRecord, unlike the delete branch in
			// onReceive, which passes a row id.
			widgetStore.deleteWidgetRecord(appWidgetId);
		}
	}

	/**
	 * Builds the layout for a widget with no memos, where both the title and the empty button open
	 * notebook selection.
	 */
	private RemoteViews buildEmptyViews(Context context, int appWidgetId) {
		RemoteViews views = new RemoteViews(
				context.getPackageName(),
				R.layout.widget_empty_layout);

		Intent intent = new Intent("com.cylazo.dionote.select_notebook");
		intent.setClass(context, WidgetProvider.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as request code gives each widget its own PendingIntent; with
		// FLAG_UPDATE_CURRENT a shared one would have its extras overwritten by the last widget
		// built.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(
				context,
				appWidgetId,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		views.setOnClickPendingIntent(R.id.empty_button, mPendingIntent);
		views.setOnClickPendingIntent(R.id.widget_title, mPendingIntent);

		String orig_str = context.getString(R.string.empty_widget_text);
		// Prefixes the notebook title to the resource text, e.g. the title followed by a space and
		// the empty message.
		String addvalue = String.format("%s " + orig_str, notebookTitle);
		views.setTextViewText(R.id.widget_title, notebookTitle);

		views.setTextViewText(R.id.empty_text, addvalue);

		Intent addMemoClickIntent = new Intent("com.cylazo.dionote.add_memo");
		addMemoClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);

		PendingIntent addMemoClickPending = PendingIntent.getBroadcast(
				context,
				appWidgetId,
				addMemoClickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.add_memo_widget, addMemoClickPending);

		return views;
	}

	/**
	 * Returns null and opens notebook selection when the widget has no usable record; otherwise it
	 * builds the list layout with navigation, an adapter and click intents. flag controls whether
	 * notebookTitle is written.
	 */
	private RemoteViews buildWidgetViews(Context context, int appWidgetId,
			boolean flag) {
		RemoteViews rv = null;
		// Despite its name, this holds the widget's row id, and -1 means no row.
		int notebookId = widgetStore
				.getRowIdByWidget(appWidgetId);

		int notebookIndex = widgetStore
				.getNotebookIdByWidget(notebookId);
		if (notebookIndex == -1
				|| notebookId == -1) {
			widgetStore.insertWidgetRecord(appWidgetId);
			Intent i1 = new Intent(context,
					NotebookSelectionBaseActivity.class);
			i1.putExtra(
					"INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER",
					appWidgetId);
			i1.putExtra(
					"startNoteBookSelection",
					true);
			i1.putExtra(
					"INTENT_IS_LARGE_WIDGET",
					false);
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i1);
			updateSkipped = true;
		} else {
			rv = new RemoteViews(
					context.getPackageName(),
					R.layout.widget_layout);
			if (flag == true) {
				rv.setTextViewText(R.id.widget_title, notebookTitle);

			}

			// The same value moveMemo treats as the list position.
			int memoId = widgetStore.getNotebookIdForWidget(appWidgetId);

			if (memoStore != null) {
				ArrayList<Long> memoList = memoStore.getMemoIds(
						notebookIndex,
						6,
						true);

				if (memoList.size() != 0) {
					// Both buttons are enabled first, and the checks below swap in the disabled
					// images at the list ends.
					rv.setViewVisibility(R.id.move_next_memo, View.VISIBLE);
					rv.setViewVisibility(R.id.move_prev_memo, View.VISIBLE);
					rv.setViewVisibility(R.id.move_next_memo_disabled,
							View.GONE);
					rv.setViewVisibility(R.id.move_prev_memo_disabled,
							View.GONE);

					// Prev is disabled at the last index or when no position is set: with 6 ids,
					// position 5 gives 6 > 5.
					if (memoId == -1 || memoId + 1 > memoList.size() - 1) {
						rv.setViewVisibility(R.id.move_prev_memo, View.GONE);
						rv.setViewVisibility(R.id.move_prev_memo_disabled,
								View.VISIBLE);
					}
					// Next is disabled at index 0 or when there is at most one memo.
					if (memoId == 0 || memoList.size() <= 1) {
						rv.setViewVisibility(R.id.move_next_memo, View.GONE);
						rv.setViewVisibility(R.id.move_next_memo_disabled,
								View.VISIBLE);
					}

					memoList.clear();
				}
			}
			Intent svcIntent = new Intent(context,
					DioNoteWidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			svcIntent.putExtra(
					"INTENT_IS_LARGE_WIDGET",
					false);
			// A per-widget data URI makes the service intents differ under Intent.filterEquals,
			// which ignores extras, so each widget gets its own list.
			svcIntent.setData(Uri.fromParts("content",
					String.valueOf(appWidgetId),
					null));

			rv.setRemoteAdapter(R.id.image_view, svcIntent);
			// empty_layout shows while the adapter reports no items.
			rv.setEmptyView(R.id.image_view, R.id.empty_layout);

			// Item clicks merge into this open_memo template, which carries the widget id and
			// notebook id that onReceive reads at its top.
			Intent clickIntentTemplate = new Intent("com.cylazo.dionote.open_memo");
			clickIntentTemplate.setClass(context,
					WidgetProvider.class);
			clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			clickIntentTemplate.putExtra("INTENT_SELECTED_NOTEBOOK_ID",
					notebookIndex);
			PendingIntent clickPendingIntentTemplate = PendingIntent
					.getBroadcast(
							context,
							appWidgetId,
							clickIntentTemplate,
							PendingIntent.FLAG_UPDATE_CURRENT);

			rv.setPendingIntentTemplate(R.id.image_view,
					clickPendingIntentTemplate);

			// Each button intent carries the widget id, so onReceive knows which widget was
			// tapped.
			Intent nextClickIntent = new Intent("com.cylazo.dionote.click_next_button");
			nextClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);

			PendingIntent nextClickPendingIntent = PendingIntent.getBroadcast(
					context,
					appWidgetId,
					nextClickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.move_next_memo,
					nextClickPendingIntent);

			Intent prevClickIntent = new Intent("com.cylazo.dionote.click_prev_button");
			prevClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);

			PendingIntent prevClickPendingIntent = PendingIntent.getBroadcast(
					context,
					appWidgetId,
					prevClickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.move_prev_memo,
					prevClickPendingIntent);

			// Title and empty button both open notebook selection.
			Intent changeNotebookClickIntent = new Intent(
					"com.cylazo.dionote.select_notebook");
			changeNotebookClickIntent.putExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			PendingIntent changeNotebookClickPending = PendingIntent
					.getBroadcast(
							context,
							appWidgetId,
							changeNotebookClickIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			rv.setOnClickPendingIntent(R.id.empty_button,
					changeNotebookClickPending);

			rv.setOnClickPendingIntent(R.id.widget_title,
					changeNotebookClickPending);

			Intent addMemoClickIntent = new Intent("com.cylazo.dionote.add_memo");
			addMemoClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);

			PendingIntent addMemoClickPending = PendingIntent.getBroadcast(
					context,
					appWidgetId,
					addMemoClickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.add_memo_widget,
					addMemoClickPending);
		}
		return rv;
	}
}
