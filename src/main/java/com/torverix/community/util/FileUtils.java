package com.torverix.community.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类说明：文件工具
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Saves the bitmap as a new JPEG in the temp image folder and returns its path; each call gets
	 * its own file, so several pictures can be kept at once. Empty when it cannot be written.
	 */
	public static String getBitmapPath(Bitmap bitmap) {
		File dir = new File(FilePaths.IMAGE_TEMP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond time stamp gives each call its own file name, so an earlier picture is
		// not overwritten by a later one.
		File file = new File(dir, Util.getInstance().getStringToday() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 keeps the JPEG at full quality.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}
}
