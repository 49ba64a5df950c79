/*
 * Static helpers for loading a picked image. getImagePath turns a Uri into a file path, either by
 * querying the media DATA column or, on API 24 and above, by copying the content into the app data
 * folder. getExifRotation reads the orientation stored with that file, calculateInSampleSize picks
 * a decode subsampling factor, and resizeBitmap then scales and rotates the decoded bitmap to fit
 * a maximum size.
 */
package unnamed;

import android.app.Activity;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.cylazo.dionote.DioNotePlusApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtils {

	/**
	 * Picks a lookup from the release string and SDK level; the path stays "" when no cursor or no
	 * row comes back.
	 */
	public static String getImagePath(Activity activity, Uri uri) {
		String path = "";
		String release = Build.VERSION.RELEASE;

		if (release != null) {
			if (((release.length() <= 0) || (release.charAt(0) != '4'))) {
				if (release.startsWith("2.3")) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						if (cursor.getCount() > 0) {
							path = cursor.getString(column_index);
						}
						cursor.close();
					}
				} else {
					// On API 24 and above the copy's result is returned as is, which is null for a
					// non-content scheme, a missing display name or a stream that could not be
					// opened; only an IOException that the copy rethrows falls through to the
					// query below.
					if (Build.VERSION_CODES.M < Build.VERSION.SDK_INT) { //Android N and later
						try {
							return copyContentToFile(activity, uri);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Other versions, or copying the content failed
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						activity.startManagingCursor(cursor);
						cursor.moveToFirst();
						if (cursor.getCount() > 0) {
							path = cursor.getString(column_index);
						}
						activity.stopManagingCursor(cursor);
					}
				}
			} else { // Android 4.x
				String[] proj = { MediaStore.Images.Media.DATA };
				// Calling loadInBackground directly runs the query on the calling thread, so this
				// branch blocks until the resolver answers.
				CursorLoader loader = new CursorLoader(activity, uri, proj, null, null, null);
				Cursor cursor = loader.loadInBackground();
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						path = cursor.getString(column_index);
					}
					cursor.close();
				}
			}
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(uri, proj, null, null, null);

			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				activity.startManagingCursor(cursor);
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					path = cursor.getString(column_index);
				}
				activity.stopManagingCursor(cursor);
			}
		}

		return path;
	}

	/**
	 * Returns 1 when the source already fits, else the larger of the two overflow ratios truncated
	 * to an int. For 4000x3000 into 1000x1000 the ratios are 4.0 and 3.0, giving 4; for 1500x900
	 * only the width ratio 1.5 exists and truncates to 1.
	 */
	public static int calculateInSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		int inSampleSize = 1;
		if (srcWidth > dstWidth || srcHeight > dstHeight) {
			float widthRatio = 0, heightRatio = 0, sampleSize = inSampleSize;
			if (srcWidth > dstWidth) {
				// A zero destination size divides to float Infinity here, which the int cast below
				// turns into Integer.MAX_VALUE.
				widthRatio = (float) ((float) srcWidth / (float) dstWidth);
			}
			if (srcHeight > dstHeight) {
				heightRatio = (float) ((float) srcHeight / (float) dstHeight);
			}
			if (widthRatio >= heightRatio) {
				sampleSize = widthRatio;
			} else {
				sampleSize = heightRatio;
			}
			inSampleSize = (int) sampleSize;
		}
		return inSampleSize;
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270; an unreadable file, a missing tag and every
	 * other orientation, mirrored ones included, give 0.
	 */
	public static int getExifRotation(String path) {
		int degree = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
			return degree;
		}

		int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		if (ori != -1) {
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
					break;
			}
		}
		return degree;
	}

	public static Bitmap resizeBitmap(Bitmap srcBitmap, int degree, int maxWidth, int maxHeight) {
		if (srcBitmap != null) {
			int srcWidth, srcHeight;
			// A quarter turn swaps the sides, so the limits are checked against the rotated size:
			// a 3000x4000 bitmap at 90 degrees counts as 4000 wide and 3000 high.
			if (degree == 90 || degree == 270) {
				srcWidth = srcBitmap.getHeight();
				srcHeight = srcBitmap.getWidth();
			} else {
				srcWidth = srcBitmap.getWidth();
				srcHeight = srcBitmap.getHeight();
			}

			float scaleWidth = 1, scaleHeight = 1, scaleSize = 1;
			if (srcWidth > maxWidth || srcHeight > maxHeight) {
				if (srcWidth > maxWidth) {
					scaleWidth = (float) ((float) maxWidth / srcWidth);
				}

				if (srcHeight > maxHeight) {
					scaleHeight = (float) ((float) maxHeight / srcHeight);
				}

				// The smaller factor wins so both sides fit; for that bitmap and 1000x1000 limits,
				// 0.25 beats 0.333, giving 1000x750.
				if (scaleWidth < scaleHeight) {
					scaleSize = scaleWidth;
				} else {
					scaleSize = scaleHeight;
				}
			}

			// A zero or negative limit yields a factor of 0 or below, so the bitmap is then only
			// rotated at full size.
			if (scaleSize <= 0) // error
			{
				scaleSize = 1;
			}

			Matrix m = new Matrix();
			m.postScale(scaleSize, scaleSize);
			m.postRotate(degree);

			try {
				Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m, true);
				// createBitmap can hand back the source itself when nothing changes, so the source
				// is recycled only when a distinct bitmap came back; on OutOfMemoryError the
				// unscaled source is returned.
				if (!srcBitmap.equals(newBitmap)) // bitmap changed
				{
					srcBitmap.recycle();
					srcBitmap = newBitmap;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return srcBitmap;
	}

	// Copies the content behind the uri into the app folder and returns the copy's path.
	private static String copyContentToFile(Activity activity, Uri uri) throws IOException {
		// Stays null unless a content Uri with a display name was fully copied; an existing file
		// of the same name is overwritten.
		String path = null;

		if(uri.getScheme().equals("content")) {
			InputStream input = null;
			OutputStream output = null;
			File newFile = null;
			String fileName = null;

			try {

				input = activity.getContentResolver().openInputStream(uri);
				if (input == null) {
					return path;
				}

				//uri에서 파일 이름을 가져온다.
				Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					// The name comes from the DISPLAY_NAME column of the first row; without that
					// column nothing is copied, though the input is still closed.
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (nameIndex >= 0) {
						fileName = cursor.getString(nameIndex);
					}
				}

				if (cursor != null) {
					cursor.close();
				}

				if (fileName != null) {
					newFile = new File(DioNotePlusApp.dataDirPath);
					if (!newFile.exists()) {
						newFile.mkdirs();
					}

					// keep only the last path part so the name cannot leave the folder
					newFile = new File(newFile, new File(fileName).getName());
					newFile.createNewFile();

					output = new FileOutputStream(newFile);
					byte[] buffer = new byte[1024];
					int read;
					while ((read = input.read(buffer)) > 0) {
						output.write(buffer, 0, read);
					}
					output.close();
					path = newFile.getPath();
				}
				input.close();
			} catch (FileNotFoundException e) {
				if (output != null)
					output.close();
				if (input != null)
					input.close();

				e.printStackTrace();
			} catch (IOException e) {
				if (output != null)
					output.close();
				if (input != null)
					input.close();

				e.printStackTrace();
				throw e;
			}
		}
		return path;
	}

}
