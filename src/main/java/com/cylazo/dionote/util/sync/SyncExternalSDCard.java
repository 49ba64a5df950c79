package com.cylazo.dionote.util.sync;

import android.content.Context;

import com.cylazo.dionote.DioNotePlusApp;

/**
 * The SD card target on the removable card: the same backup and restore, under the card's own
 * cylazo/dionote_backup folder.
 */
public class SyncExternalSDCard extends SyncSDCard {

	public SyncExternalSDCard(Context context) {
		super(context);
	}

	@Override
	String getBackupRoot() {
		return DioNotePlusApp.findExternalSdPath() + "/cylazo/dionote_backup";
	}

	@Override
	public SyncType getType() {
		return SyncType.SDCard_ex;
	}
}
