/*
 * Lazily builds one shared mobile engine and one server engine wrapping it, then returns whichever
 * the type selects; later calls reuse both and ignore their observer.
 */
package com.cylazo.service.hwr.common;

import android.os.Build;

import com.cylazo.service.hwr.common.utils.DebugLog;
import com.cylazo.service.hwr.mobile.MDHWR;
import com.cylazo.service.hwr.serverbased.SDHWR;

import java.util.Observer;

public class EngineFactory {
	private static String libraryPath = null;
	
	private static HWR mobileEngine = null;
	private static HWR serverEngine = null;
	
	public static final int newServerCreate = 0;
	public static final int newMobileCreate = 1;
	
	public static void setLibraryPath(String input) {
		libraryPath = input;
	}
	
	public static HWR createEngine(int type, Observer observer) {
		if (mobileEngine == null) {
			// Reads libraryPath only on first creation, so setLibraryPath must be called before
			// the first createEngine call.
			mobileEngine = new MDHWR(libraryPath);
			mobileEngine.addObserver(observer);
		}
		
		if (serverEngine == null) {
			// Built after the mobile engine because it takes that instance.
			serverEngine = new SDHWR(mobileEngine, Build.MODEL);
			serverEngine.addObserver(observer);		
		}

		DebugLog.setHandler(new FixedAndroidHandler());
		
		// Any other type returns null, yet both engines are still created.
		if (type == newServerCreate) {
			return serverEngine;
		} else if (type == newMobileCreate) {
			return mobileEngine;
		} else {
			// 유효하지 않은 type 값
			return null;
		}
	}
}
