/*
 * Feeds a home-screen list widget with slices of one memo image. The image for the current widget
 * id is scaled to a fixed width and cut into page-high slices, and each slice becomes one list
 * row. The slices and their count live in pageBitmaps and pageCount. loadPages rebuilds them at
 * construction and on each onDataSetChanged, and releasePages recycles them, including on
 * onDestroy.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;

public final class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    private NotebookRecordDb notebookDb = null;
    private MemoRecordStore memoStore = null;
    private Bitmap[] pageBitmaps = null;
    private Context context = null;
    private Intent intent = null;
    private int pageCount = 0;
    /**
     * Set from the INTENT_IS_LARGE_WIDGET extra; it picks the 288 by 288 dp page over the 144 by
     * 216 dp one.
     */
    private boolean isLargeWidget = false;

    public WidgetListFactory(Context context, Intent intent) {
        Log.e("bhm", "Here get started widget service");
        this.context = context;
        this.intent = intent;
        this.notebookDb = NotebookRecordDb.getInstance(this.context);
        this.memoStore = MemoRecordStore.getInstance(this.context);
        this.isLargeWidget = intent.getBooleanExtra("INTENT_IS_LARGE_WIDGET", false);
        // Loading here gives getCount a value before the first onDataSetChanged.
        this.loadPages();
    }

    public final void onCreate() {
        Log.e("bhm", "Here oncreate");
    }

    public final void onDestroy() {
        this.releasePages();
    }

    public final int getCount() {
        Log.e("bhm", "getCount is " + this.pageCount);
        return this.pageCount;
    }

    public final RemoteViews getViewAt(int position) {
        Log.e("bhm", "Here get started getViewAt!!!!!! position is " + position);
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_list_view_item);
        // A missing slice returns an empty row and recycles all slices, so every later row is
        // empty too until the next reload.
        if(this.pageBitmaps == null || this.pageBitmaps[position] == null) {
            Log.e("bhm", "null image with getViewAt");
            this.onDestroy();
        } else {
            views.setImageViewBitmap(R.id.widget_image_view, this.pageBitmaps[position]);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(new Bundle());
            // Each row gets an empty fill-in intent, so a tap adds no row-specific extras to the
            // collection's template intent.
            views.setOnClickFillInIntent(R.id.widget_image_view, fillInIntent);
        }

        return views;
    }

    public final RemoteViews getLoadingView() {
        return null;
    }

    public final int getViewTypeCount() {
        return 1;
    }

    public final long getItemId(int position) {
        return (long)position;
    }

    public final boolean hasStableIds() {
        return false;
    }

    public final void onDataSetChanged() {
        Log.e("bhm", "Here get onDataSetChanged");
        this.loadPages();
    }

    // Scales the memo image to the widget width and cuts it into page-high slices
    private void loadPages() {
        this.releasePages();
        this.notebookDb = NotebookRecordDb.getInstance(this.context);
        Bitmap source = null;

        // On OutOfMemoryError it requests garbage collection and tries once more; a second failure
        // is not caught.
        try {
            source = this.notebookDb.loadMemoImage(this.notebookDb.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()));
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            source = this.notebookDb.loadMemoImage(this.notebookDb.getRowIdByWidget(DioNotePlusApp.getCurrentWidgetId()));
        }

        // pageCount keeps its earlier value here, so getCount can report rows that getViewAt then
        // finds empty.
        if(source == null) {
            Log.e("bhm", "BG image is null!!! AppWidgetID is : " + DioNotePlusApp.getCurrentWidgetId());
        } else {
            // Sizes are in dp times density: at density 2.0 a small widget is 288 px wide with 432
            // px pages.
            float density = this.context.getResources().getDisplayMetrics().density;
            float width;
            float pageHeight;
            if(this.isLargeWidget) {
                width = 288.0F * density;
                pageHeight = 288.0F * density;
            } else {
                width = 144.0F * density;
                pageHeight = 216.0F * density;
            }

            // The height keeps the aspect ratio: a 720 by 2000 source scaled to 288 wide becomes
            // 800 high.
            Bitmap scaled = Bitmap.createScaledBitmap(source, (int)width, (int)(width / (float)source.getWidth() * (float)source.getHeight()), false);
            // The source is recycled once scaled, unless scaling gave it back as it was; only the
            // scaled copy is used below.
            if(scaled != source) {
                source.recycle();
            }
            int scaledHeight = scaled.getHeight();
            // pageCount is the height divided by the page height, rounded up: 800 / 432 gives 1
            // with 368 left over, so 2.
            this.pageCount = scaled.getHeight() / (int)pageHeight;
            if(scaled.getHeight() % (int)pageHeight != 0) {
                ++this.pageCount;
            }

            this.pageBitmaps = new Bitmap[this.pageCount];
            Log.e("bhm", "scaled image height = " + scaled.getHeight());
            if(this.pageCount != 1) {
                int y = 0;

                for(int page = 0; page < this.pageCount; ++page) {
                    int sliceHeight;
                    // Every slice is a full page except the last, which takes what is left: 432
                    // then 368 in the example.
                    if(scaled.getHeight() - y < (int)pageHeight) {
                        sliceHeight = scaled.getHeight() - y;
                    } else {
                        sliceHeight = (int)pageHeight;
                    }

                    if(y + sliceHeight > scaledHeight) {
                        break;
                    }

                    Log.e("bhm", "scaledBGImage = " + scaledHeight + " / yCoordinate = " + y + " / nextYCoord = " + sliceHeight);
                    this.pageBitmaps[page] = Bitmap.createBitmap(scaled, 0, y, (int)width, sliceHeight);
                    y += sliceHeight;
                    Log.e("bhm", "croped image current height = " + sliceHeight);
                }
            } else {
                this.pageBitmaps[0] = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight());
            }

            // A single page that is the scaled image itself stays in use.
            if(this.pageBitmaps[0] != scaled) {
                scaled.recycle();
            }
        }
    }

    /**
     * Recycles each slice not already recycled and nulls the array, which getViewAt reads as no
     * pages.
     */
    private void releasePages() {
        if(this.pageBitmaps != null) {
            Bitmap[] bitmaps = this.pageBitmaps;
            int count = bitmaps.length;

            for(int index = 0; index < count; ++index) {
                Bitmap bitmap = bitmaps[index];
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        this.pageBitmaps = null;
    }
}
