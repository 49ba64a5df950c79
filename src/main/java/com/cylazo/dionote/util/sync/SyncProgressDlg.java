/*
 * Progress dialog for a backup or restore, with a title chosen by direction, a percentage label
 * and a cancel button. Sync code drives it by sending Messages to the Handler from
 * getProgressHandler: first HANDLER_SET_PROGRESS_MAX_CNT with the file count, then
 * HANDLER_UPDATE_PROGRESSBAR with the running count. The Handler then updates the bar and the
 * percentage on the thread the dialog was built on.
 */
package com.cylazo.dionote.util.sync;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylazo.dionote.R;

import java.util.ArrayList;

public class SyncProgressDlg extends Dialog {

	private TextView mCurrentSyncName;
	TextView mProgressPercent;
	private TextView mMessage;
	private Button mCancelBtn;
	private Context mContext;
	
	private ArrayList mConnectedTypes;
	
	
	 ProgressBar mProgressBar;


	// handler
	public static final int HANDLER_UPDATE_PROGRESSBAR = 0;
	public static final int HANDLER_UPDATE_CURRENT_SYNC_NAME = 1;
	public static final int HANDLER_SET_PROGRESS_MAX_CNT = 2;

	public static final String KEY_CUR_SYNC_CNT = "currentSyncCnt";
	public static final String KEY_CUR_SYNC_NAME = "currentSyncName";

	public static final String KEY_FILE_CNT = "syncFileCnt";

	/**
	 * isBackup only chooses the message text. A null listener leaves the cancel button with no
	 * click action.
	 */
	public SyncProgressDlg(Context context, boolean isBackup,
			View.OnClickListener cancelBtnListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.dialog_sync_progress);
		mContext = context;

		mProgressBar = (ProgressBar) findViewById(R.id.sync_progressbar);	
		mProgressPercent = (TextView) findViewById(R.id.progress_percentage);
		mProgressPercent.setText("0%");

		String message = "";

		if (isBackup) {
			message = String.format(mContext.getString(R.string.backupping));
		} else {
			message = String.format(mContext.getString(R.string.restoring));
		}
		mMessage = (TextView) findViewById(R.id.sync_dlg_msg);

		mMessage.setText(message);
		mCancelBtn = (Button) findViewById(R.id.sync_dlg_cancel_btn);

		if (cancelBtnListener != null) {
			mCancelBtn.setOnClickListener(cancelBtnListener);
		}
	}

	/**
	 * Workers should send messages here and not touch the views directly, because the Handler runs
	 * on the dialog's creating thread.
	 */
	public Handler getProgressHandler() {
		return mSyncProgressHandler;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this dialog,
	 * normally the UI thread.
	 */
	private Handler mSyncProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Send this before any progress update, because the percentage is computed against the
			// bar's maximum.
			case HANDLER_SET_PROGRESS_MAX_CNT: {
				int tmpMax = msg.getData().getInt(KEY_FILE_CNT);
				// Looks the bar up again if the field is null, so the max can still be set.
				if (mProgressBar == null) {
					mProgressBar = (ProgressBar) findViewById(R.id.sync_progressbar);
				}
				
				mProgressBar.setMax(tmpMax);
			}
				break;

			case HANDLER_UPDATE_PROGRESSBAR: {
				int progress = msg.getData().getInt(KEY_CUR_SYNC_CNT);
				mProgressBar.setProgress(progress);
				if (mProgressPercent != null) {
					// The float division makes the percentage exact before truncation: progress 3
					// of max 8 gives 0.375 × 100 = 37, shown as "37%". With max 0, a count of 0
					// gives NaN, which the cast turns into 0.
					int temp = (int) (((float) progress / mProgressBar.getMax()) * 100);
					String str = String.format("%d", temp) + "%";
					mProgressPercent.setText(str);
				}

			}
				break;
			}
		}
	};
}
