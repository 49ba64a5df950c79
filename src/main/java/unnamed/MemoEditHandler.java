/*
 * Runs the memo editor's deferred work on the activity's handler: each message code in what
 * selects one action against the activity's shared state, such as its current memo, edit mode,
 * canvas and ink-text views, and its dialogs. Code 1 replaces the current memo with a new sketch
 * or ink-text memo, 4 loads a neighbouring memo after the deleted toast, 7 and 18 share, 8 reports
 * an import save, and 13 and 21 open the search and import screens. Some actions post further
 * codes to the same handler, as 1 does with 9 and 11. Codes with no case, such as 6, are ignored.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.ImportMemoList;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.activity.SearchActivity;
import com.cylazo.dionote.util.Utils;

import java.io.File;
import java.util.ArrayList;

public final class MemoEditHandler extends Handler {
    final MemoEditActivity activity;

    public MemoEditHandler(MemoEditActivity this_activity) {
        this.activity = this_activity;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        // Flag reused by two cases: in case 1 it records whether the replaced memo was a sketch,
        // and in case 7 whether a non-character element was met.
        boolean z = false;
        switch (msg.what) {
            case 0:
                MemoEditActivity.setMemoAction(this.activity, MemoAction.ADD);
                return;
            case 1:
                MemoEditActivity.setEditMode(this.activity, 1);
                MemoEditActivity.prepareNewMemo(this.activity);
                // The old memo's index becomes the current index only when it is zero or more.
                int index = MemoEditActivity.getCurrentMemo(this.activity).index;
                if (index >= 0) {
                    MemoEditActivity.setCurrentIndex(this.activity, index);
                }
                if (MemoEditActivity.getCurrentMemo(this.activity).memoType == MemoType.SKETCH_MEMO) {
                    z = true;
                }
                MemoEditActivity.setCurrentMemo(this.activity, (MemoItem) null);
                MemoEditActivity.setCurrentMemo(this.activity, new MemoItem());
                // The old type decides the new one: when shouldSwitchMemoType is true a sketch
                // gives ink text and ink text gives a sketch, otherwise the type is kept.
                if (MemoEditActivity.shouldSwitchMemoType(this.activity)) {
                    if (!z) {
                        MemoEditActivity.getCurrentMemo(this.activity).memoType = MemoType.SKETCH_MEMO;
                    } else {
                        MemoEditActivity.getCurrentMemo(this.activity).memoType = MemoType.INK_TEXT_MEMO;
                    }
                } else if (z) {
                    MemoEditActivity.getCurrentMemo(this.activity).memoType = MemoType.SKETCH_MEMO;
                } else {
                    MemoEditActivity.getCurrentMemo(this.activity).memoType = MemoType.INK_TEXT_MEMO;
                }
                MemoEditActivity.initMemoViews(this.activity);
                if (MemoEditActivity.getCurrentMemo(this.activity).memoType == MemoType.SKETCH_MEMO) {
                    MemoEditActivity.getTextContainer(this.activity).setVisibility(View.GONE);
                    MemoEditActivity.initSketchMode(this.activity);
                    MemoEditActivity.getCanvasView(this.activity).clearAll();
                    // Modes 1 and 2 are left as they are; any other mode becomes 2 when the pen
                    // type is 1, the type the eraser button sets, else 1, the mode the drawing
                    // tools select.
                    int penMode = MemoEditActivity.getCanvasView(this.activity).getMode();
                    if (penMode != 1 && penMode != 2) {
                        if (MemoEditActivity.getPenSettings(this.activity).getPenType() == 1) {
                            MemoEditActivity.getCanvasView(this.activity).changeModeTo(2);
                        } else {
                            MemoEditActivity.getCanvasView(this.activity).changeModeTo(1);
                        }
                    }
                } else {
                    MemoEditActivity.initInkTextMode(this.activity);
                    MemoEditActivity.initSlidingView(this.activity);
                    MemoEditActivity.getSlidingView(this.activity).setLeftMargin(false);
                    MemoEditActivity.getSlidingView(this.activity).setAutoSlidingOn(false);
                    MemoEditActivity.getInkTextView(this.activity).setUnderLineMode(true);
                    MemoEditActivity.getInkTextView(this.activity).refreshLayout();
                    MemoEditActivity.getInkTextView(this.activity).forceLayout();
                    MemoEditActivity.getInkTextView(this.activity).requestLayout();
                    // Message 9 shows the input panel 400 ms later; if the text container or the
                    // ink-text view still has a zero or negative size, message 11 follows 10 ms
                    // after that with a synthetic tap.
                    MemoEditActivity.getHandler(this.activity).sendEmptyMessageDelayed(9, 400);
                    if (MemoEditActivity.getTextContainer(this.activity).getWidth() <= 0 || MemoEditActivity.getTextContainer(this.activity).getHeight() <= 0 || MemoEditActivity.getInkTextView(this.activity).getWidth() <= 0 || MemoEditActivity.getInkTextView(this.activity).getHeight() <= 0) {
                        MemoEditActivity.getHandler(this.activity).sendEmptyMessageDelayed(11, 410);
                    }
                }
                MemoEditActivity.updateUi(this.activity);
                return;
            case 2:
                this.activity.showDialog(1);
                return;
            case 3:
                this.activity.showDialog(2);
                return;
            case 4:
                // If the notebook has no memos left, the activity finishes with result -1
                // (RESULT_OK) and the notebook id, adding isAllRefresh only when that flag is set.
                String msg_txt = this.activity.getString(R.string.memo_deleted);
                MemoEditActivity.getMessageToast(this.activity).getToastForText(msg_txt).show();
                ArrayList<Integer> noteIdList = MemoEditActivity.getMemoStore(this.activity).getMemoIds(MemoEditActivity.getNotebookId(this.activity), 1, true);
                if (noteIdList == null || noteIdList.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("notebookID", MemoEditActivity.getNotebookId(this.activity));
                    if (MemoEditActivity.isAllRefresh(this.activity)) {
                        intent.putExtra("isAllRefresh", true);
                    }
                    this.activity.setResult(-1, intent);
                    this.activity.finish();
                    return;
                }
                // arg1 is the index to show next, clamped into the sorted list: with 3 memos, 5
                // becomes 2 and -1 becomes 0. msg.obj must be a Boolean; it sets the all-refresh
                // flag only on this path, so the early finish above uses the flag's earlier value.
                int index2 = Integer.valueOf(msg.arg1).intValue();
                MemoEditActivity.setAllRefresh(this.activity, ((Boolean) msg.obj).booleanValue());
                ArrayList<MemoItem> memoList = new ArrayList<>();
                memoList.addAll(MemoEditActivity.getMemoStore(this.activity).listMemosSorted(MemoEditActivity.getNotebookId(this.activity), MemoRecordStore.getSortOrder(1)));
                if (index2 <= 0) {
                    index2 = 0;
                }
                if (index2 >= memoList.size()) {
                    index2 = memoList.size() - 1;
                }
                MemoEditActivity.getCurrentMemo(this.activity).clear();
                MemoEditActivity.setCurrentMemo(this.activity, memoList.get(index2));
                // The old preview bitmap is recycled and dropped before the new memo's preview
                // file is decoded into its place.
                if (MemoEditActivity.getPreviewBitmap(this.activity) != null) {
                    if (!MemoEditActivity.getPreviewBitmap(this.activity).isRecycled()) {
                        MemoEditActivity.getPreviewBitmap(this.activity).recycle();
                    }
                    MemoEditActivity.setPreviewBitmap(this.activity, (Bitmap) null);
                }
                MemoEditActivity.setPreviewBitmap(this.activity, BitmapFactory.decodeFile(MemoEditActivity.getCurrentMemo(this.activity).getPreviewImagePath()));
                // Leaving edit mode 1 re-enables the action menu item; edit mode then becomes 0
                // and the chosen memo is loaded.
                if (MemoEditActivity.getActionMenu(this.activity) != null && MemoEditActivity.getEditMode(this.activity) == 1) {
                    MemoEditActivity.getActionMenuItem(this.activity).setEnabled(true);
                }
                MemoEditActivity.setEditMode(this.activity, 0);
                MemoEditActivity.loadCurrentMemo(this.activity);
                return;
            case 5:
                this.activity.removeDialog(1);
                return;
            case 9:
                if (MemoEditActivity.getSlidingView(this.activity) != null) {
                    MemoEditActivity.getSlidingView(this.activity).showInputPanel();
                    return;
                }
                return;
            case 7:
                // A memo with an id of zero or more, in edit mode 1, is saved before its preview
                // or text is read for sharing.
                if (MemoEditActivity.getCurrentMemo(this.activity).id >= 0 && MemoEditActivity.getEditMode(this.activity) == 1) {
                    MemoEditActivity.saveMemo(this.activity, true);
                }
                Intent shareActivity = new Intent("android.intent.action.SEND");
                String eMailBody = "";
                if (MemoEditActivity.getCurrentMemo(this.activity).memoType == MemoType.SKETCH_MEMO) {
                    // A sketch is shared as a PNG: the preview image is copied to the current
                    // preview path and that copy is attached, and a failed copy ends with a
                    // share-fail toast.
                    String originPreviewPath = MemoEditActivity.getCurrentMemo(this.activity).getPreviewImagePath();
                    String newPreviewPath = MemoEditActivity.getCurrentMemo(this.activity).getCurrentPreviewImagePath();
                    if (!FileUtils.copyFile(originPreviewPath, newPreviewPath)) {
                        MemoEditActivity.getMessageToast(this.activity).getToastForResource(R.string.share_fail).show();
                        return;
                    }
                    Uri pngUri = Uri.fromFile(new File(newPreviewPath));
                    if (pngUri == null) {
                        MemoEditActivity.getMessageToast(this.activity).getToastForResource(R.string.share_fail).show();
                        return;
                    } else {
                        shareActivity.setType("image/png");
                        shareActivity.putExtra("android.intent.extra.STREAM", pngUri);
                    }
                } else {
                    // A null ink-text memo ends the share with the same toast.
                    EditState eMemo = MemoEditActivity.getInkTextView(this.activity).getInkTextMemo(false);
                    if (eMemo == null) {
                        MemoEditActivity.getMessageToast(this.activity).getToastForResource(R.string.share_fail).show();
                        return;
                    }
                    // Shared as plain text only when every element is a character
                    TextBuffer buffer = new TextBuffer(eMemo.items);
                    // Characters are concatenated in order, and the first element of kind 0 stops
                    // the loop and sets z, so the partial text is dropped. Example: characters a
                    // and b give text/plain "ab"; character a followed by a kind-0 element gives
                    // the PNG. An empty buffer leaves z false and shares empty text.
                    if (buffer.elements.length > 0) {
                        String eMailBody2 = "";
                        int i = 0;
                        while (true) {
                            if (i >= buffer.elements.length) {
                                eMailBody = eMailBody2;
                                break;
                            }
                            TextElement element = buffer.getElement(i);
                            if (element.getKind() == 0) {
                                z = true;
                                eMailBody = eMailBody2;
                                break;
                            } else {
                                z = false;
                                eMailBody2 = eMailBody2.concat(((TextChar) element).text);
                                i++;
                            }
                        }
                    }
                    if (!z) {
                        shareActivity.setType("text/plain");
                        shareActivity.putExtra("android.intent.extra.TEXT", eMailBody);
                    } else {
                        shareActivity.setType("image/png");
                        // Unlike the sketch branch, no copy is made here; the file already at the
                        // current preview path is attached.
                        Uri pngUri2 = Uri.fromFile(new File(MemoEditActivity.getCurrentMemo(this.activity).getCurrentPreviewImagePath()));
                        if (pngUri2 == null) {
                            MemoEditActivity.getMessageToast(this.activity).getToastForResource(R.string.share_fail).show();
                            return;
                        } else {
                            shareActivity.setType("image/png");
                            shareActivity.putExtra("android.intent.extra.STREAM", pngUri2);
                        }
                    }
                }
                if (MemoEditActivity.getCurrentMemo(this.activity).memoType == MemoType.INK_TEXT_MEMO) {
                    Toast.makeText(this.activity.getApplicationContext(), R.string.msg_share_page, Toast.LENGTH_SHORT).show();
                }
                // Request code 4 identifies this chooser's result in the activity.
                this.activity.startActivityForResult(Intent.createChooser(shareActivity, this.activity.getString(R.string.share_via)), 4);
                return;
            case 8:
                // The result of trySaveMemo is stored on the activity after onMemoSaved runs.
                boolean bMemoSaveOK = MemoEditActivity.trySaveMemo(this.activity);
                MemoEditActivity.onMemoSaved(this.activity);
                MemoEditActivity.setSaveResult(this.activity, bMemoSaveOK);
                if (bMemoSaveOK) {
                    String strTitle = this.activity.getString(R.string.import_memo_save_msg1);
                    String strMsg = this.activity.getString(R.string.import_memo_save_msg2);
                    // The title's length picks the layout. Over 15 characters, the title stands
                    // alone and the quoted folder name leads the message. Otherwise the title is
                    // followed by a space and the quoted folder name. msg_txt is the variable
                    // declared in case 4, which is in scope across the whole switch.
                    if (this.activity.getString(R.string.import_memo_save_msg1).length() > 15) {
                        msg_txt = this.activity.getString(R.string.import_memo_save_msg1);
                        strMsg = "'" + MemoEditActivity.getCurrentMemo(this.activity).folderName + "' " + strMsg;
                    } else {
                        msg_txt = String.valueOf(strTitle) + " '" + MemoEditActivity.getCurrentMemo(this.activity).folderName + "'";
                    }
                    MemoEditActivity.showImportSavedDialog(this.activity, msg_txt, strMsg);
                    return;
                }
                // A failed save only shows a toast, with no dialog.
                MemoEditActivity.getMessageToast(this.activity).getToastForText(this.activity.getString(R.string.memo_save_msg)).show();
                return;
            case 10:
                if (MemoEditActivity.getSlidingView(this.activity) != null) {
                    MemoEditActivity.getSlidingView(this.activity).dismissInputPanel();
                    return;
                }
                return;
            case 11:
                // Dispatch a synthetic down/up tap at (100, 100)
                long downTime = SystemClock.uptimeMillis();
                // The up event is stamped one millisecond after the down event, at the same point.
                MemoEditActivity.getInkTextView(this.activity).onTouchEvent(MotionEvent.obtain(downTime, downTime, 0, 100.0f, 100.0f, 0));
                MemoEditActivity.getInkTextView(this.activity).onTouchEvent(MotionEvent.obtain(downTime + 1, downTime + 1, 1, 100.0f, 100.0f, 0));
                return;
            case 12:
                MemoEditActivity.updatePage(this.activity);
                return;
            case 13:
                MemoEditActivity.prepareSearch(this.activity);
                if (MemoEditActivity.getCurrentMemo(this.activity).id >= 0 && MemoEditActivity.getEditMode(this.activity) == 1) {
                    MemoEditActivity.saveMemo(this.activity, true);
                }
                // The stored sort choice, default 0, is converted to a sort type for the search
                // screen, which is started with request code 3.
                int sortIndex = this.activity.getSharedPreferences("DioNote_PREFERENCE", 0).getInt("SORT_DLG_SELECTED_IDX", 0);
                Intent intent2 = new Intent(this.activity, SearchActivity.class);
                intent2.putExtra("INTENT_SEARCH_NOTEBOOK_ID", MemoEditActivity.getCurrentMemo(this.activity).notebookId);
                intent2.putExtra("INTENT_NOTEBOOK_SORT_TYPE", Utils.transformSortIdxToSortType(sortIndex));
                intent2.putExtra("INTENT_FROM_EDIT_ACTIVITY", true);
                this.activity.startActivityForResult(intent2, 3);
                return;
            case 14:
                MemoEditActivity.setMemoAction(this.activity, MemoAction.NORMAL);
                return;
            case 15:
                this.activity.removeDialog(6);
                // Dialog 6 is removed first; a file is opened only if one was selected.
                if (MemoEditActivity.getSelectedFile(this.activity) != null) {
                    this.activity.openFile(MemoEditActivity.getSelectedFile(this.activity).getAbsolutePath());
                    return;
                }
                return;
            case 16:
                // A null current memo, or one whose files fail the store's intact check, gets a
                // toast instead of dialog 8.
                if (MemoEditActivity.getCurrentMemo(this.activity) == null || !MemoEditActivity.getMemoStore(this.activity).isMemoFileIntact(MemoEditActivity.getCurrentMemo(this.activity).id)) {
                    MemoEditActivity.getMessageToast(this.activity).getToastForResource(R.string.memo_not_exist).show();
                    return;
                } else {
                    this.activity.showDialog(8);
                    return;
                }
            case 17:
                // msg.obj must be the EditText to focus; nothing happens when it or the input
                // method manager is null.
                EditText et = (EditText) msg.obj;
                if (et != null && MemoEditActivity.getInputMethodManager(this.activity) != null) {
                    MemoEditActivity.getInputMethodManager(this.activity).showSoftInput(et, 0);
                    return;
                }
                return;
            case 18:
                // Dialog 10 is shown before saving and sharing; case 20 is the code that removes
                // it.
                this.activity.showDialog(10);
                if (MemoEditActivity.getCurrentMemo(this.activity).id >= 0 && MemoEditActivity.getEditMode(this.activity) == 1) {
                    MemoEditActivity.saveMemo(this.activity, true);
                }
                Intent shareActivity2 = new Intent("android.intent.action.SEND_MULTIPLE");
                MemoEditActivity.shareMemos(this.activity, shareActivity2);
                return;
            case 19:
                this.activity.showDialog(10);
                return;
            case 20:
                this.activity.removeDialog(10);
                return;
            case 21:
                if (MemoEditActivity.getCurrentMemo(this.activity).id >= 0 && MemoEditActivity.getEditMode(this.activity) == 1) {
                    MemoEditActivity.saveMemo(this.activity, true);
                }
                // Unlike codes 9 and 10, the sliding view is not null-checked here, so it must
                // already exist.
                MemoEditActivity.getSlidingView(this.activity).dismissInputPanel();
                Intent intent3 = new Intent(this.activity, ImportMemoList.class);
                // Request code 5 identifies the import list's result.
                this.activity.startActivityForResult(intent3, 5);
                return;
            case 22:
                Toast.makeText(this.activity.getApplicationContext(), R.string.sync_internet_error, Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
