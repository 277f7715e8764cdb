/*
 * Builds the Universal Image Loader display options: the splash drawable is used as placeholder,
 * for empty URIs and on failure, images are cached in memory and on disk, and corners are rounded
 * with radius 10.
 */
package com.torverix.community.util;

import android.content.Context;

import com.torverix.community.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 类说明：第一方 异步处理 加载类
 */
public class ImageHttpLoad {
	private Context ctx;
	String[] imageUrls;
	private static DisplayImageOptions options;

	public ImageHttpLoad() {
		super();
	}

	public ImageHttpLoad(Context applicationContext) {
		super();
		this.ctx = applicationContext;
	}

	/**
	 * 类说明：图片异步加载的显示配置
	 * 
	 * @Return DisplayImageOptions
	 */
	public static DisplayImageOptions ImageCreateInit() {
		// Each call builds a new options object and replaces the shared static field, so every
		// caller receives the most recent instance.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.splash_background)
				.showImageForEmptyUri(R.drawable.splash_background)
				.showImageOnFail(R.drawable.splash_background)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		return options;
	}

}
