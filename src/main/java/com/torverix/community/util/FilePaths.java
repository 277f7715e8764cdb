package com.torverix.community.util;

import android.os.Environment;

/**
 * 类说明：文件路径接口
 */
public interface FilePaths {
	/** 基文件夹 */
	public static final String BASEFILEDRE = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/mane";
	/** 图片缓存文件夹 */
	public static final String IMAGE_TEMP_PATH = BASEFILEDRE + "/image";
	/** APK缓存文件夹 */
	public static final String APK_PATH = BASEFILEDRE + "/apk";
	/** 错误日志文件夹 */
	public static final String CRASH_PATH = BASEFILEDRE + "/crash/";

	/** apk文件夹根目录 */
	public static final String APK_SAVE_BASE_PATH = BASEFILEDRE + "/apkFile/";
	/** 解压（夹）缓存 */
	public static final String APK_SAVE_FILE_PATH = APK_SAVE_BASE_PATH
			+ "maneapk";
	/** 下载（保存路径）缓存 */
	public static final String APK_ZIPPED_FILE_PATH = APK_SAVE_BASE_PATH
			+ "manefile";

}
