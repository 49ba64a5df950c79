/*
 * Binds a native handwriting recognition engine through JNI and adapts it to the HWR API. The
 * constructor loads four shared libraries; if that fails, libraryLoaded becomes false and the
 * default ink and setting objects are never made. Ink and setting objects are created natively,
 * wrapped in InkObject and SettingObject, and kept in two maps keyed by handle, so the
 * handle-based methods look up the wrapper and delegate to it. Recognition walks a native tree of
 * lines, blocks and candidates into HWR.Result; the deprecated API works on the single defaultInk
 * and defaultSetting instead.
 */
package com.cylazo.service.hwr.mobile;

import com.cylazo.service.hwr.common.HWR;
import com.cylazo.service.hwr.common.HWR.Block;
import com.cylazo.service.hwr.common.HWR.BlockInfo;
import com.cylazo.service.hwr.common.HWR.Candidate;
import com.cylazo.service.hwr.common.HWR.Line;
import com.cylazo.service.hwr.common.HWR.Point;
import com.cylazo.service.hwr.common.HWR.Result;
import com.cylazo.service.hwr.common.OnConnectionChangedListener;
import com.cylazo.service.hwr.common.utils.DebugLog;
import com.cylazo.service.hwr.common.utils.DebugLog.LogLevel;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MDHWR extends HWR {

	/**
	 * Raw maps from native handle, boxed as Long, to its wrapper; a long argument to get or remove
	 * boxes to Long too, so lookups match. Holding the wrapper here keeps it from being finalized,
	 * which would destroy the native object.
	 */
	private HashMap	settingObjects		= new HashMap();
	private HashMap	inkObjects			= new HashMap();

	@Deprecated
	private SettingObject	defaultSetting;
	@Deprecated
	private InkObject		defaultInk;
	/**
	 * Scratch result shared by both recognize overloads; collectResults clears and refills it on
	 * every call.
	 */
	private HWR.Result	candidateResult	= new HWR.Result();
	/**
	 * Cleared only when a library fails to link in the constructor; create and several deprecated
	 * methods test it before touching native code.
	 */
	private boolean		libraryLoaded	= true;

	public MDHWR(String strLibraryPath) {

		// findLibraryPath returns the full path of libdhwr.so or null; on null the libraries are
		// loaded by name from the default library path instead.
		try {
			String strFullLibPath = findLibraryPath("5.2.3", strLibraryPath);

			if (strFullLibPath != null) {
				// Cuts the file name off to get its directory, e.g. "/system/lib/libdhwr.so"
				// becomes "/system/lib/", and loads the other libraries from there in the same
				// order as the fallback branch.
				String strLibDir = strFullLibPath.substring(0, strFullLibPath.length() - "libdhwr.so".length());
				System.load(strLibDir + "libstlport_shared.so");
				System.load(strLibDir + "libdhwr-base.so");
				System.load(strLibDir + "libdhwr-core.so");
				System.load(strLibDir + "libdhwr.so");

				DebugLog.printLog(LogLevel.INFO, "Load Library path = " + strFullLibPath);
			} else {
				System.loadLibrary("stlport_shared");
				System.loadLibrary("dhwr-base");
				System.loadLibrary("dhwr-core");
				System.loadLibrary("dhwr");

				// The fallback branch is logged at ERROR even when these loads succeed.
				DebugLog.printLog(LogLevel.ERROR, "GetLibraryPath fail");
			}
		} catch (UnsatisfiedLinkError e) {

			// An UnsatisfiedLinkError from any of the eight load calls lands here.
			e.printStackTrace();

			libraryLoaded = false;
		}

		// The default wrappers call native constructors, so they are built only after loading
		// succeeded; otherwise they stay null, and the deprecated addPoint, endStroke, inkClear,
		// getInkCount and setAttribute return 8 before reaching them.
		if (libraryLoaded) {
			defaultSetting = new SettingObject(this);
			defaultInk = new InkObject(this);
		}
	}

	/* Prefers the library in the given directory, then the system one; null if neither exists. */
	private String findLibraryPath(String version, String buildDirectory) 
	{
	  // A missing file becomes null so the choice below only has to test for null.
	  File file = new File("/system/lib/libdhwr.so");
	  String ret = null;
	  if (!file.exists()) {
	    file = null;
	  }

	  // buildDirectory is joined with no separator, so it needs a trailing slash: "/data/app/lib/"
	  // gives "/data/app/lib/libdhwr.so".
	  File file_ext = new File(buildDirectory + "libdhwr.so");
	  if (!file_ext.exists()) {
		  file_ext = null;
		  }
		  if ((file != null) || (file_ext != null)) {
		    if (file_ext == null) {
		      ret = "/system/lib/libdhwr.so";
		    } else {
		      ret = buildDirectory + "libdhwr.so";
		    }
		  }

		  return ret;
		}
	
	@Override
	public int create(char[] szDataPath) {

		// 8 is returned without calling the engine when the libraries did not load.
		int nRet = 8;

		if (libraryLoaded) {
			nRet = Create(String.copyValueOf(szDataPath));

			if (libraryLoaded) {
				// Fresh default wrappers replace the earlier ones; the old native objects are
				// freed only when their wrappers are finalized.
				defaultSetting = new SettingObject(this);
				defaultInk = new InkObject(this);
			}
		}

		return nRet;
	}

	@Override
	public int close() {

		return Close();
	}

	@Override
	public int setAttribute(long setting) {

		// Returns 6 without calling the engine when the handle was not made by createSettingObject
		// or has since been destroyed.
		int nRet = 6;

		SettingObject settingObject = (SettingObject) settingObjects.get(setting);

		if (settingObject != null) {
			nRet = SetAttribute(settingObject.getHandle());
		}

		return nRet;
	}

	@Override
	public int recognizeWithContext(long ink, long result) {

		// Passes raw ink and result handles straight to the engine with no map lookup, so handles
		// not registered here are accepted too.
		return RecognizeWithContext(ink, result);
	}

	@Override
	public int recognize(long ink, Result result) {

		// 5 is returned when the ink handle is not registered.
		int nRet = 5;
		InkObject inkObj = (InkObject) inkObjects.get(ink);

		if (inkObj != null) {

			if (result == null) {
				result = new Result();
			}

			// Recognition fills the shared candidateResult first; the caller's result is cleared
			// and refilled only on success with at least one line, and left as it was on an engine
			// error.
			int engRet = collectResults(inkObj, candidateResult);

			/* A successful recognition without any candidate is reported as no result. */
			if (engRet == 0) {
				if (candidateResult.size() == 0)
					nRet = 1;
				else {
					result.clear();
					result.addAll(candidateResult);
					nRet = engRet;
				}
			} else {
				nRet = engRet;
			}

		}

		return nRet;
	}

	/**
	 * Creates a native result object, runs recognition into it, copies every line, block, stroke
	 * list and candidate string into result, then destroys the native object. Blocks without
	 * candidates and lines left without blocks are dropped, so indexes in result can be lower than
	 * the engine's.
	 */
	private int collectResults(InkObject inkObject, Result result) {

		long resultObj;
		long lineObj, blockObj;
		long lineCount, blockCount;
		String candidateStr;

		result.clear();
		resultObj = CreateResultObject();

		// The engine's return code is only handed back; the tree is read whatever it is.
		int nRet = RecognizeWithContext(inkObject.getHandle(), resultObj);
		lineCount = GetLineSize(resultObj);
		for (int i = 0; i < lineCount; i++) {
			HWR.Line currentLine = new Line();
			lineObj = GetLine(resultObj, i);
			blockCount = GetBlockSize(lineObj);
			for (int j = 0; j < blockCount; j++) {
				HWR.Block currentBlock = new Block();
				blockObj = GetBlock(lineObj, j);

				HWR.BlockInfo engineBlockInfo = new BlockInfo();
				engineBlockInfo.stroke_count = GetStrokeSize(blockObj);
				// The array is sized to the stroke count before the native call fills it, e.g. a
				// count of 3 gives a three-slot array that GetStrokeIndices writes into.
				engineBlockInfo.stroke_indices = new int[engineBlockInfo.stroke_count];
				GetStrokeIndices(blockObj,
						engineBlockInfo.stroke_indices,
						engineBlockInfo.stroke_count);
				currentBlock.info = engineBlockInfo;
				DebugLog.printLog(LogLevel.DEBUG, "DHWR.java Stroke count : " + engineBlockInfo.stroke_count);
				for (int k = 0; k < engineBlockInfo.stroke_count; k++)
					DebugLog.printLog(LogLevel.DEBUG, "DHWR.java Stroke [" + k + "] : " + engineBlockInfo.stroke_indices[k]);

				int candidateCount = GetCandidateSize(blockObj);
				for (int k = 0; k < candidateCount; k++) {
					candidateStr = GetCandidate(blockObj, k);

					// Builds a debug-only form of the candidate with each UTF-16 unit in hex: "ab"
					// becomes "ab(0x61 0x62)", with no space after the last code.
					String charCodeStr = "";

					for (int l = 0; l < candidateStr.length(); ++l) {
						char c = candidateStr.charAt(l);
						charCodeStr += "0x" + Integer.toHexString(((int) c) & 0xFFFF);

						if (l != candidateStr.length() - 1) {
							charCodeStr += " ";
						}
					}

					charCodeStr = candidateStr + "(" + charCodeStr + ")";

					DebugLog.printLog(LogLevel.DEBUG, "DHWR.java [" + i + "," + j + "," + k + "]: \"" +
							charCodeStr + "\"");

					currentBlock.candidates.add(candidateStr);
				}

				// Skipping empty blocks means the engine's block j may sit at a lower index in
				// currentLine, while the log lines still print the engine's i, j and k.
				if (!currentBlock.candidates.isEmpty()) {
					currentLine.add(currentBlock);
				}
			}

			if (!currentLine.isEmpty()) {
				result.add(currentLine);
			}
		}

		// Freed only after all strings and indices are copied into Java objects, since every line
		// and block handle above was obtained from this result.
		DestroyResultObject(resultObj);

		return nRet;
	}

	@Override
	public boolean connectServer() {
		// No server connection exists for this native engine; both connect and disconnect return
		// false.
		return false;
	}

	@Override
	public boolean disConnectServer() {
		return false;
	}

	@Override
	public long createInkObject() {

		long handle = -1;

		// Creates a new native ink object and registers its wrapper under the returned handle,
		// keeping it reachable until destroyInkObject.
		InkObject inkObj = new InkObject(this);
		handle = inkObj.getHandle();
		inkObjects.put(handle, inkObj);

		return handle;

	}

	@Override
	public long createInkObject(long handle) {

		// Adopts a handle made elsewhere without creating a native object; a handle already
		// present keeps its existing wrapper. The new wrapper still destroys the handle when
		// finalized, so ownership passes to it.
		if (!inkObjects.containsKey(handle)) {
			InkObject inkObj = new InkObject(this, handle);
			inkObjects.put(handle, inkObj);
		}

		return handle;
	}

	@Override
	public void destroyInkObject(long handle) {

		// Only unregisters the wrapper; the native ink is destroyed later, when the garbage
		// collector finalizes the wrapper.
		inkObjects.remove(handle);
	}

	@Override
	public boolean addPoint(long handle, int x, int y) {

		// An unknown handle gives false, the same as a point the engine rejects.
		boolean bReturn = false;

		InkObject inkObj = (InkObject) inkObjects.get(handle);

		if (inkObj != null)
			bReturn = inkObj.addPoint(x, y);

		return bReturn;
	}

	@Override
	public boolean endStroke(long handle) {

		boolean bReturn = false;

		InkObject inkObj = (InkObject) inkObjects.get(handle);

		if (inkObj != null)
			bReturn = inkObj.endStroke();

		return bReturn;
	}

	@Override
	public void inkClear(long handle) {

		// An unknown handle is ignored without any signal.
		InkObject inkObj = (InkObject) inkObjects.get(handle);

		if (inkObj != null) {
			inkObj.clearInk();
		}
	}

	@Override
	public boolean getInkPoint(long handle, int strokeIndex, Point point) {

		boolean bReturn = false;

		InkObject inkObj = (InkObject) inkObjects.get(handle);

		if (inkObj != null) {
			bReturn = inkObj.getPoint(strokeIndex, point);
		}

		return bReturn;
	}

	@Override
	public int getInkCount(long handle) {

		// Returns 0 for an unknown handle, which callers cannot tell apart from an empty ink.
		int nReturn = 0;

		InkObject inkObj = (InkObject) inkObjects.get(handle);

		if (inkObj != null) {
			nReturn = inkObj.getInkCount();
		}

		return nReturn;
	}

	@Override
	public long createSettingObject() {

		long handle = -1;

		// Each call makes a new native setting object and registers it, as createInkObject does
		// for ink.
		SettingObject settingObj = new SettingObject(this);
		handle = settingObj.getHandle();
		settingObjects.put(handle, settingObj);

		return handle;
	}

	@Override
	public void destroySettingObject(long handle) {

		// As with destroyInkObject, the native setting is freed only when its wrapper is
		// finalized.
		settingObjects.remove(handle);
	}

	@Override
	public int setRecognitionMode(long handle, int nMode) {

		// These setting methods return 6 for an unregistered handle and otherwise pass on the
		// engine's code; getLanguageSize returns 0 instead.
		int nReturn = 6;

		SettingObject settingObj = (SettingObject) settingObjects.get(handle);

		if (settingObj != null) {
			nReturn = settingObj.setRecognitionMode(nMode);
		}

		return nReturn;
	}

	@Override
	public int setCandidateSize(long handle, int nCandSize) {

		int nReturn = 6;

		SettingObject settingObj = (SettingObject) settingObjects.get(handle);

		if (settingObj != null) {
			nReturn = settingObj.setCandidateSize(nCandSize);
		}

		return nReturn;
	}

	@Override
	public int addLanguage(long handle, int LangId, int SubLangId) {

		int nReturn = 6;

		SettingObject settingObj = (SettingObject) settingObjects.get(handle);

		if (settingObj != null) {
			nReturn = settingObj.addLanguage(LangId, SubLangId);
		}

		return nReturn;
	}

	@Override
	public int getLanguageSize(long handle) {

		int nReturn = 0;

		SettingObject settingObj = (SettingObject) settingObjects.get(handle);

		if (settingObj != null) {
			nReturn = settingObj.getLanguageSize();
		}

		return nReturn;
	}

	@Override
	public int clearLanguage(long handle) {

		int nReturn = 6;

		SettingObject settingObj = (SettingObject) settingObjects.get(handle);

		if (settingObj != null) {
			nReturn = settingObj.clearLanguage();
		}

		return nReturn;
	}

	@Override
	public int setUserCharSet(long handle, char[] pUserChar) {

		int nReturn = 6;

		SettingObject settingObj = (SettingObject) settingObjects.get(handle);

		if (settingObj != null) {
			nReturn = settingObj.setUserCharSet(pUserChar);
		}

		return nReturn;
	}

	@Override
	public long createResultObject() {

		// Result objects are not kept in a map: each handle from here is released only by
		// destroyResultObject, and the accessors below hand handles straight to the engine.
		return CreateResultObject();
	}

	@Override
	public int getLineSize(long handle) {

		return GetLineSize(handle);
	}

	@Override
	public long getLine(long handle, int index) {

		return GetLine(handle, index);
	}

	@Override
	public int getBlockSize(long handle) {

		return GetBlockSize(handle);
	}

	@Override
	public long getBlock(long handle, int index) {

		return GetBlock(handle, index);
	}

	@Override
	public int getStrokeSize(long handle) {

		return GetStrokeSize(handle);
	}

	@Override
	public int getStrokeIndices(long handle, int[] pStrokeIndices, int nSize) {

		// collectResults sizes the array to the stroke count and passes that same count as nSize.
		return GetStrokeIndices(handle, pStrokeIndices, nSize);
	}

	@Override
	public int getCandidateSize(long handle) {

		return GetCandidateSize(handle);
	}

	@Override
	public String getCandidate(long handle, int index) {

		return GetCandidate(handle, index);
	}

	@Override
	public void destroyResultObject(long handle) {

		DestroyResultObject(handle);
	}

	@Override
	public void setExternalLibraryPath(char[] pLibPath) {

		SetExternalLibraryPath(pLibPath);
	}

	@Override
	public void setExternalResourcePath(char[] pResPath) {
		SetExternalResourcePath(pResPath);
	}

	@Override
	public int setExtendExternalResourcePath(char[] pResPath) {

		return SetExtendExternalResourcePath(pResPath);
	}

	@Override
	public int setUseDownloadResourcePath(boolean bReturn) {

		return SetUseDownloadResourcePath(bReturn);
	}

	@Override
	public int getHDBBaseVersion(char[] pHDBBaseVersion) {

		return GetHDBBaseVersion(pHDBBaseVersion);
	}

	/**
	 * The listener is dropped, as no connection state exists here; the four setters that follow
	 * return 0 without calling the engine.
	 */
	@Override
	public void setOnConnectionChangedListener(
			OnConnectionChangedListener mOnConnRespListener) {

	}

	@Override
	public int setEnginePriority(int engine) {
		return 0;
	}

	@Override
	public int setCoordinate(int coordinate) {
		return 0;
	}

	@Override
	public int setRecognizeTimeout(int timeoutMs) {
		return 0;
	}

	@Override
	public int setRequestSessionTimeout(long timeoutMs) {
		return 0;
	}
	
	@Override
	public String availableLanguageList() {

		return AvailableLanguageList();
	}

	@Override
	public int setLogEnable() {
		// Sends parameter type 0 with an 8-byte buffer whose first byte is 4 and the rest zero;
		// setLogDisable sends the same with first byte 0, and getLogLevel reads byte 0 of that
		// parameter back.
		byte nNo = 4;
		byte byte1 = 0;
		byte byte2 = 0;
		byte byte3 = 0;
		byte byte4 = 0;
		byte byte5 = 0;
		byte byte6 = 0;
		byte byte7 = 0;

		byte[] pParamBuffer = { nNo, byte1, byte2, byte3, byte4,
				byte5, byte6, byte7 };

		return SetParam(0,
				pParamBuffer);
	}

	@Override
	public int setLogDisable() {
		byte nYes = 0;
		byte byte1 = 0;
		byte byte2 = 0;
		byte byte3 = 0;
		byte byte4 = 0;
		byte byte5 = 0;
		byte byte6 = 0;
		byte byte7 = 0;

		byte[] pParamBuffer = { nYes, byte1, byte2, byte3, byte4,
				byte5, byte6, byte7 };

		return SetParam(0,
				pParamBuffer);
	}

	@Override
	public int setParam(int parameterType, byte[] pByteParam) {

		return SetParam(parameterType, pByteParam);
	}

	@Override
	public void getRevision(char[] pVersion) {

		GetRevision(pVersion);
	}

	/*
	 * Deprecated Area
	 *
	 **/

	@Override
	@Deprecated
	public int setAttribute(int nMode, int[][] pNumLangInfo, int nCount,
			int[] pCandSize, char[] pUserChar) {

		// 8 when the libraries did not load; otherwise 0, whatever the setting calls and
		// SetAttribute return.
		int nReturn = 8;

		if (libraryLoaded) {

			// Languages are cleared first so the list given here replaces, rather than adds to,
			// those of an earlier call.
			defaultSetting.clearLanguage();
			defaultSetting.setRecognitionMode(nMode);
			// Only pCandSize[0] is read; pNumLangInfo needs at least nCount rows of two or more
			// entries, and a null pUserChar leaves the user character set as it was.
			defaultSetting.setCandidateSize(pCandSize[0]);

			for (int i = 0; i < nCount; i++) {
				defaultSetting.addLanguage(pNumLangInfo[i][0],
						pNumLangInfo[i][1]);
			}

			if (pUserChar != null) {
				defaultSetting.setUserCharSet(pUserChar);
			}

			// The configured default setting becomes the engine's active attribute set.
			SetAttribute(defaultSetting.getHandle());

			nReturn = 0;
		}

		return nReturn;
	}

	@Override
	@Deprecated
	public int setAttribute(int nMode, int[][] pNumLangInfo, int nCount,
			int[] pCandSize, char[] pUserChar, int nExtraAddCount) {

		// Delegates to the five-argument form.
		return this.setAttribute(nMode, pNumLangInfo, nCount, pCandSize,
				pUserChar);
	}

	@Override
	@Deprecated
	public int setWritingArea(int left, int top, int right, int bottom,
			int ctrlIdentifier) {
		return 0;
	}

	@Override
	@Deprecated
	public int recognize(boolean bErase) {
		// Clearing first means observers never see candidates from an earlier call.
		candidatelist_.clear();

		// Precondition: the libraries loaded, since defaultInk is null otherwise and is used here
		// without a libraryLoaded check.
		int engRet = collectResults(defaultInk, candidateResult);

		if (engRet == 0) {
			// An empty result returns 1 before observers are notified; on a nonzero engRet
			// observers still get the emptied list.
			if (candidateResult.size() == 0)
				return 1;

			/* Only the first line is turned into candidates. */
			for (Block currentBlock : (Iterable<Block>) (Line) candidateResult.get(0)) {
				int size = currentBlock.candidates.size();
				Candidate candidate = new Candidate(this, size);
				candidate.candlist_.addAll(currentBlock.candidates);
				candidate.stroke_count = currentBlock.info.stroke_count;
				// The stroke index array is shared with the block, not copied, so a change through
				// either shows in both.
				candidate.stroke_indices = currentBlock.info.stroke_indices;
				candidatelist_.add(candidate);
			}
		}

		// Observers get the same candidatelist_ instance on every call, so its contents change on
		// the next recognize.
		this.setChanged();
		this.notifyObservers(candidatelist_);
		return engRet;
	}

	@Override
	@Deprecated
	public int addPoint(short x, short y) {
		int returnCo;
		// The library check has to come first because defaultInk is null when loading failed; 3
		// means the engine rejected the point.
		if (!libraryLoaded) {
			returnCo = 8;
		} else {
			if (!defaultInk.addPoint(x, y)) {
				returnCo = 3;
			} else {
				returnCo = 0;
			}
		}

		return returnCo;
	}

	@Override
	@Deprecated
	public int endStroke() {
		int returnCo;
		if (!libraryLoaded) {
			returnCo = 8;
		} else {
			if (!defaultInk.endStroke()) {
				returnCo = 3;
			} else {
				returnCo = 0;
			}
		}

		return returnCo;
	}

	@Override
	@Deprecated
	public int inkClear() {
		// Unlike addPoint and endStroke, clearing reports no engine failure; it returns 0 whenever
		// the library is loaded.
		int returnCo;
		if (!libraryLoaded) {
			returnCo = 8;
		} else {
			defaultInk.clearInk();
			returnCo = 0;
		}

		return returnCo;
	}

	@Override
	@Deprecated
	public int getInkCount(int[] pInkCount) {

		if (!libraryLoaded)
			return 8;
		// The count goes into the first slot, so pInkCount needs a length of at least one.
		pInkCount[0] = defaultInk.getInkCount();
		return 0;
	}

	/**
	 * The erase methods, getLanguageStatus and unloadLanguageResource do nothing here and return a
	 * constant.
	 */
	@Override
	@Deprecated
	public int eraseAddPoint(short x, short y) {

		return 0;
	}

	@Override
	@Deprecated
	public int eraseEndStroke() {

		return 0;
	}

	@Override
	@Deprecated
	public int eraseSetThick(int nRadius) {

		return 0;
	}

	@Override
	@Deprecated
	public boolean getLanguageStatus(List infoList, int nSize) {

		return false;
	}

	@Override
	@Deprecated
	public int unloadLanguageResource(int[] pLangRemoveList) {

		return 0;
	}

	@Override
	@Deprecated
	public byte getLogLevel() {

		// The 8-byte buffer matches the ones setLogEnable and setLogDisable send for parameter
		// type 0; only its first byte is returned.
		byte[] buffer = new byte[8];
		GetParam(0, buffer);
		return buffer[0];
	}

	/**
	 * JNI entry points into the loaded libraries; each long is an engine handle for a setting,
	 * ink, result, line or block object.
	 */
	final native int Create(String szDataPath);

	final native int Close();

	final native int SetAttribute(long setting);

	final native int RecognizeWithContext(long ink, long result);

	// SettingObject
	final native long CreateSettingObject();

	final native void DestroySettingObject(long setting);

	final native int SetRecognitionMode(long setting, int nMode);

	final native int SetCandidateSize(long setting, int nCandSize);

	final native int AddLanguage(long setting, int LangId, int SubLangId);

	final native int GetLanguageSize(long setting);

	final native int ClearLanguage(long setting);

	final native int SetUserCharSet(long setting, char[] pUserChar);

	// InkObject
	final native long CreateInkObject();

	final native void DestroyInkObject(long ink);

	final native boolean AddPoint(long ink, int x, int y);

	final native boolean EndStroke(long ink);

	final native void InkClear(long ink);

	final native boolean GetInkPoint(long ink, int strokeIndex, Point point);

	final native int GetInkCount(long ink);

	// ResultObject
	final native long CreateResultObject();

	final native int GetLineSize(long result);

	final native long GetLine(long result, int index);

	final native int GetBlockSize(long line);

	final native long GetBlock(long line, int index);

	final native int GetStrokeSize(long block);

	final native int GetStrokeIndices(long block, int[] pStrokeIndices,
			int nSize);

	final native int GetCandidateSize(long block);

	final native String GetCandidate(long block, int index);

	final native void DestroyResultObject(long result);

	// Setting
	final native int SetExternalLibraryPath(char[] pLibPath);

	final native int SetExternalResourcePath(char[] pResPath);

	final native int SetExtendExternalResourcePath(char[] pResPath);

	final native int SetUseDownloadResourcePath(boolean bReturn);

	final native int GetHDBBaseVersion(char[] pHDBBaseVersion);

	final native String AvailableLanguageList();

	final native int GetParam(int nParameterType, byte[] pParam);

	final native int SetParam(int nParameterType, byte[] pParam);

	final native int GetRevision(char[] version_buffer);

	/**
	 * Wraps one native ink handle; the one-argument constructor creates it through the engine and
	 * the two-argument one adopts an existing handle. Either way finalize destroys the handle, so
	 * the wrapper owns the native object from then on.
	 */
	static class InkObject {

		final MDHWR		engine;
		private long	handle;

		public InkObject(MDHWR engine) {
			this.engine = engine;
			this.handle = engine.CreateInkObject();
		}

		public InkObject(MDHWR engine, long handle) {
			this.engine = engine;
			this.handle = handle;
		}

		@Override
		protected void finalize() throws Throwable {
			// Runs only once the wrapper is unreachable, which the maps in MDHWR prevent until the
			// handle is unregistered or the engine itself becomes unreachable.
			this.engine.DestroyInkObject(this.handle);
			super.finalize();
		}

		public boolean addPoint(int x, int y) {
			return engine.AddPoint(handle, x, y);
		}

		public boolean endStroke() {
			return engine.EndStroke(handle);
		}

		public void clearInk() {
			engine.InkClear(handle);
		}

		public boolean getPoint(int StrokeIndex, Point point) {
			return engine.GetInkPoint(handle, StrokeIndex, point);
		}

		public int getInkCount() {
			return engine.GetInkCount(handle);
		}

		public long getHandle() {
			return this.handle;
		}
	}

	/**
	 * Wraps one native setting handle, always created through the engine and destroyed in
	 * finalize; each setter forwards to the native call with that handle and returns its code.
	 */
	static class SettingObject {

		final MDHWR		engine;
		private long	handle;

		public SettingObject(MDHWR engine) {
			this.engine = engine;
			this.handle = engine.CreateSettingObject();
		}

		@Override
		protected void finalize() throws Throwable {
			this.engine.DestroySettingObject(this.handle);
			super.finalize();
		}

		public int setRecognitionMode(int nMode) {
			return engine.SetRecognitionMode(handle, nMode);
		}

		public int setCandidateSize(int nCandSize) {
			return engine.SetCandidateSize(handle, nCandSize);
		}

		public int addLanguage(int LangId, int SubLangId) {
			return engine.AddLanguage(handle, LangId, SubLangId);
		}

		public int getLanguageSize() {
			return engine.GetLanguageSize(handle);
		}

		public int clearLanguage() {
			return engine.ClearLanguage(handle);
		}

		public int setUserCharSet(char[] pUserChar) {
			return engine.SetUserCharSet(handle, pUserChar);
		}

		public long getHandle() {
			return this.handle;
		}
	}
}
