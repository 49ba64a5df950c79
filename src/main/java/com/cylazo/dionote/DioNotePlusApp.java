/*
 * Application subclass that holds the app's process-wide state: fixed storage paths under the
 * primary external storage, the application context, a premium flag, the current widget id and a
 * storage index. onCreate stores the context, creates the ink-search folder, then initializes
 * InkSearchUtils and finally ACRA crash reporting. findExternalSdPath picks a removable card path.
 * On older releases it reads /proc/mounts and /system/etc/vold.fstab; on newer ones it uses
 * getExternalFilesDirs. The newer route reads appContext, so onCreate must have run first.
 */
package com.cylazo.dionote;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.cylazo.dionote.iap.tstore.TStoreIAPManager;
import com.cylazo.inktextedit.editview.InkTextEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import unnamed.AnalyticsTracker;
import unnamed.FileUtils;
import unnamed.InkSearchUtils;

/**
 * ACRA.init in onCreate reads this annotation. In DIALOG mode a crash shows the toast text, then
 * asks the user in a dialog built from these resources before a report is sent by mail.
 */
@ReportsCrashes(
		resToastText = R.string.crash_toast_text,
		resDialogText = R.string.crash_dialog_text,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogOkToast = R.string.crash_dialog_ok_toast,
		mailTo="support@mail.example",
		mode = ReportingInteractionMode.DIALOG)
public class DioNotePlusApp extends Application {
	/**
	 * Every path here is computed once, when the class loads, from the primary external storage at
	 * that moment, so later storage changes don't move them. The notebooks, inksearch, temps and
	 * share folders all nest under baseDir.
	 */
	public final static String baseDir = Environment.getExternalStorageDirectory().toString() + "/cylazo/dionote";
	public final static String notebooksDir = baseDir + "/notebooks";	
	public final static String inkSearchDir = baseDir + "/inksearch";
	public final static String tempsDir = baseDir + "/temps";
	
	/**
	 * These sibling directories sit beside dionote under cylazo, not inside baseDir.
	 */
	public final static String backupDir = Environment.getExternalStorageDirectory().toString() + "/cylazo/dionote_backup";	
	public final static String tempDir = Environment.getExternalStorageDirectory().toString() + "/cylazo/dionote_temp";
	public final static String preloadDir = Environment.getExternalStorageDirectory().toString() + "/cylazo/dionote_preload";	
	public final static String externalInkSearchDir = Environment.getExternalStorageDirectory().toString() + "/cylazo/dionote_inksearch";	

	/**
	 * The same folders under the names their callers use. d, the import folder, is emptied of
	 * old files on every launch, so it must stay a scratch folder.
	 */
	public final static String notebookRootPath = notebooksDir, NOTEBOOK_ROOT_DIR = notebooksDir, b = notebooksDir,
			dataPath = notebooksDir, PATH_EXTERNAL_ROOT = notebooksDir, rootPath = notebooksDir, appDataPath = notebooksDir;
	/**
	 * Each alias is the same string as the folder it names, so changing the base constant changes
	 * every alias with it.
	 */
	public final static String searchDataPath = inkSearchDir, SEARCH_DATA_DIR = inkSearchDir, dataDir = inkSearchDir;
	public final static String d = tempsDir, dataDirPath = tempsDir, tempPath = tempsDir;
	public final static String documentsPath = preloadDir;
	public final static String BACKUP_TEMP_DIR = tempDir;
	/**
	 * workDir and inputDir nest under the sibling tempDir, not under tempsDir inside baseDir.
	 */
	public final static String workDir = tempDir + "/work", workPath = workDir;
	public final static String inputDir = tempDir + "/input";
	public final static String shareDirPath = baseDir + "/share", shareTempPath = shareDirPath;
	public final static String MEMO_EXTENSION = ".dat";
	/**
	 * This field refers to InkTextEdit's own array object, so writing an element changes the
	 * editor's table too.
	 */
	public static final float[] textSizes = InkTextEdit.textSizes;
	/** fontSizes[n] is text size n, as the memo editor's size bar (0 to 72) sets it and memo files store it. */
	public static final float[] fontSizes = new float[73];
	static {
		// Example: fontSizes[12] is 12.0f, so the index and the stored size are the same number.
		for (int n = 0; n < fontSizes.length; n++) fontSizes[n] = n;
	}
	
	/**
	 * Null until onCreate runs; findExternalSdPath dereferences it on releases above
	 * JELLY_BEAN_MR2.
	 */
	public static Context appContext;
	/**
	 * Copies the first four values of InkTextEdit.textColors when the class loads; later changes
	 * to that array are not seen here.
	 */
	public static final float[] textEditColors = { InkTextEdit.textColors[0], InkTextEdit.textColors[1], InkTextEdit.textColors[2], InkTextEdit.textColors[3]};
	private TStoreIAPManager tStoreIapManager = null;
	/**
	 * False at every process start and set only through enablePremium; nothing here turns it back
	 * off.
	 */
	public static boolean enabled = false;
	public static AnalyticsTracker analytics = null;
	 
	/**
	 * Starts at -1 and holds whatever setStorageIndex last stored; no range is checked.
	 */
	private static int storageIndex = -1;
	
	/**
	 * The widget being set up or acted on; -1 for none.
	 */
	private static int currentWidgetId = -1;

	public static int getCurrentWidgetId() {
		return currentWidgetId;
	}

	public static void setCurrentWidgetId(int widgetId) {
		currentWidgetId = widgetId;
	}

	public static int getStorageIndex() {
		return storageIndex;
	}

	public static void setStorageIndex(int index) {
		storageIndex = index;
	}

	/**
	 * Returns true unconditionally, whatever the device or store.
	 */
	public static boolean isPurchaseSupported() {
		return true;
	}

	/** Sets the premium flag; called when the store reports dionote_premium as bought. */
	public static void enablePremium() {
		enabled = true;
	}

	public static void onPremiumPurchased() {
		enablePremium();
	}

	/**
	 * Does nothing while analytics is null; otherwise sends one event with the two fixed strings
	 * shown.
	 */
	public static void trackInAppPurchase() {
		if (analytics != null) {
			analytics.trackEvent("InAppPurchase", "USD");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The context is stored first so that static helpers called during the rest of the setup
		// can already reach it.
		appContext = getApplicationContext();
		
		FileUtils.createPath(inkSearchDir, false, false);
		String inkSearchPath = inkSearchDir;
		InkSearchUtils.init();
	    
	    // ACRA is set up last, so only failures after this point go through its reporting dialog.
	    ACRA.init(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments, never on production
		// devices, so this cleanup cannot be relied on there.
		InkSearchUtils.clear();
	}
	
	/**
	 * 외장 SD 카드의 경로를 찾는다.
	 * 
	 * @return 외장 SD 카드 경로, 찾지 못하면 null
	 */

	@SuppressLint("NewApi")
	public static String findExternalSdPath()
	{
		// Releases up to JELLY_BEAN_MR2 (API 18) parse system files; later ones ask the platform
		// for per-volume app folders.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        List<String> mountPoints = readMountPoints();
	        List<String> fstabPaths = readVoldFstabPaths();           
	        // Each filter removes the entry and steps i back, so the entry that slides into the
	        // same index is still checked. Example: with [A, B] and A rejected at i=0, B moves to
	        // index 0 and i is back at 0 after the increment.
	        for (int i = 0; i < mountPoints.size(); i++) {
	            String path = mountPoints.get(i);           
	            // fstab이 존재하지 않는 경로는 제외(예 : emmc)
	            if (!fstabPaths.contains(path)) {
	                mountPoints.remove(i);
	                i--;
	                continue;
	            }           
	            // 디렉토리가 존재하지 않으면 제외
	            File volumePathFile = new File(path);
	            if ((!volumePathFile.exists()) ||
	                    (volumePathFile.isDirectory() == false)) {
	                mountPoints.remove(i);
	                i--;
	                continue;
	            }           
	            // 마운트 된 DIR에 파일 시스템 이외의 경로가 있을 경우 제외
	            if (!isUsableStorage(path)) {
	                mountPoints.remove(i);
	                i--;
	                continue;
	            }
	           
	            // 사용 가능한 외장공간이지만 전체크기가 700KB미만이면 제외 시킨다.
	            StatFs statFs = new StatFs(path);
	            // The cast to long keeps the block size times block count product from overflowing
	            // int. 716800 is 700 × 1024 bytes, so a volume with 4096-byte blocks needs at
	            // least 175 blocks to stay.
	            if ((long)statFs.getBlockSize() * statFs.getBlockCount() < 716800L) {
	                mountPoints.remove(i);
	                i--;
	                continue;
	            }           
	        }
	        // 최종적으로 하나만 남아야 정상(두개 이상 있어도 하나를 사용하지 않고 모두 제외)
	        if (mountPoints.size() == 1)
	            return mountPoints.get(0);
	        else
	            return null;		
		}
		else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	        {
				File externalFilesDirs[] = null;
				
				// Index 0 is the app's folder on primary shared storage and index 1, when present,
				// is its folder on the next volume. The returned path is that app-specific folder,
				// not the volume root, and the entry is null while the volume is unavailable.
				externalFilesDirs = appContext.getExternalFilesDirs(null);
				
				if (externalFilesDirs !=null
	                    && externalFilesDirs.length > 1
	                    && externalFilesDirs[1] != null)
	            {
					return externalFilesDirs[1].getAbsolutePath();
	            }
	        }
			
			return null;
		}
	}
	
	/**
	 * Collects the second whitespace-separated field, the mount point, of each /proc/mounts line
	 * whose device starts with /dev/block/vold/. Any exception is printed and the entries read so
	 * far are returned, or an empty list if the file can't be opened.
	 */
	private static List<String> readMountPoints() {
        List<String> mountPoints = new ArrayList<String>();
        try {
            Scanner scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Example: the line "/dev/block/vold/179:17 /mnt/extSdCard vfat rw 0 0"
                // contributes "/mnt/extSdCard".
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split("[ \t]+");
                    String mountPoint = lineElements[1];
                    mountPoints.add(mountPoint);
                }
            }
            scanner.close();
        } catch (Exception e) {
            // 예외 상황시 SD 카드가 없다고 판단
            e.printStackTrace();
        }
        return mountPoints;
    }
   
	/**
	 * Collects the third field of each dev_mount line, which the caller matches against the mount
	 * points. Read failures are printed and yield the paths gathered so far.
	 */
	private static List<String> readVoldFstabPaths() {
        List<String> paths = new ArrayList<String>();
        try {
            Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split("[ \t]+");
                    String element = lineElements[2];
                    // Example: a third field of "/mnt/sdcard:auto" is cut at the colon to
                    // "/mnt/sdcard", so it can equal a mount point.
                    if (element.contains(":"))
                        element = element.substring(0, element.indexOf(":"));
                    paths.add(element);
                }
            }
            scanner.close();
        } catch (Exception e) {
            // 예외 상황시 SD 카드가 없다고 판단
            e.printStackTrace();
        }
        return paths;
    }
   
	// 예외 검사
    private static boolean isUsableStorage(String path) {
        // 제외되어야 할 path의 예

        String[] remove_path_elements = { "/dev" , "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware"};
        // Each word is matched as a substring anywhere in the path, so a path such as
        // /storage/data1 is rejected by "/data" as well.
        for (String word : remove_path_elements) {
            if (path.contains(word))
                return false;
        }

        // 기본 외장 저장소와 같은 경로는 제외
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path))
            return false;

        return true;
    }	
}
