package com.torverix.community.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 类说明：解压下载的安装包
 */
public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Writes the APK held in the downloaded zip to the file at outputPath. An APK is itself a zip,
	 * so a download with no .apk entry is taken to be the APK and copied unchanged.
	 */
	public static void unzip(String zipFilePath, String outputPath) throws IOException {
		File outFile = new File(outputPath);
		File parent = outFile.getParentFile();
		// getParentFile is null for a bare file name, and then nothing is created.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// A download that is not a zip at all fails here with a ZipException and never reaches the
		// plain copy.
		ZipFile zipFile = new ZipFile(zipFilePath);
		try {
			ZipEntry apkEntry = null;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Matched case-insensitively, so "App.APK" counts. The first .apk entry wins and
				// later ones are ignored.
				if (!entry.isDirectory() && entry.getName().toLowerCase(Locale.US).endsWith(".apk")) {
					apkEntry = entry;
					break;
				}
			}
			if (apkEntry != null) {
				// copy closes the entry stream. The zip itself is closed by finally after the
				// return.
				copy(zipFile.getInputStream(apkEntry), outFile);
				return;
			}
		} finally {
			zipFile.close();
		}
		// Reached only when no .apk entry was found, after the zip has been closed.
		copy(new FileInputStream(zipFilePath), outFile);
	}

	private static void copy(InputStream in, File outFile) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			// The input is closed even when opening outFile fails, so callers never close it
			// themselves.
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
