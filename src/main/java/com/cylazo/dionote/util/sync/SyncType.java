/*
 * The five backends that SyncManager.setSyncTarget maps to concrete target classes.
 */
package com.cylazo.dionote.util.sync;

public enum SyncType {
	Evernote, GoogleDrive, Dropbox, SDCard, SDCard_ex
}
