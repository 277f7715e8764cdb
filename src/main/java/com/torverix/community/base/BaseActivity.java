/*
 * Supplies a shared base for the app's screens: it registers each activity with the application,
 * builds an optional header bar, and shows a full-screen loading dialog created on first use. It
 * also throttles screen transitions, hides the soft keyboard after taps outside a focused text
 * field, and runs a pick-or-capture, crop and preview flow for photos. The photo flow passes state
 * between calls through fields. photoChoose records the target view and crop mode, the popup's
 * click starts the camera or gallery, and onActivityResult chains into the crop and finally hands
 * the stored path to the getImageUri hook.
 */
package com.torverix.community.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.util.FilePaths;
import com.torverix.community.util.Util;
import com.torverix.community.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends FragmentActivity
{

	/**
	 * Set in onCreate; used to register this activity and, on confirmed exit, to close every
	 * registered activity.
	 */
	private WelApplication application;

	/**
	 * Loading dialog, created on first use by initPb and reused by later showPb calls; dialog_tv
	 * is its message view.
	 */
	Dialog dialog;
	private TextView dialog_tv;
	private ProgressDialog pd;

	/**
	 * Holder for the header bar's views; setHead fills its fields by annotation injection from the
	 * inflated layout_head.
	 */
	private class Item {
		@ViewInject(R.id.head_left)
		public ImageView head_left;

		@ViewInject(R.id.head_title)
		public TextView head_title;

		@ViewInject(R.id.head_title_drawable)
		public ImageView head_title_drawable;

		@ViewInject(R.id.head_right_img)
		public ImageView head_right_img;

		@ViewInject(R.id.head_right_txt)
		public TextView head_right_txt;
	}

	/**
	 * Set by the first back press on the main tab and cleared by a timer two seconds later; a
	 * second press while it is set exits.
	 */
	private boolean exitPending = false;

	public boolean tishiboolean = false;
	private String filePath = "";

	/* 请求码 */
	protected static final int CAMERA = 1;
	protected static final int IMAGE = 2;

	/**
	 * Request codes for the two crop modes; together with CAMERA and IMAGE all four must differ,
	 * since onActivityResult routes each result by code alone.
	 */
	public static final int PHOTORESOULT = 3;
	public static final int PHOTOURIRESOULT = 4;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * File name of the current capture or crop source, built from getStringToday plus .jpg. It is
	 * set before the camera starts and again when a gallery image returns, and serves as the
	 * fallback path.
	 */
	protected String imageName;
	SelectPicPopupWindow menuWindow;
	/**
	 * Output file of the latest crop request; set by both crop starters and read back in
	 * onActivityResult and setImageToView.
	 */
	private Uri mUri = null;// uri

	public DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类
	public ImageLoadingListener animateFirstListener;

	/**
	 * Stays null until setHead runs, so every header setter requires setHead to have been called
	 * first.
	 */
	private Item mItem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting no title must happen before any content view is set, so subclasses call
		// setContentView after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		application = WelApplication.getInstance();
		// Registration lets application.finishAll close this activity when the app exits from the
		// main tab.
		application.addActivity(this);
	}

	/**
	 * Inflates the shared header into the given container and wires its buttons. The left button
	 * calls finishSelf, and both right-side views share onHeadRightClick, so whichever one is
	 * visible triggers the same action.
	 */
	public void setHead(RelativeLayout ll_head) {
		mItem = new Item();

		View v = LayoutInflater.from(this).inflate(R.layout.layout_head, null);
		ViewUtils.inject(mItem, v);
		ll_head.addView(v);

		mItem.head_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		mItem.head_right_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeadRightClick();
			}
		});
		mItem.head_right_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeadRightClick();
			}
		});
	}

	/**
	 * Hook for subclasses; does nothing unless overridden.
	 */
	protected void onHeadRightClick() {
	}

	public void setTitle(String title) {
		setTitle(title, 0);
	}

	@Override
	public void setTitle(int resouse) {
		setTitle(getResources().getString(resouse), 0);
	}

	public void setTitle(int resouse, int drawable) {
		setTitle(getResources().getString(resouse), drawable);
	}

	/**
	 * A drawable of 0 hides the title icon; any other value is treated as a resource id and shown
	 * beside the title.
	 */
	public void setTitle(String title, int drawable) {

		if (drawable != 0) {

			mItem.head_title_drawable.setVisibility(View.VISIBLE);
			mItem.head_title_drawable.setImageResource(drawable);
		} else {
			mItem.head_title_drawable.setVisibility(View.GONE);
		}
		mItem.head_title.setText(title);
	}

	public void setLeft(boolean viewVisible) {
		mItem.head_left.setVisibility(viewVisible ? View.VISIBLE : View.GONE);
	}

	public void setRight(String name) {
		setRight(name, 0);
	}

	public void setRight(int drawable) {
		setRight("", drawable);
	}

	/**
	 * Only one right-side view is visible at a time. Drawable 0 shows the text and hides the
	 * image, so setRight(String) gives text and setRight(int) gives the icon with the text view
	 * hidden.
	 */
	private void setRight(String name, int drawable) {
		if (drawable == 0) {
			mItem.head_right_txt.setText(name);
			mItem.head_right_img.setVisibility(View.GONE);
			mItem.head_right_txt.setVisibility(View.VISIBLE);

		} else {
			mItem.head_right_img.setImageResource(drawable);
			mItem.head_right_img.setVisibility(View.VISIBLE);
			mItem.head_right_txt.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the loading dialog over the whole window with a translucent pixel format and an
	 * animated spinner; the back key can still cancel it.
	 */
	public void initPb(String text) {
		dialog = new Dialog(this, R.style.loading);
		View v = LayoutInflater.from(this).inflate(R.layout.layout_progress,
				null);
		ProgressBar pbar = (ProgressBar) v.findViewById(R.id.progress1);
		pbar.setIndeterminateDrawable(getResources().getDrawable(
				R.anim.loading_data));
		dialog_tv = (TextView) v.findViewById(R.id.loadstr);
		dialog_tv.setText(text);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		LayoutParams params = dialog.getWindow().getAttributes();
		params.height = LayoutParams.MATCH_PARENT;
		params.width = LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.RGBA_8888;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Creates the dialog on first use and then recurses once; the second call finds it set and
	 * shows it with the fixed loading message.
	 */
	public void showPb() {
		if (dialog != null) {
			dialog_tv.setText("正在加载...");
			dialog.show();
		} else {
			initPb("");
			showPb();
		}
	}

	/**
	 * Same lazy path as showPb(), but the caller's text replaces the empty text that initPb set.
	 */
	public void showPb(String text) {
		if (dialog != null) {

			dialog_tv.setText(text);
			dialog.show();
		} else {
			initPb("");
			showPb(text);
		}
	}

	/**
	 * Does nothing if no dialog was ever created.
	 */
	public void cancelPb() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Time of the last accepted transition, shared by finishSelf and both start methods, so one
	 * throttle covers all three.
	 */
	private long lasttime = 0;

	/**
	 * Calls within 1000 ms of the last accepted transition are dropped. For example, a start at
	 * 5000 ms followed by finishSelf at 5800 ms is ignored, since 800 is not over 1000. Accepted
	 * calls play slide animations, reversed when finishing.
	 */
	public void finishSelf() {
		if (System.currentTimeMillis() - lasttime > 1000) {
			lasttime = System.currentTimeMillis();
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}

	public void startNewActivity(Intent in) {
		if (System.currentTimeMillis() - lasttime > 1000) {
			lasttime = System.currentTimeMillis();
			startActivity(in);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	public void startNewActivityForResult(Intent in, int requestCode) {
		if (System.currentTimeMillis() - lasttime > 1000) {
			lasttime = System.currentTimeMillis();
			startActivityForResult(in, requestCode);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press counts; held-key repeats fall through to return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			// Double-press-to-exit applies only to the activity whose local class name is MainTab;
			// other activities go back normally.
			if ("MainTab".equals(getLocalClassName())) {
				if (!exitPending) {
					exitPending = true;
					final Timer tExit = new Timer();
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							exitPending = false;
						}
					}, 2000); // 如果2秒钟内没有再按返回键，则取消退出状态
					Toast.makeText(getApplication(), "再按一次将退出程序!",
							Toast.LENGTH_SHORT).show();
				} else {
					application.finishAll();
					System.exit(0);
					finish();
				}

				return false;
			} else {
				onBackPressed();
			}

		}

		// Returns false on every path, including after onBackPressed.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Copy of the last ACTION_UP event, read by the focus handler to decide whether the tap landed
	 * on the focused field.
	 */
	private MotionEvent mEv = null;

	/**
	 * Handles message 20001 posted by dispatchTouchEvent. It hides the soft keyboard when the view
	 * focused at that moment is an EditText and the tap fell outside it; mEv is cleared only when
	 * the keyboard is hidden.
	 */
	Handler mhandlerFocus = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 20001) {

				View v = getCurrentFocus();
				if (isShouldHideInput(v, mEv)) {
					mEv = null;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null)
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}

	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The event is copied, since the system may recycle it once dispatch returns and the
			// handler reads its coordinates later.
			mEv = MotionEvent.obtain(ev);
			// The 1 ms delay lets the check run after this dispatch finishes, so getCurrentFocus
			// reflects any focus change the tap caused.
			mhandlerFocus.sendEmptyMessageDelayed(20001, 1);
			handled = super.dispatchTouchEvent(ev);
		} else {
			handled = super.dispatchTouchEvent(ev);
		}

		return handled;
	}

	/**
	 * Returns true only for a focused EditText and a non-null event whose point lies outside the
	 * view's window bounds; edges count as outside. For example, a field at left 10, top 100, 200
	 * wide and 50 high spans x 10..210 and y 100..150, so a tap at (220, 120) returns true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText) && (event != null)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if ((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom)) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private ImageView mImageView = null;
	private TextView mTextView = null;
	/**
	 * Crop mode for the current pick: true gives a square bitmap crop, false gives a 5:3 crop
	 * written to a file.
	 */
	boolean isSmall = true;
	boolean isNeedShowPic = true;
	/**
	 * Popup button handler: it dismisses the popup and does nothing further without a usable SD
	 * card. Otherwise it ensures the temp folder exists, then starts a capture into
	 * IMAGE_TEMP_PATH/imageName or a gallery pick. A missing handling app shows a toast instead.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			if (Util.getInstance().checkSDCard(BaseActivity.this)) {
				Util.getInstance().checkFile(FilePaths.IMAGE_TEMP_PATH);
				try {
					switch (v.getId()) {
					case R.id.btn_take_photo:
						imageName = Util.getInstance().getStringToday() + ".jpg";
						Intent captureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(
										FilePaths.IMAGE_TEMP_PATH, imageName)));
						startActivityForResult(captureIntent, CAMERA);
						break;
					case R.id.btn_pick_photo:

						// 调用系统的相册：
						Intent pickIntent = new Intent(
								Intent.ACTION_PICK, null);
						pickIntent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
						startActivityForResult(pickIntent, IMAGE);
						break;
					}
				} catch (ActivityNotFoundException e) {
					Util.getInstance().showToast("没有可用程序打开");
				}
			}
		}

	};

	/**
	 * The public overloads fix which preview target is set; passing neither target leaves only the
	 * getImageUri report.
	 */
	public void photoChoose(ImageView imgView, boolean isSmall) {
		photoChoose(imgView, null, isSmall);
	}

	public void photoChoose(boolean isSmall) {
		photoChoose(null, null, isSmall);
	}

	public void photoChoose(TextView tvView, boolean isSmall) {
		photoChoose(null, tvView, isSmall);
	}

	/**
	 * The target view picks where the popup is anchored: the image view first, then the text view,
	 * then the window's decor view. Which of these is set also decides how the crop result is
	 * delivered.
	 */
	private void photoChoose(ImageView imgView, TextView tvView, boolean isSmall) {
		// These fields carry the choice to onActivityResult, which runs after the camera or
		// gallery returns.
		this.mImageView = imgView;
		this.mTextView = tvView;
		this.isSmall = isSmall;
		menuWindow = new SelectPicPopupWindow(BaseActivity.this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((mImageView == null ? (mTextView == null ? getWindow().getDecorView()
				: mTextView)
				: mImageView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * Drives the photo flow by request code: camera and gallery results start a crop, and crop
	 * results update the target view or report the path. Any NullPointerException, such as one
	 * from a null data intent, is printed and that result is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == CAMERA && resultCode == RESULT_OK) {
				File picture = new File(FilePaths.IMAGE_TEMP_PATH, imageName);
				startPhotoZoom(Uri.fromFile(picture), isSmall);
			}
			if (requestCode == IMAGE && resultCode == RESULT_OK) {
				// A gallery image has no name yet, so one is made here for the fallback path used
				// later.
				imageName = Util.getInstance().getStringToday() + ".jpg";
				startPhotoZoom(data.getData(), isSmall);
			}

			// This branch does not check resultCode; the bitmap comes from the extras' data entry,
			// requested by return-data true.
			if (requestCode == PHOTORESOULT) {
				// 获取返回数据
				Bundle extras = data.getExtras();
				if (extras != null) {
					// 获取新的头像
					Bitmap photo = extras.getParcelable("data");
					// 显示新头像
					setImageToView(photo);

				} else {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
			}

			if (requestCode == PHOTOURIRESOULT && resultCode == RESULT_OK) {

				// 获取返回数据
				if (mUri != null) {
					// 获取新的头像
					if (mImageView == null && mTextView == null) {
						// With no target view there is nothing to preview, so only the path is
						// reported, with an empty old path.
						String path = "";
						if (mUri != null&&mUri.getPath().length()>0) {
							path = mUri.getPath();
						}else {
							path = FilePaths.IMAGE_TEMP_PATH+"/" + imageName;
						}
						getImageUri("", path);
					} else {
						// With a target view, the cropped file at mUri is decoded and shown the
						// same way as a bitmap crop.
						Bitmap photo = Util.getInstance().decodeUriAsBitmap(this, mUri);
						// 显示新头像
						setImageToView(photo);
					}
				}else {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		} catch (NullPointerException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Takes the path from mUri, falling back to IMAGE_TEMP_PATH/imageName when it has no path, and
	 * reports it to getImageUri with the view's previous tag as the old path. The tag then holds
	 * the new path, so a later pick on the same view reports this one as old. The preview is a 120
	 * by 120 thumbnail, and an ImageView wins over a TextView when both are set.
	 */
	@SuppressLint("NewApi")
	private void setImageToView(Bitmap bt) {

		if (bt != null) {
			String path = "";
			if (mUri != null&&mUri.getPath().length()>0) {
				path = mUri.getPath();
			}else {
				path = FilePaths.IMAGE_TEMP_PATH+"/" + imageName;
			}
			if (mImageView != null) {
				getImageUri(mImageView.getTag() == null ? ""
						: (String) mImageView.getTag(), path);

				mImageView.setTag(path);
				mImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(bt,
						120, 120));

			} else if (mTextView != null) {
				getImageUri(mTextView.getTag() == null ? ""
						: (String) mTextView.getTag(), path);
				mTextView.setTag(path);
				mTextView.setBackground(new BitmapDrawable(ThumbnailUtils
						.extractThumbnail(bt, 120, 120)));
			}
		}

	}

	/**
	 * Hook that receives the previous and new image paths; the old one is empty on the first pick.
	 * Does nothing unless a subclass overrides it.
	 */
	protected void getImageUri(String olduri, String newuri) {

	}

	/**
	 * 调用系统裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, boolean isSmall) {
		// isSmall picks the bitmap crop (1:1, 150 by 150, returned in extras, PHOTORESOULT) or the
		// file crop (5:3, written only to mUri, PHOTOURIRESOULT).
		if (isSmall) {
			startPhotoZoomBitmap(uri);
		} else {
			startPhotoZoomUri(uri);
		}
	}

	private void startPhotoZoomBitmap(Uri uri) {
		 Intent intent = new Intent("com.android.camera.action.CROP");   
	        intent.setDataAndType(uri, "image/*");   
	        // 设置裁剪   
	        intent.putExtra("crop", "true");   
	        // aspectX aspectY 是宽高的比例   
	        intent.putExtra("aspectX", 1);   
	        intent.putExtra("aspectY", 1);   
	        // outputX outputY 是裁剪图片宽高   
	        intent.putExtra("outputX", 150);   
	        intent.putExtra("outputY", 150);   
	        intent.putExtra("return-data", true);   
		// A fresh output file is named on each call, so mUri points at the newest crop target.
		mUri = Uri.fromFile(new File(FilePaths.IMAGE_TEMP_PATH,
				Util.getInstance().getStringToday()+".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		 intent.putExtra("outputFormat",   
					Bitmap.CompressFormat.JPEG.toString());   

				// 去除人脸检测   
				intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	private void startPhotoZoomUri(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 3);

		// With return-data false the cropped image arrives only through the EXTRA_OUTPUT file,
		// which onActivityResult reads back via mUri.
		intent.putExtra("return-data", false);

		
		mUri = Uri.fromFile(new File(FilePaths.IMAGE_TEMP_PATH,Util.getInstance().getStringToday()+".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		 intent.putExtra("outputFormat",   
					Bitmap.CompressFormat.JPEG.toString());   

				// 去除人脸检测   
				intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTOURIRESOULT);
	}

	/**
	 * Swaps the fragment in R.id.viewContainer, which the subclass layout must contain. A null
	 * fragment is ignored, and the back-stack entry, when requested, is named by tag.
	 */
	protected void replaceFragment(Fragment fragment, String tag,
			boolean addToBackStack) {
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			if (addToBackStack) {
				fragmentTransaction.addToBackStack(tag);
			}
			fragmentTransaction.replace(R.id.viewContainer, fragment, tag);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
