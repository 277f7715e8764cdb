package com.torverix.community.base;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Holds the display options passed to ImageLoader.displayImage: memory and disk cache, and when
 * given, a placeholder shown while loading, for an empty url and on failure, and rounded corners.
 */
public class MyImageLoader {

	public DisplayImageOptions options;

	/**
	 * No placeholder: nothing is shown while loading, for an empty url or on failure.
	 */
	public MyImageLoader() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public MyImageLoader(int defaultImageResId) {
		options = placeholderBuilder(defaultImageResId).build();
	}

	public MyImageLoader(int defaultImageResId, int roundPixels) {
		options = placeholderBuilder(defaultImageResId)
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
	}

	private DisplayImageOptions.Builder placeholderBuilder(int defaultImageResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageResId)
				.showImageForEmptyUri(defaultImageResId)
				.showImageOnFail(defaultImageResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
