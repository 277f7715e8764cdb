/*
 * Shows a list of banner images as an endlessly swiping carousel with one indicator dot per image
 * and a timed auto-advance. setImgUrl rebuilds everything: initUI inflates the layout, builds one
 * ImageView per page slot plus the dots, and attaches a pager adapter whose huge page count is
 * folded back onto those views with a modulo. A background timer thread bumps currentItem every
 * six seconds and posts to a Handler, which moves the pager on the UI thread. Page changes write
 * currentItem back, so swipes and the timer share one counter. Tapping an image whose banner has a
 * web link opens that link in ManEWebActivity.
 */
package com.torverix.community.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torverix.community.R;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.other.ManEWebActivity;
import com.torverix.community.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout{

	private ImageLoader imageLoader = ImageLoader.getInstance();  
	/**
	 * Banner data: each entry supplies picurl for the image and bannerurl for the click target.
	 */
	private List<ImageSlideBean> imageUrls;  
	
	private Context context;
	private List<View> dotViewsList;
	private ViewPager viewPager;  
	private static final int IMAGE_COUNT = 5;  
	private static final int TIME_INTERVAL = 8;  
	private static final boolean ISAUTOPLAY = true;
	private MyImageLoader myImageLoader;
	private OnItemViewClick clickLister;
	private ScheduledExecutorService scheduledExecutorService;  
	/**
	 * Pager page index. It starts at 1000 so there is room to swipe backwards. Both the timer
	 * thread and onPageSelected write it under a lock on viewPager.
	 */
	private int currentItem = 1000;  
	/**
	 * Number of page views built, which can be double the image count. The adapter folds positions
	 * onto these views with position % size.
	 */
	private int size = 0;  
	private List<ImageView> imageViewsList;
	private int dotviewsize = 0;  
	
	public SlideShowView(Context context) {
		this(context, null);
	}
	
	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}
	
	public void setListener(OnItemViewClick clickLister) {
		this.clickLister = clickLister;
	}
	
	public void setImgUrl(List<ImageSlideBean> list) {
		this.imageUrls = null;
		this.imageUrls = list;
		
		// A new list always starts again from page 1000, not from wherever the old list stopped.
		this.currentItem = 1000;  
		
		this.dotviewsize = Util.getInstance().dip2px(context, 6f);
		this.removeAllViews();
		this.initUI();
		// The old timer is shut down before startPlay replaces the field. Otherwise the previous
		// executor would stay alive, unreachable, and keep advancing pages.
		this.stopPlay();
		this.startPlay();
	}
	
	private void startPlay() {
		// A single image gets no timer, since there is no other page to advance to.
		if(imageUrls != null && imageUrls.size() > 1){
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
			scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 6, 6, TimeUnit.SECONDS);			
		}
	}
	
	/**
	 * A carousel attached again after a detach resumes the auto-advance that the detach stopped.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A shut-down executor takes no new tasks, so startPlay builds a fresh one. A null field
		// means play was never started, for example for a list of fewer than two images.
		if (scheduledExecutorService != null && scheduledExecutorService.isShutdown()) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so its ticks don't keep posting to a view that has left the window.
		stopPlay();
	}

	private void stopPlay() {
		if(scheduledExecutorService != null){
			scheduledExecutorService.shutdown();  
		}
	}
	
	private void initData() {
		imageViewsList = new ArrayList<ImageView>();  

		dotViewsList = new ArrayList<View>();
		
	}
	
	private void initUI() {
		
		// With no images the view shows only the placeholder background and builds no pager or
		// dots.
		if(imageUrls == null || imageUrls.size() == 0){
			this.setBackgroundResource(R.drawable.kong);
			return ;
		}
		// Clears the placeholder background left by an earlier empty list.
		this.setBackgroundResource(0);
		
		initData();
		
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout); 
		// Two or three images are doubled so the endless pager always has enough distinct views
		size = imageUrls.size();
		// Each ImageView can sit in only one page at a time, so neighbouring pages need distinct
		// views. For example, 3 images become 6 views, and page 1000 uses view 1000 % 6 = 4, which
		// shows image 4 % 3 = 1.
		if(size == 2){
			size = 4;
		}else if(size == 3){
			size = 6;
		}
		
		// One image is shown as a plain ImageView stacked over the inflated layout. No pager is
		// wired up below, because size is not above 1.
		if(size == 1){
			ImageView imageView = new ImageView(context); 
			imageLoader.displayImage(imageUrls.get(0).picurl + "", imageView, myImageLoader.options);
			this.addView(imageView);
		}
		for (int i = 0; i < size; i++) {  
			ImageView imageView = new ImageView(context);  
			
			// The view id encodes the page index, offset by 60000
			imageView.setId(60000 + i);
			// The URL is kept in the tag so instantiateItem can load the image when the page is
			// created.
			imageView.setTag(imageUrls.get(i % imageUrls.size()).picurl);
			if (i == 0) {
				imageView.setImageResource(R.drawable.ic_launcher);  
			}  
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
			imageViewsList.add(imageView);  
			
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recovers the view index from the id, then the image index. With 3 images, id
					// 60004 gives view 4 and image 4 % 3 = 1.
					int clickId = v.getId() - 60000;
					int picPosition = clickId % imageUrls.size();
					String webUrl = imageUrls.get(picPosition).bannerurl;
					if(webUrl != null && webUrl.length() > 0){
						Intent intent = new Intent(context, ManEWebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("key_url_type", "type_url");
						bundle.putString("key_url", imageUrls.get(picPosition).bannerurl);
						bundle.putString("web_title", "广告位详情");
						intent.putExtras(bundle);
		                SlideShowView.this.context.startActivity(intent);
					}
				}
			});
		}  
		
		// Dots follow the real image count, not the doubled view count, so a 3-image carousel
		// still shows 3 dots.
		for(int i = 0; i < imageUrls.size(); i++) {
			ImageView pointView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotviewsize, dotviewsize);
			// These margins are raw pixels, unlike the dot size, which comes from dp.
			lp.leftMargin = 4;
			lp.rightMargin = 4;
			dotLayout.addView(pointView, lp);
			dotViewsList.add(pointView);
		}
		if(dotViewsList.size() > 0) {
			for(int i = 0; i < dotViewsList.size(); i++) {
				if(i == 0) {
					dotViewsList.get(0).setBackgroundResource(R.drawable.spot_full_icon);
				}else {
					dotViewsList.get(i).setBackgroundResource(R.drawable.spot_empty_icon);
				}
			}
		}
		
		if(size > 1){
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.setFocusable(true);  
			viewPager.setAdapter(new MyPagerAdapter());  
			viewPager.setOnPageChangeListener(new MyPageChangeListener());  
			viewPager.setCurrentItem(currentItem);  
		}
	}
	
	private void destoryBitmaps() {
		for (int i = 0; i < IMAGE_COUNT; i++) {  
			ImageView imageView = imageViewsList.get(i);  
			Drawable drawable = imageView.getDrawable();  
			if (drawable != null) {  
				drawable.setCallback(null);  
			}  
		}  
	}
	
	/**
	 * This Handler is created on the thread that builds the view, so handleMessage touches the
	 * pager there, even though the timer ticks on its own thread.
	 */
	private Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);  
			try {  
				// An IllegalStateException from the pager is only logged, so one failed tick
				// doesn't stop the app.
				viewPager.setCurrentItem(currentItem);  
			} catch (IllegalStateException exception) {  
				exception.printStackTrace();
			}
		}  

	};  

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
		boolean isAutoPlay = false;  

		@Override  
		public void onPageScrollStateChanged(int status) {  
		}  

		@Override  
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
		}  

		@Override  
		public void onPageSelected(int pos) {  
			// Shares the lock with SlideShowTask, so the next tick continues from the page the
			// user picked.
			synchronized (viewPager) {
				currentItem = pos;
			}
			int dotSize = dotViewsList.size();
			for(int i = 0; i < dotSize; i++){
		    	// The dot is chosen by the real image count: with 3 images, page 1001 lights dot
		    	// 1001 % 3 = 2.
		    	if(i == (pos%dotSize)){
		    		dotViewsList.get(i).setBackgroundResource(R.drawable.spot_full_icon);
		    	}else{
		    		dotViewsList.get(i).setBackgroundResource(R.drawable.spot_empty_icon);
		    	}
		    }
		}
	}
	
	private class MyPagerAdapter extends PagerAdapter {  

		/**
		 * Removes the view behind this position, found with the same modulo that instantiateItem
		 * uses.
		 */
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			( (ViewPager) container).removeView(imageViewsList.get(position % size));  
		}  

		@Override  
		public Object instantiateItem(View container, int position) {  
			// Reuses the prebuilt view for this slot and reloads its image from the URL stored in
			// the tag.
			ImageView imageView = imageViewsList.get(position % size);  
			imageLoader.displayImage(imageView.getTag() + "", imageView, myImageLoader.options);
			// addView throws IllegalStateException when the view still has a parent. The error is
			// only logged, and the view is returned anyway.
			try {
				( (ViewPager) container).addView(imageView, 0);  
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			return imageView;  
		}  

		@Override  
		public int getCount() {  
			// A near-endless count lets the carousel run forward without end and back 1000 pages
			// from the start.
			return Integer.MAX_VALUE;  
		}  

		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			// instantiateItem returns the view itself, so the match is by identity.
			return view == object;  
		}  

		@Override  
		public void restoreState(Parcelable state, ClassLoader loader) {  
		}  

		@Override  
		public Parcelable saveState() {  
			return null;  
		}  

		@Override  
		public void startUpdate(View container) {  
		}  

		@Override  
		public void finishUpdate(View container) {  
		}  
	}       


	/**
	 * Runs on the executor thread at each tick. It bumps currentItem and posts an empty message so
	 * the Handler moves the pager.
	 */
	private class SlideShowTask implements Runnable {  
		@Override  
		public void run() {  
			synchronized (viewPager) {  
				currentItem++;  
				handler.obtainMessage().sendToTarget();             
			}  
		}  
	} 
	
	public interface OnItemViewClick {
		public void onItemlick(int position);
	}
	
}
