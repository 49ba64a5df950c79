/*
 * Dialog that shows sync progress as a bar, a percentage and a message, with a cancel button. Sync
 * code gets the handler through getProgressHandler and sends HANDLER_SET_PROGRESS_MAX_CNT with the
 * file count under KEY_FILE_CNT first. It then sends HANDLER_UPDATE_PROGRESSBAR with the running
 * count under KEY_CUR_SYNC_CNT, and the percentage is taken against the max set earlier. The
 * handler changes views on the thread whose looper it is bound to, so messages may come from any
 * thread.
 */
package com.cylazo.dionote.util.sync.memo;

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

public class MemoSyncProgressDlg extends Dialog{
	private Context mContext;
	
	ProgressBar mProgressBar;
	TextView mProgressPercent;
	
	private Button mCancelBtn;
	private TextView mMessage;
	private TextView mCurrentSyncName;
	private ArrayList mConnectedTypes;
	
	public static final String KEY_CUR_SYNC_CNT = "currentSyncCnt";
	public static final String KEY_FILE_CNT = "syncFileCnt";
	
	public static final int HANDLER_UPDATE_PROGRESSBAR = 0;
	public static final int HANDLER_UPDATE_CURRENT_SYNC_NAME = 1;
	public static final int HANDLER_SET_PROGRESS_MAX_CNT = 2; 
	
	public MemoSyncProgressDlg(Context context, View.OnClickListener cancelListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		
		setContentView(R.layout.dialog_sync_progress);
		
		mContext = context;
		
		mProgressBar = (ProgressBar)findViewById(R.id.sync_progressbar);
		
		mProgressPercent = (TextView)findViewById(R.id.progress_percentage);
		// Starts at zero until the first update message arrives.
		mProgressPercent.setText("0%");
		
		String msgFormat = context.getString(R.string.sync_progress_msg);
		String msg = String.format(msgFormat);
		
		mMessage = (TextView)findViewById(R.id.sync_dlg_msg);
		mMessage.setText(msg);
		
		mCancelBtn = (Button)findViewById(R.id.sync_dlg_cancel_btn);
		
		// With a null listener the button has no click action, and with touch-outside also off the
		// dialog has no built-in way to close.
		if(cancelListener != null)
			mCancelBtn.setOnClickListener(cancelListener);
	}
	
	/**
	 * Created by the no-argument constructor during construction, so it is bound to the looper of
	 * the thread that builds the dialog.
	 */
	private Handler mSyncProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SET_PROGRESS_MAX_CNT:
				int fileCnt = msg.getData().getInt(KEY_FILE_CNT);
				// Looks the bar up again if the field is null, so setMax has a view to work on.
				if(mProgressBar == null)
					mProgressBar = (ProgressBar)findViewById(R.id.sync_progressbar);
				mProgressBar.setMax(fileCnt);
				break;
				
			case HANDLER_UPDATE_PROGRESSBAR:
				int syncCnt = msg.getData().getInt(KEY_CUR_SYNC_CNT);
				mProgressBar.setProgress(syncCnt);
				
				if(mProgressPercent != null){
					// Example: 7 of 9 gives 77.7, which the int cast truncates to 77; if the max
					// was never set, the bar's default max is used.
					int percent = (int)((float)syncCnt / (float)mProgressBar.getMax() * 100.0f);
					
					String strPercent = String.format("%d", percent);
					strPercent += "%";
					mProgressPercent.setText(strPercent);
				}
				
				break;
			
			default:
				break;
			}
		}
	};
	
	public Handler getProgressHandler(){
		return mSyncProgressHandler;
	}
}
