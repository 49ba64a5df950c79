/*
 * Moves InkTextView content to and from the system clipboard. A copy puts plain text in item 0.
 * When the encoded ink stays under 1048576 bytes, it adds item 1, an Intent whose byte-array extra
 * holds that ink. Reading reverses this: when item 1 carries the extra, CanvasCodec decodes it,
 * and assignIds and stampEntries give the strokes new group ids. Otherwise the text of every item
 * is joined with newlines. readClip reads a given ClipData and readPrimaryClip reads the current
 * primary clip; both follow the same decision chain.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylazo.inktextedit.editview.InkTextView;
import com.cylazo.inktextedit.provider.MemoClipboardProvider;

public final class InkClipboard {
  final InkTextView view;
  ClipboardManager clipboard;

  public InkClipboard(InkTextView inkTextView) {
    this.view = inkTextView;
    clipboard = (ClipboardManager) inkTextView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
  }

  /**
   * 아이템을 읽어옵니다.
   */
  public final ItemView readClip(final ClipData clip) {
    ItemView textBuffer = null;
    // With no clip, the clipboard's current text is wrapped through createBuffer.
    if (clip == null) {
      textBuffer = InkTextView.createBuffer(clipboard.getText());
    } else if (clip.getItemCount() >= 2 && clip.getItemAt(1) != null) {
      ClipData.Item mClipItem = clip.getItemAt(1);
      if (mClipItem == null) {
        textBuffer = InkTextView.createBuffer(clipboard.getText());
      } else {
        Intent intent = mClipItem.getIntent();
        if (intent == null) {
          textBuffer = InkTextView.createBuffer(clipboard.getText());
        } else {
          // This key must match the one used in copyToClipboard and copySelection.
          byte[] inkByte = intent.getByteArrayExtra("itent byteData");
          if (inkByte == null) {
            textBuffer = InkTextView.createBuffer(clipboard.getText());
          } else {
            new CanvasCodec();

            try {
              // Decoded items get new stroke ids: assignIds rewrites startTime, then stampEntries
              // rewrites endTime up to the last index.
              EditState groupStrokeList = CanvasCodec.decodeCanvas(inkByte);
              textBuffer = new TextBuffer(groupStrokeList.items);
              assignIds(textBuffer);
              int length = textBuffer.length();
              textBuffer = stampEntries(textBuffer, length - 1);
            } catch (Exception e) {
              // If decoding throws, textBuffer is still null and an empty TextBuffer is returned
              // below. A failure after the buffer was built keeps the partly stamped buffer.
              e.printStackTrace();
            }
            if (textBuffer == null) {
              textBuffer = new TextBuffer();
            }
          }
        }
      }
    } else {

      CharSequence text = null;
      StringBuilder sb = new StringBuilder();
      boolean bFirst = false;

      // Items that coerce to null are skipped. The rest are joined with single newlines, so "a",
      // null, "b" gives "a\nb".
      for (int i = 0; i < clip.getItemCount(); i++) {
        text = clip.getItemAt(i).coerceToText(view.getContext());

        if (text != null) {
          if (!bFirst) {
            sb.append(text);
            bFirst = true;
          } else {
            sb.append("\n");
            sb.append(text);
          }
        }
      }

      textBuffer = new TextBuffer(sb.toString());

    }

    return textBuffer;
  }

  /**
   * 아이템을 읽어옵니다.
   */
  public final ItemView readPrimaryClip() {
    // Same chain as readClip, applied to the primary clip. Keep the two in step, because
    // copySelection writes the layout both expect.
    ItemView textBuffer = null;
    final ClipData clip = clipboard.getPrimaryClip();
    if (clip == null) {
      textBuffer = InkTextView.createBuffer(clipboard.getText());
    } else if (clip.getItemCount() >= 2 && clip.getItemAt(1) != null) {
      ClipData.Item mClipItem = clip.getItemAt(1);
      if (mClipItem == null) {
        textBuffer = InkTextView.createBuffer(clipboard.getText());
      } else {
        Intent intent = mClipItem.getIntent();
        if (intent == null) {
          textBuffer = InkTextView.createBuffer(clipboard.getText());
        } else {
          byte[] inkByte = intent.getByteArrayExtra("itent byteData");
          if (inkByte == null) {
            textBuffer = InkTextView.createBuffer(clipboard.getText());
          } else {

            try {
              EditState groupStrokeList = CanvasCodec.decodeCanvas(inkByte);
              textBuffer = new TextBuffer(groupStrokeList.items);
              assignIds(textBuffer);
              int length = textBuffer.length();
              textBuffer = stampEntries(textBuffer, length - 1);
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (textBuffer == null) {
              textBuffer = new TextBuffer();
            }
          }
        }
      }
    } else {

      CharSequence text = null;
      StringBuilder sb = new StringBuilder();
      boolean bFirst = false;

      for (int i = 0; i < clip.getItemCount(); i++) {
        text = clip.getItemAt(i).coerceToText(view.getContext());

        if (text != null) {
          if (!bFirst) {
            sb.append(text);
            bFirst = true;
          } else {
            sb.append("\n");
            sb.append(text);
          }
        }
      }

      textBuffer = new TextBuffer(sb.toString());

    }

    return textBuffer;
  }

  /**
   * InkStroke의 id를 생성해서 부여합니다.
   */
  private static void assignIds(final ItemView tb) {
    // lid is the original startTime of the current run and nid the new id it maps to. Strokes in a
    // row that share an original startTime get one new id. Non-stroke items between them do not
    // break the run.
    long lid = -1;
    long nid = -1;
    /* Don't compute len every time */
    final int len = tb.length();
    // New ids count up from the current time. For example, original starts 7, 7, 9 with a clock of
    // 1000 become 1001, 1001, 1002.
    long timeOfClip = System.currentTimeMillis();
    for (int i = 0; i < len; i++) {
      final TextElement item = tb.getItem(i);
      if (item instanceof InkStroke) {
        final InkStroke stroke = (InkStroke) item;
        if (stroke.startTime == lid) {
          stroke.startTime = nid;
        } else {
          lid = stroke.startTime;
          stroke.startTime = ++timeOfClip; // assign new ids
          nid = timeOfClip;
        }
      }
    }
  }

  /**
   * InkStroke의 id를 생성해서 부여합니다.<br/>
   * position 위치의 항목까지만 처리합니다.
   */
  private static ItemView stampEntries(final ItemView data,
                                       final int position) {
    int editPos = position;
    int dataLen = data.length();
    long currentTime = SpannableUtils.nextId();
    long lid = -1;
    // position is clamped to the last index. An empty buffer, or a negative position such as
    // length - 1 on an empty buffer, returns data unchanged.
    if (dataLen <= editPos)
      editPos = dataLen - 1;
    if (dataLen == 0 || editPos < 0)
      return data;
    // Groups like assignIds, but on endTime, with ids from SpannableUtils.nextId. Kind-0 items are
    // read as InkStroke, and those in a row with the same original endTime share one id. An
    // original endTime of -1 never joins a run. A kind-1 item draws a new id and resets lid, so
    // strokes on either side never merge. The loop stops after index editPos.
    for (int i = 0; i < dataLen; i++) {
      if (data.getItem(i).getKind() == 0) {
        if (lid == ((InkStroke) data.getItem(i)).endTime
            && lid != -1) {
          ((InkStroke) data.getItem(i)).endTime = currentTime;
        } else {
          lid = ((InkStroke) data.getItem(i)).endTime;
          currentTime = SpannableUtils.nextId();
          ((InkStroke) data.getItem(i)).endTime = currentTime;
        }
      } else if (data.getItem(i).getKind() == 1) {
        currentTime = SpannableUtils.nextId();
        lid = -1;
      }
      if (editPos == i) {
        break;
      }
    }

    return data;
  }

  /**
   * Builds a ClipData without installing it.
   */
  public final ClipData copyToClipboard(final ItemView object, int start, int end) {
    ItemView copy = new ItemViewCopy(object, (byte) 0);
    String text = copy.toString();
    ClipData clip = ClipData.newPlainText(null, text);
    // When the text form has exactly as many characters as the copy has items, the plain-text clip
    // is returned as is. Otherwise the start..end edit state is encoded as well.
    if(text.length() != copy.length()) {
      EditState copyState = view.getEditState(start, end);

      // The size is computed once and passed to encodeCanvasWithSize.
      int byteSize = CanvasCodec.getEncodedSize(copyState);
      // At 1048576 bytes or more, the ink part is dropped with a toast and a log line, and the
      // plain-text clip is still returned.
      if (1048576 <= byteSize) {
        Toast.makeText(view.context, view.context.getString(view.getResId("string", "inktextedit_clipboard_over_data")),
                       Toast.LENGTH_SHORT).show();
        Log.i("InkText", "clip board copy size = " + byteSize);
      } else {
        byte[] inkClip = CanvasCodec.encodeCanvasWithSize(copyState, byteSize);
  
        Intent mInent = new Intent();
        mInent.putExtra("itent byteData", inkClip);
  
        // Two MIME types are declared: plain text for item 0 and intent for item 1. That is the
        // layout readClip and readPrimaryClip look for.
        ClipDescription des = new ClipDescription(view.context.getString(view.getResId("string", "inktextedit_clipboard_copyied_label")), new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN,
            ClipDescription.MIMETYPE_TEXT_INTENT });
        clip = new ClipData(des, new ClipData.Item(text));
        clip.addItem(new ClipData.Item(mInent));
      }
    }

    return clip;
  }

  public final void copySelection(final ItemView object, int start, int end) {
    // The time is stamped before the range check. Even a rejected copy opens the 15000 ms window
    // in which CursorController and CursorHandle post the paste popup.
    InkTextView.lastCutOrCopyTime = SystemClock.uptimeMillis();
    // An invalid range is only logged and the method returns, so the clipboard is untouched.
    if (start < 0 || end < 0 || start > end) {
      try {
        throw (new IndexOutOfBoundsException("start < 0 || end < 0 || start > end"));
      } catch (IndexOutOfBoundsException ie) {
        ie.printStackTrace();
        return;
      }
    }

    // A missing provider uri only shows a toast. The copy still goes ahead.
    if (MemoClipboardProvider.uri.toString() == null || MemoClipboardProvider.uri.toString().equals("")) {
      Toast.makeText(view.context, view.getResId("string", "inktextedit_clipboard_not_exist_cprovider"), Toast.LENGTH_SHORT).show();
    }
    ItemViewCopy copy = new ItemViewCopy(object, (byte) 0);
    EditState copyState = view.getEditState(start, end);
    int byteSize = CanvasCodec.getEncodedSize(copyState);
    // Oversized ink blocks the whole copy: neither the text nor the ink reaches the clipboard.
    if (1048576 <= byteSize) {
      Toast.makeText(view.context, view.context.getString(view.getResId("string", "inktextedit_clipboard_over_data")),
                     Toast.LENGTH_SHORT).show();
      Log.i("InkText", "clip board copy size = " + byteSize);
    } else {

      if (copy.toString().length() != 0) {
        clipboard.setText(copy.toString());
      }

      byte[] inkClip = CanvasCodec.encodeCanvasWithSize(copyState, byteSize);

      Intent mInent = new Intent();
      mInent.putExtra("itent byteData", inkClip);

      ClipDescription des = new ClipDescription(view.context.getString(view.getResId("string", "inktextedit_clipboard_copyied_label")), new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN,
          ClipDescription.MIMETYPE_TEXT_INTENT });
      ClipData newClip = new ClipData(des, new ClipData.Item(copy.toString()));
      newClip.addItem(new ClipData.Item(mInent));

      // The primary clip ends up with text in item 0 and the ink Intent in item 1.
      clipboard.setPrimaryClip(newClip);

      // A confirmation toast appears only when the source has at least one item.
      if (object.length() > 0)
        Toast.makeText(view.context, view.context.getString(view.getResId("string", "inktextedit_clipboard_copyied")),
                       Toast.LENGTH_SHORT).show();
    }
  }
}
