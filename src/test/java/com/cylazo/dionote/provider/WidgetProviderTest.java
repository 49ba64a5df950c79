/*
 * Robolectric tests of the home-screen memo widgets. Each test adds a notebook and memos to
 * freshly reset stores, writes PNG previews for the memos, and binds widgets through bind, which
 * stands in for the launcher and the user's notebook choice. The widget views from the shadow
 * AppWidgetManager and the page count from DioNoteWidgetService's factory are then checked after
 * paging, drawing a full-width image and deleting memos. The main looper is idled after each step
 * whose effects are posted to it.
 */
package com.cylazo.dionote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookSelectionBaseActivity;
import com.cylazo.dionote.util.DioNoteWidgetService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DioNoteRecordStoreHolder;
import unnamed.MemoRecordStore;
import unnamed.NotebookRecordDb;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshStores() {
		// Each store keeps a static instance within the test process; clearing it makes the next
		// getInstance build a new store, so an earlier test's notebooks and memos do not carry
		// over.
		for (Class<?> store : new Class<?>[] { DioNoteRecordStoreHolder.class, MemoRecordStore.class, NotebookRecordDb.class })
			ReflectionHelpers.setStaticField(store, "instance", null);
	}

	private void preview(String path, int height) throws Exception {
		preview(path, 100, height);
	}

	/**
	 * Writes a blank PNG of the given pixel size to the path after making its folders; the
	 * one-size overload keeps the width at 100.
	 */
	private void preview(String path, int width, int height) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Starts DioNoteWidgetService and gets the view factory for one widget, named by
	 * EXTRA_APPWIDGET_ID; pages counts that factory's views.
	 */
	private RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
		Intent service = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.setupService(DioNoteWidgetService.class).onGetViewFactory(service);
	}

	private int pages(int widgetId) {
		return factory(widgetId).getCount();
	}

	/** Binds a widget as a launcher does; the user picks the first notebook in the choice it opens. */
	private int bind(Class<? extends AppWidgetProvider> provider, int layout) {
		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
		// Creating the widget makes the app start a notebook choice. Its intent is run here as
		// NotebookSelectionBaseActivity, the dialog's first item is clicked, and the looper is
		// idled so work posted by the choice runs before the id is returned.
		Robolectric.buildActivity(NotebookSelectionBaseActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		return widget;
	}

	@Test
	public void widgetShowsTheChosenNotebooksMemoAndPagesToTheNext() throws Exception {
		int notebook = DioNoteRecordStoreHolder.getInstance(app).insertNotebook(0, 1, 1, "Trip", 0);
		MemoRecordStore memos = MemoRecordStore.getInstance(app);
		// The first memo's preview is 100 by 100 pixels and the second's is 100 by 300; the page
		// counts below follow them, giving 1 and then 2.
		preview(memos.getMemoPreviewPath(memos.insertMemo(notebook, "DioNote_Memo_0", 1, 1, 0, 1)), 100);
		int second = memos.insertMemo(notebook, "DioNote_Memo_1", 2, 2, 0, 1);
		preview(memos.getMemoPreviewPath(second), 300);

		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widget = bind(WidgetProvider.class, R.layout.widget_empty_layout);

		View view = shadowOf(manager).getViewFor(widget);
		assertEquals("Trip", ((TextView) view.findViewById(R.id.widget_title)).getText().toString());
		assertEquals(1, pages(widget));
		// The widget starts on the first memo, and its move_prev_memo button moves it to the
		// second; idling lets that change reach the record store.
		view.findViewById(R.id.move_prev_memo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second, NotebookRecordDb.getInstance(app).getMemoIdByWidget(widget));
		assertEquals(2, pages(widget));
	}

	/** A memo image already as wide as the small widget (144 dp) is shown as it is. */
	@Test
	public void aMemoImageOfTheWidgetsOwnWidthIsShown() throws Exception {
		int notebook = DioNoteRecordStoreHolder.getInstance(app).insertNotebook(0, 1, 1, "Trip", 0);
		MemoRecordStore memos = MemoRecordStore.getInstance(app);
		// The preview is sized in pixels to 144 by 100 dp at the rounded density; at density 2,
		// for example, it is 288 by 200.
		int density = Math.round(app.getResources().getDisplayMetrics().density);
		preview(memos.getMemoPreviewPath(memos.insertMemo(notebook, "DioNote_Memo_0", 1, 1, 0, 1)), 144 * density, 100 * density);
		RemoteViewsService.RemoteViewsFactory pages = factory(bind(WidgetProvider.class, R.layout.widget_empty_layout));
		// Inflates the first page's remote views and checks that the bitmap its image view holds
		// has not been recycled.
		ImageView page = pages.getViewAt(0).apply(app, null).findViewById(R.id.widget_image_view);
		assertFalse(((BitmapDrawable) page.getDrawable()).getBitmap().isRecycled());
	}

	/** The app's delete of a memo moves each widget that shows it to the memo after it, and the last one's delete to the empty notebook. */
	@Test
	public void widgetsFollowAMemoDeletedInTheApp() throws Exception {
		int notebook = DioNoteRecordStoreHolder.getInstance(app).insertNotebook(0, 1, 1, "Trip", 0);
		MemoRecordStore memos = MemoRecordStore.getInstance(app);
		int first = memos.insertMemo(notebook, "DioNote_Memo_0", 1, 1, 0, 1);
		int second = memos.insertMemo(notebook, "DioNote_Memo_1", 2, 2, 0, 1);
		int[] widgets = { bind(WidgetProvider.class, R.layout.widget_empty_layout), bind(WidgetProviderLarge.class, R.layout.widget_empty_layout_large) };

		// Deleting the memo both widgets show moves each of them to the second memo once the
		// looper runs.
		memos.deleteMemo(first, true);
		shadowOf(Looper.getMainLooper()).idle();
		for (int widget : widgets)
			assertEquals(second, NotebookRecordDb.getInstance(app).getMemoIdByWidget(widget));

		// With no memos left, each widget shows the empty text naming the notebook.
		memos.deleteMemo(second, true);
		shadowOf(Looper.getMainLooper()).idle();
		for (int widget : widgets) {
			View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
			assertEquals("Trip has no memos yet. Tap to add one.", ((TextView) view.findViewById(R.id.empty_text)).getText().toString());
		}
	}
}
