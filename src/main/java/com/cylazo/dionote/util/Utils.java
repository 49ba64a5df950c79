/*
 * Static helpers for file naming, memo image rendering, widget broadcasts, preferences and
 * sync-info strings. The path builders compose locations under DioNotePlusApp.notebookRootPath and
 * workPath. prevNThumbFileExistCheck uses them to find a memo's preview and thumbnail, and it
 * regenerates missing ones through getBitmapFromMemoDataFile, which decodes a .dat file with
 * CanvasCodec and renders it at the requested size. Widget events are plain broadcasts whose
 * action strings and extra keys must match the receivers. Each sync target keeps its own
 * preferences file, and login info is stored as newline-separated records of slash-separated
 * fields, which getSyncInfo, isExistUserName and buildSyncInfoString parse and rewrite.
 */
package com.cylazo.dionote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.util.sync.SyncInfo;
import com.cylazo.dionote.util.sync.SyncType;
import com.cylazo.inktextedit.editview.InkTextEdit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.CanvasCodec;
import unnamed.EditState;
import unnamed.FileUtils;
import unnamed.MemoContent;

public class Utils {

	/**
	 * Replaces each of the nine characters \ / : * ? " < > | with '_' and keeps every other
	 * character, so the length is unchanged; e.g. "a/b:c" becomes "a_b_c". A null argument throws.
	 */
	public static String stringCheck(String p_string) {
		int i;
		char c;
		StringBuilder str = new StringBuilder();
		for (i = 0; i < p_string.length(); i++) {
			c = p_string.charAt(i);
			if (c == '\\' || c == '/' || c == ':' || c == '*' || c == '?'
					|| c == '"' || c == '<' || c == '>' || c == '|') {
				str.append('_');
				continue;
			}
			str.append(c);
		}

		return str.toString();
	}

	/**
	 * Plain suffix test that is case-sensitive, so "memo.DAT" does not match ".dat".
	 */
	public static boolean checkFileExtension(String fileName, String extension) {
		return fileName.endsWith(extension);
	}

	/**
	 * Walks the SyncType values in declaration order and keeps those whose preferences hold
	 * SYNC_LOGINED true; SDCard and SDCard_ex are kept whether or not they are logged in.
	 */
	public static ArrayList<SyncType> getConnectedSyncType(Context context) {

		ArrayList<SyncType> al_connected_sync_type = new ArrayList<SyncType>();

		SharedPreferences sharedpreferences_sync_target = null;
		boolean isLogined = false;
		for (SyncType type : SyncType.values()) {
			// SharedPreferences에서 자격정보 가져오기 함수
			sharedpreferences_sync_target = getSyncTargetPreferences(context,
					type);
			// getSyncTargetPreferences returns null only for a null context, so this ends the scan
			// at the first type and the result is an empty list.
			if (sharedpreferences_sync_target == null)
				break;

			isLogined = sharedpreferences_sync_target.getBoolean(
					"SYNC_LOGINED", false);

			// 로컬 동기화 타입일 경우 무조건 추가
			if (isLogined || type.compareTo(SyncType.SDCard) == 0
					|| type.compareTo(SyncType.SDCard_ex) == 0) {
				al_connected_sync_type.add(type);
			}
		}

		return al_connected_sync_type;
	}

	/**
	 * Each sync type gets its own preferences file, named by its toString plus "SYNC_PREFERENCE";
	 * a null type maps to the bare "SYNC_PREFERENCE" file. Returns null when context is null.
	 */
	public static SharedPreferences getSyncTargetPreferences(Context context,
			SyncType type) {
		String str_sync_type = null;
		SharedPreferences sharedpreferences_sync_target = null;
		if (context == null)
			return null;
		if (type == null)
			str_sync_type = "";
		else
			str_sync_type = type.toString();
		sharedpreferences_sync_target = context.getSharedPreferences(
				str_sync_type + "SYNC_PREFERENCE", 0);

		return sharedpreferences_sync_target;

	}

	/**
	 * Parses one record of exactly three slash-separated fields. Null, empty or the "-1" marker
	 * give null, as does any other field count, e.g. "a/b" or "a/b/c/d". String.split drops
	 * trailing empty strings, so "a/b/" also yields null.
	 */
	public static SyncInfo getSyncInfo(String str_sync_info) {
		SyncInfo obj_sync_info = null;
		String[] arr_sync_info = null;
		if (str_sync_info == null || str_sync_info.isEmpty()
				|| str_sync_info.equals("-1"))
			return null;
		else {
			arr_sync_info = str_sync_info.split("/");
			if (arr_sync_info == null || arr_sync_info.length != 3)
				return null;
			else
				obj_sync_info = new SyncInfo(arr_sync_info[0],
						arr_sync_info[1], arr_sync_info[2]);
		}

		return obj_sync_info;
	}

	/**
	 * The large widget listens on the "_l" action. A widget ID of -1 means no specific widget, and
	 * the widget-ID extra is then left out.
	 */
	public static void sendWidgetSelectNotebookEvent(Context context,
			int i_notebookID, String str_notebookTitle, int i_widgetID,
			boolean bl_islarge) {

		Intent intent = null;
		if (bl_islarge) {
			intent = new Intent("com.cylazo.dionote.open_notebook_l");
		} else {
			intent = new Intent("com.cylazo.dionote.open_notebook");
		}

		intent.putExtra("INTENT_SELECTED_NOTEBOOK_ID",
				i_notebookID);
		intent.putExtra("INTENT_SELECTED_NOTEBOOK_TITLE",
				str_notebookTitle);
		if (i_widgetID != -1) {
			intent.putExtra(
					"INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER",
					i_widgetID);
		}

		context.sendBroadcast(intent);

	}

	/**
	 * Requires an Activity context, because it is cast and finished before the broadcast is sent;
	 * any other Context throws ClassCastException.
	 */
	public static void sendWidgetEmptyNotebookEvent(Context context,
			int i_widgetID, boolean bl_islarge) {
		Intent intent = null;
		if (bl_islarge) {
			intent = new Intent("com.cylazo.dionote.set_empty_notebook_l");
		} else {
			intent = new Intent("com.cylazo.dionote.set_empty_notebook");
		}

		if (i_widgetID != -1) {
			intent.putExtra(
					"INTENT_WIDGETID_INVOLVED_WIDGET_PROVIDER",
					i_widgetID);
		}

		((Activity) context).finish();
		context.sendBroadcast(intent);

	}

	/**
	 * Only the notebook ID is sent, so receivers learn which notebook changed but not which memo.
	 */
	public static void sendWidgetAddOrChangeMemoEvent(Context context,
			int i_notebookID) {
		Intent intent = new Intent("com.cylazo.dionote.add_or_change_memo");
		intent.putExtra("INTENT_SELECTED_NOTEBOOK_ID", i_notebookID);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the memo ID, its list index and its notebook ID under three separate extra keys.
	 */
	public static void sendWidgetDeleteMemoEvent(Context context,
			int i_memoID, int i_memoIndex, int i_notebookID) {
		Intent intent = new Intent("com.cylazo.dionote.delete_memo");
		intent.putExtra("INTENT_MEMO_ID_FROM_WIDGET", i_memoID);
		intent.putExtra("INTENT_DELETED_MEMO_INDEX", i_memoIndex);
		intent.putExtra("INTENT_SELECTED_NOTEBOOK_ID", i_notebookID);
		context.sendBroadcast(intent);
	}

	public static void sendWidgetDeleteNotebookEvent(Context context,
			int i_notebookID) {
		Intent intent = new Intent("com.cylazo.dionote.delete_notebook");
		intent.putExtra("INTENT_DELETE_NOTEBOOK_ID", i_notebookID);
		context.sendBroadcast(intent);
	}

	/**
	 * 프리뷰 이미지 경로 얻기
	 * 
	 * @param memoPath
	 *            메모파일명
	 * @param strTitle
	 *            메모 타이틀
	 * @return
	 */
	public static String makePreviewImagePath(String memoPath, String strTitle) {
		// e.g. memoPath "Trip" and title "Memo1" give
		// <notebookRootPath>/Trip/images/Memo1_Preview.png; makeThumbImagePath uses the same
		// folder with "_Thumb.png".
		return DioNotePlusApp.notebookRootPath + "/" + memoPath + "/images/" + strTitle
				+ "_Preview.png";
	}

	/**
	 * 현재 편집중인 메모 백업용 임시 저장 경로로, <br/>
	 * #prefaceTitle 형식의 파일명으로 바뀐 파일명을 반환하기 위해 조합한 파일명 반환 
	 * @param modifiedTitle
	 *            #prefaceTitle 형식의 변경된 파일명
	 * @param rawMemoPath
	 *            일반 메모 형식 파일명 중 디옴이 사용하는 부분
	 * @return
	 */
	public static String makeCurrentPreviewImagePath(String modifiedTitle,
			String rawMemoPath) {
		// Creates <workPath>/shared when it is missing, before returning a path inside it.
		File file = new File(DioNotePlusApp.workPath + "/shared");

		if (!file.exists() || file.isFile()) {
			file.mkdirs();
		}
		// Keeps only the text after the last underscore; e.g. "DioNote_Memo_12" with title "Note"
		// gives <workPath>/shared/Note#12.png. Without an underscore, lastIndexOf returns -1 and
		// the whole string is kept.
		String memoName = rawMemoPath.substring(rawMemoPath.lastIndexOf("_") + 1);
		return DioNotePlusApp.workPath + "/shared/" + modifiedTitle + "#" + memoName + ".png";
	}

	/**
	 * 썸네일 이미지 경로 얻기
	 * 
	 * @param memoPath
	 *            메모파일명
	 * @param strTitle
	 *            메모 타이틀
	 * @return
	 */
	public static String makeThumbImagePath(String memoPath, String strTitle) {
		return DioNotePlusApp.notebookRootPath + "/" + memoPath + "/images/" + strTitle
				+ "_Thumb.png";
	}

	/**
	 * 메모파일이 존재하는 경로를 반환
	 * 
	 * @param memoPath
	 *            디옴 경로 중 real 메모명
	 * @param fileName
	 *            메모 확장자를 포함한 파일 명
	 * @return
	 */
	public static String makeSavedFilePath(String memoPath, String fileName) {
		// prevNThumbFileExistCheck relies on this layout: the memo sits in
		// <root>/<memoPath>/memos/, so its grandparent folder name is the memoPath.
		return DioNotePlusApp.notebookRootPath + "/" + memoPath + "/memos/" + fileName + ".dat";
	}

	/**
	 * 
	 * @param file
	 * @param diomemoFileName
	 *            DioNote_Memo_ 형식의 real 디옴메모 파일명
	 */
	public static String makeTempFilePath(String file, String diomemoFileName) {
		// Creates the export folder when it is missing, so the caller can write to the returned
		// path directly.
		File tempFile = new File(DioNotePlusApp.workPath + "/export");

		if (!tempFile.exists() || tempFile.isFile()) {
			tempFile.mkdirs();
		}

		// e.g. file "Trip" and "DioNote_Memo_12" give <workPath>/export/Trip#12.diomemo; every
		// occurrence of the prefix is replaced.
		return DioNotePlusApp.workPath + "/export/" + file
				+ diomemoFileName.replace("DioNote_Memo_", "#") + ".diomemo";
	}

	/**
	 * 메모 파일로부터 bitmap 객체를 반환
	 * 
	 * @param context
	 * @param path
	 *            .dat 파일 경로
	 * 
	 * @return bitmap 객체
	 */
	public static Bitmap getBitmapFromMemoDataFile(Context context,
			String path, int w, int h) {
		Bitmap tmpBitmap = null;

		new CanvasCodec();
		try {
			if (false) {
				throw (FileNotFoundException) null;
			}
			// A null result from the record file leaves the bitmap null. Any exception is printed
			// and also yields null, so callers must check for null.
			MemoContent memoContent = FileUtils.readRecordFile(path);

			if (memoContent != null) {
				InkTextEdit inkCanvas = new InkTextEdit(context);

				// fontSize is used as an index into DioNotePlusApp.fontSizes, so it must lie
				// within that array.
				inkCanvas.setTextSize(DioNotePlusApp.fontSizes[memoContent.fontSize]);

				EditState editResult = CanvasCodec.decodeCanvas(memoContent.data);

				inkCanvas.setEditData(editResult);

				// The bitmap is rendered at w by h from the decoded EditState; the InkTextEdit
				// above only receives the same state and text size.
				tmpBitmap = CanvasCodec.renderCanvas(context, w, h, editResult);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tmpBitmap;
	}

	/**
	 * 해당 메모로 미리보기 파일을 다시 생성한다. 이미 미리보기 파일이 존재하는 경우, 새로 생성된 bitmap으로
	 * overwrite된다.
	 * 
	 * @param context
	 * @param path
	 * @param w
	 * @param h
	 */
	public static void recreatePreviewFile(Context context, String path, int w,
			int h, String savedPath) {
		// Nothing is written when rendering yields null.
		Bitmap tmpBitmap = getBitmapFromMemoDataFile(context, path, w, h);

		if (tmpBitmap != null) {
			// The copy is taken before recycling because a recycled bitmap can no longer be read
			// or compressed.
			Bitmap bm = FileUtils.copyBitmap(tmpBitmap);
			if (!tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
			}

			FileUtils.saveBitmapAsUri(bm, new File(savedPath),
					Bitmap.CompressFormat.PNG);
		}
	}

	/**
	 * 해당 메모로 썸네일 파일을 다시 생성한다. 이미 썸네일 파일이 존재하는 경우, 새로 생성된 bitmap으로
	 * overwrite된다.
	 * 
	 * @param context
	 * @param path
	 * @param w
	 * @param h
	 */
	public static void recreateThumbnailFile(Context context, String path,
			int w, int h, String savedPath) {
		Bitmap tmpBitmap = getBitmapFromMemoDataFile(context, path, w, h);

		if (tmpBitmap != null) {
			// Same as recreatePreviewFile, except that FileUtils.scaleBitmap replaces the copy
			// before saving.
			Bitmap bm = FileUtils.scaleBitmap(tmpBitmap);
			if (!tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
			}

			FileUtils.saveBitmapAsUri(bm, new File(savedPath),
					Bitmap.CompressFormat.PNG);
		}
	}

	/**
	 * 디바이스의 width 픽셀을 구한다. <br/>
	 * 가로, 세로 중 짧은 쪽의 길이를 반환한다.
	 * 
	 * @param context
	 * @return
	 */
	public static int getDisplayWidth(Context context) {
		// e.g. a landscape 1920x1080 display gives 1080, the same as in portrait.
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		int displayWidth;

		if (width > height) {
			displayWidth = height;
		} else {
			displayWidth = width;
		}
		return displayWidth;
	}

	/**
	 * 메모 편집 화면의 높이를 구한다. 
	 * @param context
	 * @return
	 */
	public static int tempGetEditHeight(Context context) {
		// e.g. 1080x1920 gives 1920 * 1 / 6 * 5 = 1600; the double arithmetic is truncated to int.
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		int displayWidth;

		if (width >= height) {
			displayWidth = width;
		} else {
			displayWidth = height;
		}

		// 긴 쪽 길이의 5/6
		int editHeight = (int) ((double) displayWidth * 1 / 6 * 5);
		return editHeight;
	}

	/**
	 * memoPath must be a data file two folder levels below its notebook folder, e.g.
	 * <root>/Trip/memos/Memo1.dat. Its name must contain a dot, or substring throws. Each missing
	 * image is rendered at width by height.
	 */
	public static void prevNThumbFileExistCheck(Context context, File memoPath,
			int width, int height) {
		// 존재하지 않을 경우 미리보기 파일 새로 생성
		File rootFolder = memoPath.getParentFile().getParentFile();
		String memoFileName = memoPath.getName();
		String fileNameWithoutExt = memoFileName.substring(0,
				memoFileName.lastIndexOf("."));
		// Uses the grandparent folder name and the file name without its extension, matching
		// makeSavedFilePath, so Memo1.dat in Trip maps to Trip/images/Memo1_Preview.png.
		String previewFile = Utils.makePreviewImagePath(rootFolder.getName(),
				fileNameWithoutExt);
		if (previewFile != null && !new File(previewFile).exists()) {
			Utils.recreatePreviewFile(context, memoPath.getAbsolutePath(),
					width, height, previewFile);
		}

		// 존재하지 않을 경우 썸네일 파일 새로 생성
		String thumbFile = Utils.makeThumbImagePath(rootFolder.getName(),
				fileNameWithoutExt);
		if (thumbFile != null && !new File(thumbFile).exists()) {
			Utils.recreateThumbnailFile(context, memoPath.getAbsolutePath(),
					width, height, thumbFile);
		}
	}

	/**
	 * adapter를 사용하는 container View들을 재귀로 돌면서 view의 참조를 끊는다.
	 * 
	 * @param v
	 */
	public static void recursiveRecycle(View v) {
		// Null roots and null children are ignored.
		if (v == null) {
			return;
		}

		// Works depth-first, so each child is cleared before its parent detaches it.
		v.setBackgroundDrawable(null);

		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				recursiveRecycle(group.getChildAt(i));
			}

			// AdapterView throws on removeAllViews, so its children are only cleared and stay
			// attached.
			if (!(v instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(null);
		}
	}

	/**
	 * set default notebook id
	 * 
	 * @param context
	 *            to get SharedPreferences
	 */
	public static void setPreferencesDefaultNotebookID(Context context,
			int notebookID) {
		// DioNote_PREFERENCE holds both the default notebook ID and the first-run flag; commit
		// writes synchronously.
		SharedPreferences spf = context.getSharedPreferences(
				"DioNote_PREFERENCE", 0);
		SharedPreferences.Editor edt = spf.edit();
		edt.putInt("defaultNotebookId", notebookID);
		edt.commit();
	}

	/**
	 * get default notebook id
	 * 
	 * @param context
	 * @return notebookID
	 */
	public static int getDefaultNotebookID(Context context) {
		SharedPreferences spf = context.getSharedPreferences(
				"DioNote_PREFERENCE", 0);
		// -1 means no default notebook has been stored.
		int defaultNotebookId = spf.getInt("defaultNotebookId", -1);

		return defaultNotebookId;
	}

	/**
	 * @brief first execute app
	 * @param context
	 */
	public static void setPreferencesFirstExcute(Context context) {
		SharedPreferences spf = context.getSharedPreferences(
				"DioNote_PREFERENCE", 0);
		SharedPreferences.Editor edt = spf.edit();
		// Stores false, so isFirstExcute returns true only until this has been called once.
		edt.putBoolean("FIRST_EXCUTE", false);
		edt.commit();
	}

	public static boolean isFirstExcute(Context context) {
		SharedPreferences spf = context.getSharedPreferences(
				"DioNote_PREFERENCE", 0);
		return spf.getBoolean("FIRST_EXCUTE", true);
	}

	/**
	 * @brief copy preload file to storage
	 * @param context
	 * @return
	 */
	public static boolean copyPreloadFileToStorage(Context context) {
		// Screen type is 0 for exactly 480x800, 1 for exactly 1080x1920, and 2 otherwise. The
		// metrics follow the current orientation, so a landscape 800x480 screen falls to type 2.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int screenType = 2;
		if (screenWidth == 480 && screenHeight == 800) {
			screenType = 0;
		} else if (screenWidth == 1080 && screenHeight == 1920) {
			screenType = 1;
		}

		// preload/lang/ -> preload/common/
		String[] preloadCommonZipFiles = null;
		String preloadCommonPathInAssets = "";
		String preloadLangPathInAssets = "";
		// Two passes: i == 1 lists the language folder first, then i == 0 lists the common folder.
		// e.g. a Korean locale on a 1080x1920 screen reads preload/ko/1920x1080, then
		// preload/common/1920x1080.
		for (int i = 1; i >= 0; i--) {
			try {
				if (i == 0) {// common folder 경로 생성
					if (screenType == 0) {
						preloadCommonPathInAssets = "preload/common/800x480";
					} else if (screenType == 1) {
						preloadCommonPathInAssets = "preload/common/1920x1080";
					} else {
						preloadCommonPathInAssets = "preload/common";
					}
				} else {// lang folder 경로 생성
					String lang = context.getResources().getConfiguration().locale
							.getDisplayLanguage();
					// The language is matched by its display name; any language other than Korean
					// or Japanese uses the English folder.
					if (lang.equals(Locale.KOREA.getDisplayLanguage())) {
						if (screenType == 0) {
							preloadLangPathInAssets = "preload/ko/800x480";
						} else if (screenType == 1) {
							preloadLangPathInAssets = "preload/ko/1920x1080";
						} else {
							preloadLangPathInAssets = "preload/ko";
						}
					} else if (lang.equals(Locale.JAPAN.getDisplayLanguage())) {
						if (screenType == 0) {
							preloadLangPathInAssets = "preload/ja/800x480";
						} else if (screenType == 1) {
							preloadLangPathInAssets = "preload/ja/1920x1080";
						} else {
							preloadLangPathInAssets = "preload/ja";
						}
					} else {
						if (screenType == 0) {
							preloadLangPathInAssets = "preload/eng/800x480";
						} else if (screenType == 1) {
							preloadLangPathInAssets = "preload/eng/1920x1080";
						} else {
							preloadLangPathInAssets = "preload/eng";
						}
					}
				}
				if (i == 0) {
					preloadCommonZipFiles = context.getAssets().list(
							preloadCommonPathInAssets);
				} else {
					preloadCommonZipFiles = context.getAssets().list(
							preloadLangPathInAssets);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// docu를 현재 어플리케이션 저장소로 저장
			if (preloadCommonZipFiles != null
					&& preloadCommonZipFiles.length > 0) {
				String currentPreloadPathInAssets;
				if (i == 0) {
					currentPreloadPathInAssets = preloadCommonPathInAssets;
				} else {
					currentPreloadPathInAssets = preloadLangPathInAssets;
				}

				for (String fileName : preloadCommonZipFiles) {
					// Only .zip entries with one of three known names are copied, each saved under
					// a localized notebook title; e.g. default.zip becomes
					// <documentsPath>/<default_notebook_title>.zip.
					if (fileName.endsWith(".zip")) {
						FileOutputStream fos = null;
						InputStream in = null;
						String filePath = currentPreloadPathInAssets + "/"
								+ fileName;

						try {
							in = context.getAssets().open(filePath);
							// The whole asset is read into one array, sized by available(), before
							// anything is written.
							byte[] file = new byte[in.available()];
							in.read(file);
							in.close();
							String newFilePath = "";

							File f = new File(DioNotePlusApp.documentsPath);

							// 디렉토리가 없으면 생성
							if (!f.exists()) {
								f.mkdirs();
							}

							if (fileName.equalsIgnoreCase("dionote.zip")) {
								newFilePath = DioNotePlusApp.documentsPath + "/"
										+ context.getString(R.string.default_notebook_title3)+".zip";
							} else if (fileName.equalsIgnoreCase("default.zip")) {
								newFilePath = DioNotePlusApp.documentsPath + "/"
										+ context.getString(R.string.default_notebook_title)+".zip";
							} else if (fileName.equalsIgnoreCase("travel.zip")) {
								newFilePath = DioNotePlusApp.documentsPath + "/"
										+ context.getString(R.string.default_notebook_title2)+".zip";
							} else {
								// Unrecognized zip names are skipped after their input has already
								// been read and closed.
								continue;
							}

							fos = new FileOutputStream(newFilePath);
							fos.write(file);
							fos.close();
						} catch (IOException e) {
							// On failure, each stream still open is closed and the loop moves on
							// to the next file.
							if (in != null) {
								try {
									in.close();
								} catch (IOException ioe) {
									ioe.printStackTrace();
								}
							}
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException ioe) {
									ioe.printStackTrace();
								}
							}
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Always returns true; copy failures are only printed.
		return true;
	}

	/**
	 * From sort type index to sort type constants
	 * 
	 * @param idx
	 */
	public static int transformSortIdxToSortType(int idx) {

		// Maps index 1 to 7 and 2 to 6; every other index, including 0 and negatives, maps to 4.
		int sortType = 4;
		switch (idx) {
		case 1:
			sortType = 7;
			break;
		case 2:
			sortType = 6;
			break;
		default:
			sortType = 4;
			break;
		}

		return sortType;
	}

	/**
	 * get last memo sync time from pref file
	 * 
	 * @param context
	 * @return
	 */
	public static long getLastMemoSyncTime(Context context) {
		// Returns 0 for a null context or when no sync time has been stored.
		if (context != null) {
			SharedPreferences sp = context
					.getSharedPreferences(
							"MEMO_SYNC_PREFERENCE", 0);
			return sp.getLong(
					"MEMO_SYNC_LAST_TIME", 0);
		}
		return 0;
	}

	/**
	 * SyncInfo 중 userName 정보만 비교하여 boolean값 반환
	 * 
	 * @param strInfo
	 *            : 특정 동기화 대상의 sync info
	 * @param userName
	 * @return
	 */
	public static boolean isExistUserName(String strInfo, String userName) {
		// Compares only the first slash-separated field with userName; a null or empty argument
		// gives false.
		if (strInfo == null || strInfo.isEmpty() || userName == null
				|| userName.isEmpty()) {
			return false;
		}
		String[] infoArr = strInfo.split("/");
		if (infoArr[0].equals(userName))
			return true;
		else
			return false;

	}

	/**
	 * 전체 SyncInfo 정보 갱신 후 전체 SyncInfo String 으로 반환
	 * 
	 * @param strTotalInfo
	 *            전체 SyncInfo String
	 * @param strInfo
	 *            변경된 특정 동기화 대상의 SyncInfo
	 * @param userName
	 *            특정 동기화 대상의 사용자명
	 * 
	 * @return 전체 SyncInfo 정보를 담은 String
	 */
	public static String buildSyncInfoString(String strTotalInfo,
			String strInfo, String userName) {
		// Replaces the first newline-separated record whose user name matches, or else appends
		// strInfo as a new record. e.g. total "a/1/2\nb/3/4" with strInfo "b/5/6" and user "b"
		// gives "a/1/2\nb/5/6"; with strInfo "c/5/6" and user "c" it gives "a/1/2\nb/3/4\nc/5/6".
		// A null, empty or "-1" total returns strInfo alone.
		String newTotalSyncInfo = strInfo;
		if (strTotalInfo != null && !strTotalInfo.isEmpty()
				&& !strTotalInfo.equals("-1")) {
			String[] sync_infos = strTotalInfo.split("\n");
			int length = sync_infos.length;
			boolean bFound = false;
			for (int i = 0; i < length; i++) {
				if (Utils.isExistUserName(sync_infos[i], userName)) {
					bFound = true;
					sync_infos[i] = strInfo;
					break;
				}
			}

			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < length; i++) {
				strBuffer.append(sync_infos[i]);
				if (i < length - 1)
					strBuffer.append("\n");
			}
			if (!bFound) {
				if (length > 0)
					strBuffer.append("\n" + strInfo);
				else
					strBuffer.append(strInfo);
			}

			newTotalSyncInfo = strBuffer.toString();
		}

		return newTotalSyncInfo;
	}
}
