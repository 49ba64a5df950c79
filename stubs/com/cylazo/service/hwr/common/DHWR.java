// Stand-in for the Java facade of the native handwriting engine (library dhwr), which can't be
// had here. There is no licence here: Create refuses it, Recognize answers ERR_AUTHORIZATION_FAIL
// with an empty result and ConnectServer reports the session refused. Ink and settings are taken.
package com.cylazo.service.hwr.common;

import java.util.ArrayList;

import standin.InkShapes;

public final class DHWR {
	public static final String USER_SPECIFIED_LIBRARY_PATH = "/data/data/com.cylazo.dionote/lib/";
	public static final int DTYPE_UPPERCASE = HWR.DTYPE_UPPERCASE;
	public static final int DTYPE_LOWERCASE = HWR.DTYPE_LOWERCASE;
	public static final int DTYPE_NUMERIC = HWR.DTYPE_NUMERIC;
	public static final int DTYPE_SIGN = HWR.DTYPE_SIGN;
	public static final int DTYPE_HIRAGANA = HWR.DTYPE_HIRAGANA;
	public static final int DTYPE_KATAKANA = HWR.DTYPE_KATAKANA;
	public static final int DTYPE_KOREAN = HWR.DTYPE_KOREAN;

	private static long settings;
	private static OnConnectionChangedListener listener;

	private DHWR() {
	}

	public static int SetParam(int type, byte[] value) {
		return HWR.ERR_SUCCESS;
	}

	public static int Create(String licensePath) {
		return HWR.ERR_AUTHORIZATION_FAIL;
	}

	public static int SetExternalLibraryPath(char[] path) {
		return HWR.ERR_SUCCESS;
	}

	public static synchronized int SetAttribute(long handle) {
		return handle > 0 && handle <= settings ? HWR.ERR_SUCCESS : HWR.ERR_INVALID_ARGUMENTS;
	}

	public static int Recognize(Ink ink, Result result) {
		return HWR.ERR_AUTHORIZATION_FAIL;
	}

	public static void ConnectServer() {
		if (listener != null) listener.onSessionFailed(HWR.ERR_AUTHORIZATION_FAIL);
	}

	public static void SetConnectionChangedListener(OnConnectionChangedListener l) {
		listener = l;
	}

	public static class Ink extends InkShapes.Ink {
		public void Clear() {
			clear();
		}

		public boolean AddPoint(short x, short y) {
			return add(x, y);
		}

		public boolean EndStroke() {
			return end();
		}
	}

	public static class Setting {
		private final long handle;

		public Setting() {
			synchronized (DHWR.class) {
				handle = ++settings;
			}
		}

		public void SetCandidateSize(int size) {
		}

		public void SetMode(int mode) {
		}

		public void ClearLanguage() {
		}

		public void AddLanguage(int language, int types) {
		}

		public void SetUserCharSet(char[] chars) {
		}

		public long GetHandle() {
			return handle;
		}
	}

	public static class Result extends ArrayList {
	}

	public static class Line extends ArrayList {
	}

	public static class Block {
		public ArrayList candidates = new ArrayList();
	}
}
