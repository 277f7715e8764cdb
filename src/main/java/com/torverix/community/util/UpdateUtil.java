/*
 * Offers an app update once the user confirms a dialog. A background thread then downloads the
 * file at the given URL and reports progress to a Handler on the main thread. When the download
 * finishes, the Handler unzips it and launches the system installer on the result. The worker and
 * the Handler share fileSize, downLoadFileSize, mpDialog and mContext through fields, and messages
 * 0, 1, 2 and -1 mark start, progress, finish and failure.
 */
package com.torverix.community.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtil {

	private static UpdateUtil updateUtil = null;

	private ProgressDialog mpDialog; // 进度条对话框
	private Context mContext;
	private int fileSize; // 文件总长度
	private int downLoadFileSize; // 已下载的文件长度

	/**
	 * Lazily creates one shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static UpdateUtil getInstance() {
		if (updateUtil == null) {
			updateUtil = new UpdateUtil();
		}
		return updateUtil;
	}

	/**
	 * Stores the context for later use by the progress dialog and installApk; nothing is
	 * downloaded unless the positive button is pressed.
	 */
	public void downloadApp(Context context, String message, final String url) {

		mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("有新的版本升级，是否下载安装？\n" + message);
		builder.setTitle("系统版本更新");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 显示进度条
				mpDialog = new ProgressDialog(mContext);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 进度条样式
				mpDialog.setTitle("提示"); // 对话框标题
				mpDialog.setMessage("正在下载中，请稍后"); // 对话框内容
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(false);
				mpDialog.setCanceledOnTouchOutside(false);
				mpDialog.setProgress(0);
				mpDialog.incrementProgressBy(1);
				mpDialog.show();

				new Thread() {
					@Override
					public void run() {
						try {
							URL apkUrl = new URL(url); // 新建URL对象
							HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection(); // 打开网络连接
							InputStream is = conn.getInputStream(); // 得到网络返回的输入流
							fileSize = conn.getContentLength(); // 文件总长度

							// The target directory is created first because FileOutputStream
							// cannot open a file whose parent directory is missing.
							File fileBase = new File(FilePaths.APK_SAVE_BASE_PATH);
							if (!fileBase.exists()) {
								fileBase.mkdirs();
							}

							File apkFile = new File(FilePaths.APK_SAVE_FILE_PATH);
							FileOutputStream fos = new FileOutputStream(apkFile); // 构造文件输出流

							byte[] buffer = new byte[1024];
							int len = 0;
							downLoadFileSize = 0;
							sendMsg(0);
							while ((len = is.read(buffer)) != -1) { // 返回-1为网络传输数据结束
								fos.write(buffer, 0, len);
								downLoadFileSize += len;
								sendMsg(1);
							}
							is.close();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
							// On any failure the worker sends -1 with the text under the key
							// "error" and returns, so message 2 is never sent and no unzip or
							// install runs.
							Message msg = handler.obtainMessage(-1);
							msg.getData().putString("error", "下载失败，请稍后重试");
							handler.sendMessage(msg);
							return;
						}
						sendMsg(2);
					}

				}.start();

				dialog.dismiss();
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// Progress is shown as a percentage, so the maximum is fixed at 100 before any
					// chunk arrives.
					mpDialog.setMax(100);
					break;
				case 1:
					// The 100L makes the product a long, so large files do not overflow int;
					// 512000 of 1024000 bytes gives 51200000 / 1024000 = 50 percent.
					int result = (int) (downLoadFileSize * 100L / fileSize);
					mpDialog.setProgress(result);
					break;
				case 2:
					mpDialog.setMessage("文件下载完成");
					try {
						// Install runs only after a successful unzip; on IOException the dialog is
						// made cancelable so the user can close it, and installApk is skipped.
						ZipUtil.unzip(FilePaths.APK_SAVE_FILE_PATH, FilePaths.APK_ZIPPED_FILE_PATH);
					} catch (IOException e) {
						e.printStackTrace();
						mpDialog.setMessage("解压失败，请稍后重试");
						mpDialog.setCancelable(true);
						break;
					}
					installApk(FilePaths.APK_ZIPPED_FILE_PATH);
					break;
				case -1:
					String error = msg.getData().getString("error");
					mpDialog.setMessage(error);
					mpDialog.setCancelable(true);
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	private void installApk(String name) {
		File apkFile = new File(name);
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
		// not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(apkFile), type);
		mContext.startActivity(intent);
		if (mpDialog != null)
			mpDialog.cancel();
	}

	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

}
