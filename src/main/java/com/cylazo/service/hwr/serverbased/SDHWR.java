/*
 * Puts a server recognizer and a local MDHWR engine behind one HWR interface. Handles for ink,
 * setting and result objects are created through the local engine, and maps keyed by those handles
 * mirror ink and settings into packet objects the server client can send. Recognition pushes the
 * mirrored ink to the server, then uses the server, the local engine or both according to
 * enginePriority. Server results are copied into HWR.Result, Line and Block objects, some
 * registered by id so the getters can walk them. Connection changes and some configuration calls
 * run on one background thread in the order they are submitted.
 */
package com.cylazo.service.hwr.serverbased;

import com.cylazo.service.hwr.common.HWR;
import com.cylazo.service.hwr.common.OnConnectionChangedListener;
import com.cylazo.service.hwr.common.utils.Converter;
import com.cylazo.service.hwr.common.utils.DebugLog;
import com.cylazo.service.hwr.mobile.MDHWR;
import com.cylazo.service.hwr.packet.DhwrRecognizeResult;
import com.cylazo.service.hwr.packet.DhwrServerData;
import com.cylazo.service.hwr.serverbased.client.HWRClient;
import com.cylazo.service.hwr.serverbased.client.IServerBasedHwr;
import com.cylazo.service.hwr.serverbased.client.ServerBasedHwr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDHWR extends HWR {
	private final MDHWR localHwr;
	private String licenseKey;
	IServerBasedHwr serverHwr;
	private ExecutorService executor;
	/**
	 * Field initialisers run before the constructor body, so these system-property values, or
	 * their defaults, are the ones the constructor passes to ServerBasedHwr.
	 */
	private String serverHost = System.getProperty("hwr.server.host", "hwr-server.example");
	private int serverPort = Integer.getInteger("hwr.server.port", 6999);
	// 0: server only, 1: server then local, 2: local then server, 3: local only
	private int enginePriority = 1;
	/**
	 * Keys are boxed Long handles: inkObjects holds InkWrapper, settingObjects SettingWrapper,
	 * resultObjects HWR.Result, and lineObjects and blockObjects hold HWR.Line and HWR.Block by
	 * their mId. Lookups must pass a long, because an int key would box to Integer and never match
	 * an entry.
	 */
	private HashMap inkObjects      = new HashMap();
	private HashMap settingObjects  = new HashMap();
	private HashMap resultObjects   = new HashMap();
	private HashMap lineObjects     = new HashMap();
	private HashMap blockObjects    = new HashMap();
	/**
	 * Raw level byte from the last setParam(0, ...) call, returned as is by getLogLevel.
	 */
	private byte logLevel;

	/**
	 * The cast throws ClassCastException unless msdhwr is an MDHWR. The server client is built
	 * here with the given key, so serverHwr is set from construction on and create only replaces
	 * its key.
	 */
	public SDHWR(HWR msdhwr, String key) {
		localHwr = (MDHWR) msdhwr;
		executor = Executors.newSingleThreadExecutor();
		serverHwr = new ServerBasedHwr(serverHost, serverPort, key, new HWRClient());
	}

	/**
	 * The license key is the last line of the file at dataPath, or null if no such file exists;
	 * that same path is then used to create the local engine, whose result code is returned.
	 */
	public int create(char[] dataPath) {
		licenseKey = readKeyFile(String.copyValueOf(dataPath));
		if (serverHwr == null) {
			serverHwr = new ServerBasedHwr(serverHost, serverPort, licenseKey, new HWRClient());
		} else {
			serverHwr.setKey(licenseKey);
		}
		return localHwr.create(dataPath);
	}

	public int close() {
		serverHwr.destroy();
		return localHwr.close();
	}

	/**
	 * With both a setting wrapper and a server client present, the setting goes to both engines
	 * and 0 is returned whatever the local engine reports; otherwise only the local engine's
	 * result is returned.
	 */
	public int setAttribute(long settingID) {
        SettingWrapper setting = (SettingWrapper)settingObjects.get(settingID);
        if (setting != null && serverHwr != null) {
            serverHwr.setAttribute(setting.getSetting());
            localHwr.setAttribute(settingID);
        } else {
            return localHwr.setAttribute(settingID);
        }
		return 0;
	}

	public int recognizeWithContext(long inkObj, long resultObj) {
		boolean ok;
		try {
			// Session state is read once up front, so a session that drops during this call is not
			// seen by the switch below.
			ok = serverHwr.hasSession();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
        Object hwrInk = inkObjects.get(inkObj);
        // An unknown ink handle returns 5 and an unknown result handle returns 6, before anything
        // is sent to the server.
        if (hwrInk == null) {
            return 5;
        } else {

            Object hwrResult = resultObjects.get(resultObj);
            if (hwrResult == null) {
                return 6;
            }

            // The mirrored ink is pushed on every call, even when the switch then picks the local
            // engine only.
            if (hwrInk != null && serverHwr != null) {
                serverHwr.putInkData(((InkWrapper) hwrInk).getInk());
            }

            switch (enginePriority) {
                case 3:
                    return localHwr.recognize(inkObj, (HWR.Result)hwrResult);
                // Server only: a missing session returns 8 without trying the local engine, and
                // server or conversion errors are mapped through Converter.
                case 0:
                    if (ok) {
                        DhwrServerData.DhwrErrorCode errorCode = serverHwr.recognize();
                        if (errorCode == DhwrServerData.DhwrErrorCode.SUCCESS) {
                            errorCode = appendLinesWithContext(inkObj, (HWR.Result)hwrResult);
                            if (errorCode != DhwrServerData.DhwrErrorCode.SUCCESS) {
                                return Converter.convertErrorCode(errorCode);
                            } else {
                                return 0;
                            }
                        } else {
                            return Converter.convertErrorCode(errorCode);
                        }
                    }
                    return 8;
                // Server first: any failure (no session, recognize error, empty result) is dropped
                // and the local engine's result is returned instead.
                case 1:
                    if (ok) {
                        if (serverHwr.recognize() == DhwrServerData.DhwrErrorCode.SUCCESS) {
                            if (appendLinesWithContext(inkObj, (HWR.Result)hwrResult) == DhwrServerData.DhwrErrorCode.SUCCESS) {
                                return 0;
                            }
                        }
                    }
                    return localHwr.recognize(inkObj, (HWR.Result)hwrResult);
                // Local first: the server is only asked when the local engine returns non-zero; if
                // there is then no session, 15 is returned instead of the local code.
                case 2:
                    int err = localHwr.recognize(inkObj, (HWR.Result)hwrResult);
                    if (err != 0) {
                        if (ok) {
                            DhwrServerData.DhwrErrorCode errorCode = serverHwr.recognize();
                            if (errorCode == DhwrServerData.DhwrErrorCode.SUCCESS) {
                                errorCode = appendLinesWithContext(inkObj, (HWR.Result)hwrResult);
                                if (errorCode != DhwrServerData.DhwrErrorCode.SUCCESS) {
                                    return Converter.convertErrorCode(errorCode);
                                } else {
                                    return 0;
                                }
                            } else {
                                return Converter.convertErrorCode(errorCode);
                            }
                        }
                        return 15;
                    }
                    return err;
                // Unreachable while enginePriority stays within 0 to 3, which both setters
                // enforce.
                default:
                    return 13;
            }

        }
	}

	/**
	 * Same engine choice as recognizeWithContext, but unknown ink or result handles are not
	 * rejected: the ink push is skipped and the caller's Result object is filled through
	 * appendLines.
	 */
	public int recognize(long inkObj, HWR.Result resultObj) {
		boolean ok;
		try {
			ok = serverHwr.hasSession();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}

        Object hwrInk = inkObjects.get(inkObj);
        if (hwrInk != null && serverHwr != null) {
            serverHwr.putInkData(((InkWrapper)hwrInk).getInk());
        }

        switch (enginePriority) {
            case 3:
                return localHwr.recognize(inkObj, resultObj);
            case 0:
                if (ok) {
                    DhwrServerData.DhwrErrorCode errorCode = serverHwr.recognize();
                    if (errorCode == DhwrServerData.DhwrErrorCode.SUCCESS) {
                        errorCode = appendLines(resultObj);
                        if (errorCode != DhwrServerData.DhwrErrorCode.SUCCESS) {
                            return Converter.convertErrorCode(errorCode);
                        } else {
                            return 0;
                        }
                    } else {
                        return Converter.convertErrorCode(errorCode);
                    }
                }
                return 8;
            case 1:
                if (ok) {
                    if (serverHwr.recognize() == DhwrServerData.DhwrErrorCode.SUCCESS) {
                        if (appendLines(resultObj) == DhwrServerData.DhwrErrorCode.SUCCESS) {
                            return 0;
                        }
                    }
                }
                return localHwr.recognize(inkObj, resultObj);
            case 2:
                int err = localHwr.recognize(inkObj, resultObj);
                if (err != 0) {
                    if (ok) {
                        DhwrServerData.DhwrErrorCode dhwrErrorCode = serverHwr.recognize();
                        if (dhwrErrorCode == DhwrServerData.DhwrErrorCode.SUCCESS) {
                            dhwrErrorCode = appendLines(resultObj);
                            if (dhwrErrorCode != DhwrServerData.DhwrErrorCode.SUCCESS) {
                                return Converter.convertErrorCode(dhwrErrorCode);
                            } else {
                                return 0;
                            }
                        } else {
                            return Converter.convertErrorCode(dhwrErrorCode);
                        }
                    }
                    return 15;
                }
                return err;
            default:
                return 13;
        }
	}

	/**
	 * Connecting runs on the single-thread executor, so this returns true before the connection
	 * exists, and a failure inside the task never reaches the caller. Tasks run one at a time in
	 * submission order, so a connect queued before a disconnect finishes first.
	 */
	public boolean connectServer() {
		executor.execute(new Runnable() {
			public void run() {
				try {
					serverHwr.connect();
				} catch (NullPointerException e) {
					e.printStackTrace();
					throw new NullPointerException("mServerHwr is null. call create(String key)");
				}
			}
		});
		return true;
	}

	public boolean disConnectServer() {
		executor.execute(new Runnable() {
			public void run() {
				try {
					serverHwr.disconnect();
				} catch (NullPointerException e) {
					e.printStackTrace();
					throw new NullPointerException("mServerHwr is null. call create(String key)");
				}
			}
		});
		return true;
	}

	/**
	 * The local engine allocates the handle; the wrapper stored under it mirrors strokes for later
	 * server requests.
	 */
	public long createInkObject() {
		long inkObjectId = localHwr.createInkObject();
		InkWrapper wrapper = new InkWrapper(this, inkObjectId);
		inkObjects.put(inkObjectId, wrapper);
		return inkObjectId;
	}

	/**
	 * A handle already in the map is left alone, so calling this twice with the same value creates
	 * one local ink object and one wrapper; the handle is returned either way.
	 */
	public long createInkObject(long obj) {
        if (!inkObjects.containsKey(obj)) {
            localHwr.createInkObject(obj);
            InkWrapper wrapper = new InkWrapper(this, obj);
            inkObjects.put(obj, wrapper);
        }
		return obj;
	}

	/**
	 * Removes the map entry after the local object is destroyed; InkWrapper.finalize also calls
	 * this with its own handle.
	 */
	public void destroyInkObject(long obj) {
		localHwr.destroyInkObject(obj);
		inkObjects.remove(obj);
	}

	/**
	 * The point goes to the wrapper when one exists, but only the local engine's return value is
	 * reported.
	 */
	public boolean addPoint(long inkObj, int x, int y) {
		Object wrapper = inkObjects.get(inkObj);
		if (wrapper != null) {
			((InkWrapper)wrapper).addPoint(x, y);
		}
		return localHwr.addPoint(inkObj, x, y);
	}

	public boolean endStroke(long inkObj) {
		Object wrapper = inkObjects.get(inkObj);
		if (wrapper != null) {
			((InkWrapper)wrapper).endStroke();
		}
		return localHwr.endStroke(inkObj);
	}

	public void inkClear(long inkObj) {
		Object wrapper = inkObjects.get(inkObj);
		if (wrapper != null) {
			((InkWrapper)wrapper).clearInk();
		}
		localHwr.inkClear(inkObj);
	}

	/**
	 * Ink queries read the local engine only, never the mirrored wrapper.
	 */
	public boolean getInkPoint(long inkObj, int index, HWR.Point point) {
		return localHwr.getInkPoint(inkObj, index, point);
	}

	public int getInkCount(long inkObj) {
		return localHwr.getInkCount(inkObj);
	}

	/**
	 * Local handle plus a SettingWrapper whose DhwrSetting is what setAttribute(long) later sends
	 * to the server.
	 */
	public long createSettingObject() {
		long settingObjectId = localHwr.createSettingObject();
		SettingWrapper wrapper = new SettingWrapper(this, settingObjectId);
		settingObjects.put(settingObjectId, wrapper);
		return settingObjectId;
	}

	public void destroySettingObject(long obj) {
		localHwr.destroySettingObject(obj);
		settingObjects.remove(obj);
	}

	/**
	 * Each setting mutator below updates the wrapper, if any, first and then returns the local
	 * engine's result.
	 */
	public int setRecognitionMode(long obj, int mode) {
		Object wrapper = settingObjects.get(obj);
		if (wrapper != null) {
			((SettingWrapper)wrapper).setRecognitionMode(mode);
		}
		return localHwr.setRecognitionMode(obj, mode);
	}

	public int setCandidateSize(long obj, int size) {
		Object wrapper = settingObjects.get(obj);
		if (wrapper != null) {
			((SettingWrapper)wrapper).setCandidateSize(size);
		}
		return localHwr.setCandidateSize(obj, size);
	}

	public int addLanguage(long obj, int lang, int option) {
		Object wrapper = settingObjects.get(obj);
		if (wrapper != null) {
			((SettingWrapper)wrapper).addLanguage(lang, option);
		}
		return localHwr.addLanguage(obj, lang, option);
	}

	public int getLanguageSize(long obj) {
		return localHwr.getLanguageSize(obj);
	}

	public int clearLanguage(long obj) {
		Object wrapper = settingObjects.get(obj);
		if (wrapper != null) {
			((SettingWrapper)wrapper).clearLanguage();
		}
		return localHwr.clearLanguage(obj);
	}

	public int setUserCharSet(long obj, char[] charSet) {
		Object wrapper = settingObjects.get(obj);
		if (wrapper != null) {
			((SettingWrapper)wrapper).setUserCharSet(charSet);
		}
		return localHwr.setUserCharSet(obj, charSet);
	}

	/**
	 * The Result keeps the local handle in mId so appendLinesWithContext can ask the local engine
	 * for the matching line ids.
	 */
	public long createResultObject() {
		long resultObjectId = localHwr.createResultObject();
		HWR.Result result = new HWR.Result();
		result.mId = resultObjectId;
		resultObjects.put(resultObjectId, result);
		return resultObjectId;
	}

	/**
	 * Unknown handles give 0 lines rather than an error.
	 */
	public int getLineSize(long obj) {
		HWR.Result result = (HWR.Result)resultObjects.get(obj);
		if (result != null) {
			return result.size();
		}
		return 0;
	}

	/**
	 * Returns 0L when the handle is unknown or index is not below the line count.
	 */
	public long getLine(long obj, int index) {
		HWR.Result result = (HWR.Result)resultObjects.get(obj);
		if (result != null && result.size() > index) {
			HWR.Line line = (HWR.Line)result.get(index);
			return line.mId;
		}
		return 0L;
	}

	/**
	 * Only lines put into lineObjects by appendLinesWithContext are found here; any other handle
	 * gives 0.
	 */
	public int getBlockSize(long obj) {
		HWR.Line line = (HWR.Line)lineObjects.get(obj);
		if (line != null) {
			return line.size();
		}
		return 0;
	}

	public long getBlock(long obj, int index) {
		HWR.Line line = (HWR.Line)lineObjects.get(obj);
		if (line != null && line.size() > index) {
			HWR.Block block = (HWR.Block)line.get(index);
			return block.mId;
		}
		return 0L;
	}

	/**
	 * Stroke count comes from the server block info copied in appendLinesWithContext.
	 */
	public int getStrokeSize(long obj) {
		HWR.Block block = (HWR.Block)blockObjects.get(obj);
		if (block != null && block.info != null) {
			return block.info.stroke_count;
		}
		return 0;
	}

	/**
	 * Copies at most the smallest of size, indices.length and the stored index count, never below
	 * 0; for example size 5, a 3-slot array and 4 stored indices copy 3. Returns 6 for an unknown
	 * block or missing info, and 0 otherwise, even when nothing was copied.
	 */
	public int getStrokeIndices(long obj, int [] indices, int size) {
		HWR.Block block = (HWR.Block)blockObjects.get(obj);
		if (block == null || block.info == null) {
			return 6;
		}
		int[] strokeIndices = block.info.stroke_indices;
		if (indices != null && strokeIndices != null) {
			int count = Math.max(0, Math.min(size, Math.min(indices.length, strokeIndices.length)));
			System.arraycopy(strokeIndices, 0, indices, 0, count);
		}
		return 0;
	}

	public int getCandidateSize(long obj) {
		HWR.Block block = (HWR.Block)blockObjects.get(obj);
		if (block != null) {
			return block.candidates.size();
		}
		return 0;
	}

	/**
	 * Returns null for an unknown block or an index not below the candidate count.
	 */
	public String getCandidate(long obj, int index) {
		HWR.Block block = (HWR.Block)blockObjects.get(obj);
		if (block != null && block.candidates.size() > index) {
			return (String)block.candidates.get(index);
		}
		return null;
	}

	/**
	 * Each line's blocks are removed from blockObjects and then the line from lineObjects, by the
	 * ids set in appendLinesWithContext; the result entry goes last, since its contents are needed
	 * to find those ids.
	 */
	public void destroyResultObject(long obj) {
		HWR.Result result = (HWR.Result)resultObjects.get(obj);
		Iterator i = result.iterator();
		while (i.hasNext()) {
			HWR.Line line = (HWR.Line)i.next();
			Iterator j = line.iterator();
			while (j.hasNext()) {
				HWR.Block block = (HWR.Block)j.next();
				blockObjects.remove(block.mId);
			}
			lineObjects.remove(line.mId);
		}
		resultObjects.remove(obj);
	}

	/**
	 * Resource and path settings concern the local engine only.
	 */
	public void setExternalLibraryPath(char[] path) {
		localHwr.setExternalLibraryPath(path);
	}

	public void setExternalResourcePath(char[] path) {
		localHwr.setExternalResourcePath(path);
	}

	public int setExtendExternalResourcePath(char[] path) {
		return localHwr.setExtendExternalResourcePath(path);
	}

	public int setUseDownloadResourcePath(boolean isUseDown) {
		return localHwr.setUseDownloadResourcePath(isUseDown);
	}

	public int getHDBBaseVersion(char[] path) {
		return localHwr.getHDBBaseVersion(path);
	}

	/**
	 * A null server client turns into a NullPointerException whose message tells the caller to
	 * call create.
	 */
	public void setOnConnectionChangedListener(OnConnectionChangedListener listener) {
		try {
			serverHwr.setOnConnectionChangedListener(listener);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
	}

	/**
	 * Out-of-range values fall back to 1 instead of failing; for example 7 or -1 both set
	 * server-first, and 0 is always returned.
	 */
	public int setEnginePriority(int priority) {
		if (priority < 0 || priority >= 4) {
			priority = 1;
		}
		enginePriority = priority;
		return 0;
	}

	/**
	 * Queued behind any pending connect or disconnect; returns 0 before the server sees the value.
	 */
	public int setCoordinate(final int coord) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					serverHwr.setCoordinate(coord);
				} catch (NullPointerException e) {
					e.printStackTrace();
					throw new NullPointerException("mServerHwr is null. call create(String key)");
				}
			}
		});
		return 0;
	}

	/**
	 * Only the concrete ServerBasedHwr client accepts this; any other client returns 8.
	 */
	public int setRecognizeTimeout(int timeout) {
		if (serverHwr instanceof ServerBasedHwr) {
			((ServerBasedHwr)serverHwr).setRecognizeTimeout(timeout);
			return 0;
		} else {
			return 8;
		}
	}

	public int setRequestSessionTimeout(long timeout) {
		if (serverHwr instanceof ServerBasedHwr) {
			((ServerBasedHwr)serverHwr).setRequestSessionTimeout(timeout);
			return 0;
		} else {
			return 8;
		}
	}

	/**
	 * Server-only and local-only return that engine's comma-separated list as is. The mixed modes
	 * merge both lists in priority order without repeating entries from the second list.
	 */
	public String availableLanguageList() {
		String languages = null;
		StringBuffer languagesCanUse;
		switch (enginePriority) {
			case 3:
				languages = localHwr.availableLanguageList();
				break;
			case 0:
				languages = serverHwr.availableLanguageList();
				break;
			case 1:
				languagesCanUse = new StringBuffer();
				List languageListServer;
				String languageList = serverHwr.availableLanguageList();
				// "".split(",") yields one empty element, so an empty list string is turned into
				// an empty list explicitly.
				if (languageList.length() > 0) {
					languageListServer = new ArrayList(Arrays.asList(languageList.split(",")));
				} else {
					languageListServer = new ArrayList();
				}
				String[] languageListLocal;
				languageList = localHwr.availableLanguageList();
				if (languageList.length() > 0) {
					languageListLocal = languageList.split(",");
				} else {
					languageListLocal = new String[0];
				}
				// Example: server "en,ko" and local "ko,fr" give "en,ko,fr"; case 2 with the same
				// inputs gives "ko,fr,en".
				for (String localLang : languageListLocal) {
					if (!languageListServer.contains(localLang)) {
						languageListServer.add(localLang);
					}
				}
				for (Object mobLang : languageListServer) {
					languagesCanUse.append(mobLang).append(',');
				}
				// Drops the trailing comma added after the last entry; an empty merge stays "".
				if (languagesCanUse.length() > 0) {
					languagesCanUse.setLength(languagesCanUse.length() - 1);
				}
				languages = languagesCanUse.toString();
				break;
			case 2:
				languagesCanUse = new StringBuffer();
				List languageListMobile;
				String[] languageListServer2;
				String languageListStr = localHwr.availableLanguageList();
				if (languageListStr.length() > 0) {
					languageListMobile = new ArrayList(Arrays.asList(languageListStr.split(",")));
				} else {
					languageListMobile = new ArrayList();
				}
				languageListStr = serverHwr.availableLanguageList();
				if (languageListStr.length() > 0) {
					languageListServer2 = languageListStr.split(",");
				} else {
					languageListServer2 = new String[0];
				}
				for (String serverLang : languageListServer2) {
					if (!languageListMobile.contains(serverLang)) {
						languageListMobile.add(serverLang);
					}
				}
				for (Object mobileLang : languageListMobile) {
					languagesCanUse.append(mobileLang).append(',');
				}
				if (languagesCanUse.length() > 0) {
					languagesCanUse.setLength(languagesCanUse.length() - 1);
				}
				languages = languagesCanUse.toString();
				break;
		}
		return languages;
	}

	/**
	 * The server log state changes first; a null client throws before the local engine is touched.
	 */
	public int setLogEnable() {
		try {
			serverHwr.setLogEnable();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
		return localHwr.setLogEnable();
	}

	public int setLogDisable() {
		try {
			serverHwr.setLogDisable();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
		return localHwr.setLogDisable();
	}

	/**
	 * Only value 0 is treated as a log level: param[0] from 0 to 4 maps to NONE through DEBUG, and
	 * any other byte leaves NONE. Every call is still forwarded to the local engine.
	 */
	public int setParam(int value, byte[] param) {
        DebugLog.LogLevel level = DebugLog.LogLevel.NONE;
        if (value == 0) {
            this.logLevel = param[0];
            switch (param[0]) {
                case 0:
                    level = DebugLog.LogLevel.NONE;
                    break;
                case 1:
                    level = DebugLog.LogLevel.ERROR;
                    break;
                case 2:
                    level = DebugLog.LogLevel.WARN;
                    break;
                case 3:
                    level = DebugLog.LogLevel.INFO;
                    break;
                case 4:
                    level = DebugLog.LogLevel.DEBUG;
                    break;
            }
            try {
                serverHwr.setLogLevel(level);
            } catch (NullPointerException e) {
                e.printStackTrace();
                throw new NullPointerException("Engine is not created. call create(String key)");
            }
        }
		return localHwr.setParam(value, param);
	}

	public void getRevision(char[] revision) {
		localHwr.getRevision(revision);
	}

	/**
	 * Only the first reserved element is sent to the server as its option, and a missing or empty
	 * userCharacter array becomes "".
	 */
	@Deprecated
	public int setAttribute(int value, int[][] inputLang, int reservedCount, int[] reserved, char[] userCharacter) {
		int option = 0; String charSet = "";
		if (reserved != null && reserved.length > 0) {
			option = reserved[0];
		}
		if (userCharacter != null && userCharacter.length > 0) {
			charSet = String.copyValueOf(userCharacter);
		}
		try {
			serverHwr.setAttribute(value, inputLang, reservedCount, option, charSet);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
		return localHwr.setAttribute(value, inputLang, reservedCount, reserved, userCharacter);
	}

	/**
	 * Unlike setEnginePriority, an out-of-range priority here throws IllegalArgumentException
	 * instead of falling back to 1.
	 */
	@Deprecated
	public int setAttribute(int value, int[][] inputLang, int reservedCount, int[] reserved, char[] userCharacter, int engineOption) {
		if (engineOption < 0) {
			throw new IllegalArgumentException("priority must be greater than or equal to zero. priority : " + engineOption);
		}
		if (engineOption >= 4) {
			throw new IllegalArgumentException("priority shall be less than the ENGINE_PRIORITY_COUNT. priority : " + engineOption);
		}
		enginePriority = engineOption;
		return setAttribute(value, inputLang, reservedCount, reserved, userCharacter);
	}

	/**
	 * The server update is queued on the executor while the local engine updates at once, so the
	 * local result is returned before the server has the area.
	 */
	@Deprecated
	public int setWritingArea(final int left, final int top, final int right, final int bottom, final int countOfSyllable) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					serverHwr.setWritingArea(left, top, right, bottom, countOfSyllable);
				} catch (NullPointerException e) {
					e.printStackTrace();
					throw new NullPointerException("mServerHwr is null. call create(String key)");
				}
			}
		});
		return localHwr.setWritingArea(left, top, right, bottom, countOfSyllable);
	}

	/**
	 * Same engine choice as recognize(long, Result), but results go into candidatelist_ through
	 * updateCandidates and no ink is pushed first; the server uses the points sent by the
	 * deprecated addPoint and endStroke.
	 */
	@Deprecated
	public int recognize(boolean withContext) {
		boolean ok;
		try {
			ok = serverHwr.hasSession();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
		switch (enginePriority) {
			case 3:
				return localHwr.recognize(withContext);
			case 0:
				if (ok) {
					DhwrServerData.DhwrErrorCode dhwrErrorCode = serverHwr.recognize();
					if (dhwrErrorCode == DhwrServerData.DhwrErrorCode.SUCCESS) {
						dhwrErrorCode = updateCandidates();
						if (dhwrErrorCode != DhwrServerData.DhwrErrorCode.SUCCESS) {
							return Converter.convertErrorCode(dhwrErrorCode);
						} else {
							return 0;
						}
					} else {
						return Converter.convertErrorCode(dhwrErrorCode);
					}
				}
				return 8;
			case 1:
				if (ok) {
					if (serverHwr.recognize() == DhwrServerData.DhwrErrorCode.SUCCESS) {
						if (updateCandidates() == DhwrServerData.DhwrErrorCode.SUCCESS) {
							return 0;
						}
					}
				}
				return localHwr.recognize(withContext);
			case 2:
				int err = localHwr.recognize(withContext);
				if (err != 0) {
					if (ok) {
						DhwrServerData.DhwrErrorCode dhwrErrorCode = serverHwr.recognize();
						if (dhwrErrorCode == DhwrServerData.DhwrErrorCode.SUCCESS) {
							dhwrErrorCode = updateCandidates();
							if (dhwrErrorCode != DhwrServerData.DhwrErrorCode.SUCCESS) {
								return Converter.convertErrorCode(dhwrErrorCode);
							} else {
								return 0;
							}
						} else {
							return Converter.convertErrorCode(dhwrErrorCode);
						}
					}
					return 15;
				}
				return err;
			default:
				return 13;
		}
	}

	/**
	 * Sends the point straight to the server client rather than through an InkWrapper.
	 */
	@Deprecated
	public int addPoint(short x, short y) {
		try {
			serverHwr.addPoint(x, y);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
		return localHwr.addPoint(x, y);
	}

	@Deprecated
	public int endStroke() {
		try {
			serverHwr.endStroke();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
		return localHwr.endStroke();
	}

	@Deprecated
	public int inkClear() {
		try {
			serverHwr.inkClear();
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException("mServerHwr is null. call create(String key)");
		}
		return localHwr.inkClear();
	}

	@Deprecated
	public int getInkCount(int[] inkCount) {
		return localHwr.getInkCount(inkCount);
	}

	@Deprecated
	public int eraseAddPoint(short x, short y) {
		return localHwr.eraseAddPoint(x, y);
	}

	@Deprecated
	public int eraseEndStroke() {
		return localHwr.eraseEndStroke();
	}

	@Deprecated
	public int eraseSetThick(int thick) {
		return localHwr.eraseSetThick(thick);
	}

	@Deprecated
	public boolean getLanguageStatus(List retLangStatus, int mask) {
		return localHwr.getLanguageStatus(retLangStatus, mask);
	}

	@Deprecated
	public int unloadLanguageResource(int[] unloadLanguage) {
		return localHwr.unloadLanguageResource(unloadLanguage);
	}

	@Deprecated
	public byte getLogLevel() {
		return this.logLevel;
	}

	@Deprecated
    private DhwrServerData.DhwrErrorCode updateCandidates() {
        DhwrServerData.DhwrErrorCode errorCode;
        DhwrRecognizeResult.DhwrResult result = serverHwr.getRecognizedResult();
        if (result == null || result.size() <= 0) {
            errorCode = DhwrServerData.DhwrErrorCode.NO_RESULT;
        } else {
            List candidates = toCandidates(result);
            candidatelist_.clear();
            candidatelist_.addAll(candidates);
            setChanged();
            notifyObservers(candidatelist_);
            errorCode = DhwrServerData.DhwrErrorCode.SUCCESS;
        }
        return errorCode;
    }

	@Deprecated
    private ArrayList toCandidates(DhwrRecognizeResult.DhwrResult result) {
        ArrayList list = new ArrayList();
        DhwrRecognizeResult.DhwrLine line = (DhwrRecognizeResult.DhwrLine)result.get(0);
        for (DhwrRecognizeResult.DhwrBlock block : (Iterable<DhwrRecognizeResult.DhwrBlock>) line) {
            int size = block.size();
            HWR.Candidate candidate = new HWR.Candidate(this, size);
            candidate.candlist_.addAll(block);
            candidate.stroke_count = 0;
            candidate.stroke_indices = null;
            list.add(candidate);
        }
        return list;
    }

    /**
     * Copies every server line and block into the caller's Result. Unlike appendLinesWithContext,
     * the new lines and blocks get no ids and are not put into lineObjects or blockObjects.
     */
    private DhwrServerData.DhwrErrorCode appendLines(HWR.Result resultObj) {
        DhwrServerData.DhwrErrorCode errorCode;
        DhwrRecognizeResult.DhwrResult mobileResult = serverHwr.getRecognizedResult();
        if (mobileResult == null || mobileResult.size() <= 0) {
            errorCode = DhwrServerData.DhwrErrorCode.NO_RESULT;
        } else {
            Iterator lineIterator = mobileResult.iterator();
            while (lineIterator.hasNext()) {
                DhwrRecognizeResult.DhwrLine mobileLine = (DhwrRecognizeResult.DhwrLine)lineIterator.next();
                HWR.Line line = new HWR.Line();
                Iterator blockIterator = mobileLine.iterator();
                while (blockIterator.hasNext()) {
                    DhwrRecognizeResult.DhwrBlock mobileBlock = (DhwrRecognizeResult.DhwrBlock)blockIterator.next();
                    HWR.Block block = new HWR.Block();
                    block.info = new HWR.BlockInfo();
                    block.candidates.addAll(mobileBlock);
                    block.info.stroke_count = mobileBlock.info.stroke_count;
                    // The stroke index array is shared with the server block, not copied.
                    block.info.stroke_indices = mobileBlock.info.stroke_indices;
                    line.add(block);
                }
                resultObj.add(line);
            }
            errorCode = DhwrServerData.DhwrErrorCode.SUCCESS;
        }
        return errorCode;
    }

    /**
     * The local engine first recognizes the same ink into the same result handle so that it
     * allocates line and block ids. The server's i-th line and j-th block then take the local ids
     * at the same positions and are registered under them, which is what lets getBlockSize,
     * getBlock, getStrokeSize and getCandidate find them.
     */
    private DhwrServerData.DhwrErrorCode appendLinesWithContext(long inkObj, HWR.Result resultObj) {
		DhwrServerData.DhwrErrorCode errorCode;
		DhwrRecognizeResult.DhwrResult result = serverHwr.getRecognizedResult();
		if (result == null || result.size() <= 0) {
			errorCode = DhwrServerData.DhwrErrorCode.NO_RESULT;
		} else {
            long obtainResultObject = resultObj.mId;
            localHwr.recognizeWithContext(inkObj, obtainResultObject);
			for (int i = 0; i < result.size(); i++) {
				DhwrRecognizeResult.DhwrLine mobileLine = (DhwrRecognizeResult.DhwrLine) result.get(i);
				HWR.Line line = new HWR.Line();
				line.mId = localHwr.getLine(obtainResultObject, i);
				for (int j = 0; j < mobileLine.size(); j++) {
					DhwrRecognizeResult.DhwrBlock mobileBlock = (DhwrRecognizeResult.DhwrBlock) mobileLine.get(j);
					HWR.Block block = new HWR.Block();
					block.mId = localHwr.getBlock(line.mId, j);
					block.info = new HWR.BlockInfo();
					block.candidates.addAll(mobileBlock);
					block.info.stroke_count = mobileBlock.info.stroke_count;
					block.info.stroke_indices = mobileBlock.info.stroke_indices;
					line.add(block);
					blockObjects.put(block.mId, block);
				}
				resultObj.add(line);
				lineObjects.put(line.mId, line);
			}
            errorCode = DhwrServerData.DhwrErrorCode.SUCCESS;
		}
		return errorCode;
	}

	/**
	 * Returns null when the file does not exist, and readLastLine's result otherwise.
	 */
	private String readKeyFile(String licenseFile) {
		File f = new File(licenseFile);
		String key = null;
		if (f.exists()) {
			key = readLastLine(f);
		}
		return key;
	}

	// Reads the file backwards from its end and returns its last line, trimmed.
	private String readLastLine(File file) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long pos = raf.length() - 1;
			StringBuilder sb = new StringBuilder();
			// Walks from the last byte toward offset 0. A newline only at the last position, or a
			// carriage return only just before it, is skipped, so "x\nabc\r\n" yields "abc". Any
			// other line break ends the scan. An empty file gives pos -1, so the loop never runs
			// and "" is returned.
			for (long i = pos; i != -1; --i) {
				raf.seek(i);
				byte b = raf.readByte();
				if (b == 0xA) {
					if (i == pos){
						continue;
					} else {
						break;
					}
				} else if (b == 0xD) {
					if (i == pos - 1){
						continue;
					} else {
						break;
					}
				}
				// Bytes are collected in reverse order and flipped once at the end.
				sb.append((char) b);
			}
			return sb.reverse().toString().trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
			}
		}
		// Reached only after an I/O error, which has already been printed.
		return null;
	}
}
