package com.cylazo.service.hwr.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.InkShapes;

/**
 * Stand-in for the Java facade of the native handwriting engine (library dhwr), which can't be
 * had here. It recognises with standin.InkShapes: one line of blocks per stroke group, candidates
 * from each group's shape. It has no server, so ConnectServer reports a session at once.
 */
public final class DHWR {
	public static final String USER_SPECIFIED_LIBRARY_PATH = "/data/data/com.cylazo.dionote/lib/";
	public static final int DTYPE_UPPERCASE = HWR.DTYPE_UPPERCASE;
	public static final int DTYPE_LOWERCASE = HWR.DTYPE_LOWERCASE;
	public static final int DTYPE_NUMERIC = HWR.DTYPE_NUMERIC;
	public static final int DTYPE_SIGN = HWR.DTYPE_SIGN;
	public static final int DTYPE_HIRAGANA = HWR.DTYPE_HIRAGANA;
	public static final int DTYPE_KATAKANA = HWR.DTYPE_KATAKANA;
	public static final int DTYPE_KOREAN = HWR.DTYPE_KOREAN;

	private static final Map<Long, Setting> settings = new HashMap<Long, Setting>();
	private static Setting attribute = new Setting();
	private static OnConnectionChangedListener listener;

	private DHWR() {
	}

	public static int SetParam(int type, byte[] value) {
		return HWR.ERR_SUCCESS;
	}

	public static int Create(String licensePath) {
		return HWR.ERR_SUCCESS;
	}

	public static int SetExternalLibraryPath(char[] path) {
		return HWR.ERR_SUCCESS;
	}

	/** Makes the setting with this handle the one Recognize uses. */
	public static synchronized int SetAttribute(long handle) {
		Setting setting = settings.get(handle);
		if (setting == null) return HWR.ERR_INVALID_ARGUMENTS;
		attribute = setting;
		return HWR.ERR_SUCCESS;
	}

	/** ERR_EMPTY_INK without a finished stroke; otherwise fills result with lines of blocks. */
	public static synchronized int Recognize(Ink ink, Result result) {
		if (ink.strokes.isEmpty()) return HWR.ERR_EMPTY_INK;
		for (List<InkShapes.Block> blocks : InkShapes.recognize(ink.strokes, attribute.mode, attribute.candidates)) {
			Line line = new Line();
			for (InkShapes.Block shape : blocks) {
				Block block = new Block();
				block.candidates.addAll(shape.candidates);
				line.add(block);
			}
			result.add(line);
		}
		return HWR.ERR_SUCCESS;
	}

	public static void ConnectServer() {
		if (listener != null) {
			listener.onConnected();
			listener.onSessionCreated();
		}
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
		int candidates = 10;
		int mode = HWR.MULTILINE;

		public Setting() {
			synchronized (DHWR.class) {
				handle = settings.size() + 1;
				settings.put(handle, this);
			}
		}

		public void SetCandidateSize(int size) {
			candidates = size;
		}

		public void SetMode(int mode) {
			this.mode = mode;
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
