/*
 * Read-only holder for a user name, a resource id and a sync time, filled once by the constructor.
 */
package com.cylazo.dionote.util.sync;

public class SyncInfo {

	private String mUserName;
	private String mResId;
	private long mSyncTime;

	public SyncInfo(String aUserName, String aResId, String aSyncTime) {
		mUserName = aUserName;
		mResId = aResId;
		// The time arrives as text, so a null or non-numeric string makes the constructor throw
		// NumberFormatException.
		mSyncTime = Long.parseLong(aSyncTime);
	}

	public String getUserName() {
		return mUserName;
	}

	public String getResId() {
		return mResId;
	}

	public long getSyncTime() {
		return mSyncTime;
	}
}
