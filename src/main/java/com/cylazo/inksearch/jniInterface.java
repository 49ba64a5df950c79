package com.cylazo.inksearch;

import unnamed.InkPointList;

public class jniInterface {
	
	static {
		// The native library must load before any native method here runs; otherwise those calls
		// fail with UnsatisfiedLinkError.
		System.loadLibrary("dise");

    }
	
	/**
	 * Storage and searcher handles are plain longs. Nothing on the Java side frees them, so each
	 * one needs its matching destroy call.
	 */
	public static final native long createStorage(String path);

	public static final native int destroyStorage(long storage);

	public static final native int setLogLevel(int level);
	
	public static final native jniInterface$Option getOption();

	public static final native int setOption(long searcher, jniInterface$Option option);

	public static final long createDefaultSearcher() {
		return createSearcher("");
	}

	public static final native long createSearcher(String dict);

	public static final native int destroySearcher(long searcher);
	
	public static final native int setStorageToSearcher(long searcher, long storage);

	public static final native int addMemo(long searcher, int memoId, InkPointList inkPointList);

	public static final native int updateMemo(long searcher, int memoId, InkPointList inkPointList);

	public static final native int deleteMemo(long searcher, int memoId);
	
	public static final native int[] getMemoIdList(long searcher);
	
	public static final native int[] checkMemoIdList(long searcher,int[] memoId);

	public static final native int deleteMemoAll(long searcher);

	public static final native int buildIndex(long searcher);

	public static final native int getMemoSize(long searcher);

	public static final native int getStrokeSize(long searcher, int memoId);

	public static final native jniInterface$ResultArray doSearch(long searcher, int[] memoid, InkPointList inkPointList);

	/**
	 * Static-only API; this class cannot be instantiated.
	 */
	private jniInterface() {
	}
}
