/*
 * Forwards java.util.logging records to android.util.Log at a priority derived from the record's
 * level; flush and close have nothing to do because records are written immediately.
 */
package com.cylazo.service.hwr.common;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Passes DebugLog's records to the Android log under the logger's name.
 */
public class FixedAndroidHandler extends Handler {

	@Override
	public void publish(LogRecord record) {
		int level = record.getLevel().intValue();
		// Thresholds are checked from SEVERE downward: a CONFIG record (700) is below INFO (800),
		// so it prints as DEBUG.
		int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
				: level >= Level.WARNING.intValue() ? Log.WARN
				: level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
		Log.println(priority, record.getLoggerName(), record.getMessage());
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
