/*
 * Wraps one java.util.logging Logger in static methods that prefix each message with the calling
 * thread's ID. A static block attaches a console handler set to ALL, so setLogEnable and
 * setLogLevel control output through the logger's level alone.
 */
package com.cylazo.service.hwr.common.utils;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugLog {
	private static String				logTag	= "SDHWR";

	private static Logger				logger	= Logger.getLogger(logTag);

	static {
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.ALL);

		logger.addHandler(consoleHandler);
		logger.setLevel(Level.ALL);
	}

	public static void printLog(LogLevel logLevel, String msg) {
		String retMsg = "Thread ID[" + Thread.currentThread().getId() + "] " + msg;
		logger.log(logLevel.getLoggingLevel(), retMsg);
	}

	public static void setLogEnable(boolean bEnable) {
		if (bEnable) {
			// ENABLE
			logger.setLevel(Level.ALL);
		} else {
			// DISABLE
			logger.setLevel(Level.OFF);
		}
	}

	public static void setLogLevel(LogLevel nLogLevel) {
		logger.setLevel(nLogLevel.getLoggingLevel());
	}

	/**
	 * Switches to the logger registered under the new tag and carries over the old level; handlers
	 * added by the static block or setHandler stay on the old logger.
	 */
	public static void setLogTag(String logTag) {
		Level beforLogLevel = logger.getLevel();
		
		logger = Logger.getLogger(logTag);
		logger.setLevel(beforLogLevel);
	}

	public static void setHandler(Handler handler) {
		logger.addHandler(handler);
	}

	public enum LogLevel {

		NONE(Level.OFF), 
		ERROR(Level.SEVERE), 
		WARN(Level.WARNING), 
		INFO(Level.INFO), 
		/**
		 * DEBUG maps to ALL, so it also lets FINE, FINER and FINEST records through.
		 */
		DEBUG(Level.ALL);

		private Level	loggingLevel;

		LogLevel(Level logLevel) {
			this.loggingLevel = logLevel;
		}

		public final Level getLoggingLevel() {
			return loggingLevel;
		}
	}
}
