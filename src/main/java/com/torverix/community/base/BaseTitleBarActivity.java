package com.torverix.community.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torverix.community.R;
import com.torverix.community.widget.FTitleBar;

/**
 * Base for screens under the shared FTitleBar. The base layout holds the bar and
 * R.id.viewContainer: a screen's own layout is inflated into that container, and screens that
 * set no layout fill it through replaceFragment.
 */
public abstract class BaseTitleBarActivity extends BaseActivity {

	private FTitleBar mTitleBar;
	private FrameLayout mViewContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity requests FEATURE_NO_TITLE, which has to happen before any content is set.
		super.onCreate(savedInstanceState);
		// super.setContentView skips the override below, which would need mViewContainer before it
		// is found.
		super.setContentView(R.layout.activity_base_titlebar);
		mTitleBar = (FTitleBar) findViewById(R.id.titleBar);
		mViewContainer = (FrameLayout) findViewById(R.id.viewContainer);
	}

	public FTitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * Puts the screen's layout under the title bar. The activity's own inflater is used, so
	 * &lt;fragment&gt; tags in the layout are created by the FragmentManager.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Each call replaces the previous screen layout; the title bar stays.
		mViewContainer.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mViewContainer, true);
	}

	/**
	 * 设置全屏: hides the title bar and the status bar.
	 */
	protected void setFullScreen() {
		// The bar stays hidden, and the fullscreen flag stays on the window, until something
		// undoes them.
		mTitleBar.setVisibility(View.GONE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
