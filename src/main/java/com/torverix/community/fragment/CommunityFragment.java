/*
 * Community home tab: puts the current community's name in the title bar, shows an image carousel
 * for it, and lists recommended items that open screens chosen by classname. Each view creation
 * starts LocationService and registers MyReceiver; on the first broadcast, the fragment requests
 * the community for the stored longitude and latitude and saves it in
 * AppDataManager.currentComLocationResBean. That response triggers a carousel request for the
 * community type id. initViews sets up the title and adapter and requests the recommended list.
 * Every request sends its result to the one handler, keyed by msg.what. Coming back from
 * ChangeCommunityActivity with RESULT_OK runs initViews again.
 */
package com.torverix.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.CommunityRecommendAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.MyLocation;
import com.torverix.community.bean.community.BaseCommunityRecommendBean;
import com.torverix.community.bean.community.CommunityRecommendBean;
import com.torverix.community.bean.home.BaseComLocationResBean;
import com.torverix.community.bean.home.CommunityTypeBean;
import com.torverix.community.bean.other.BaseImageSlideBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.community.ChangeCommunityActivity;
import com.torverix.community.business.community.CommunityPropertyHallActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.service.LocationService;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;
import com.torverix.community.widget.FMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment {

	/**
	 * The bundle becomes the fragment arguments; onCreate reads them but uses no value.
	 */
	public static CommunityFragment newInstance(Bundle bundle) {
		CommunityFragment fragment = new CommunityFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle bundle = getArguments();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, null);
		ViewUtils.inject(this, view);
		// Location starts on every view creation, whether or not a community is already known.
		location();

		return view;
	}

	@ViewInject(R.id.community_slide)
	SlideShowView community_slide;
	@ViewInject(R.id.community_propertyservices)
	TextView community_propertyservices;
	@ViewInject(R.id.community_lv)
	ListView community_lv;
	CommunityRecommendAdapter adapter_recommend;

	/**
	 * Kept for the fragment's lifetime; each carousel response clears and refills it.
	 */
	private List<ImageSlideBean> list_img = new ArrayList<ImageSlideBean>();
	/**
	 * Set in onPause and reset in initViews; while true, updateTitle leaves the title unchanged.
	 */
	private boolean isOnPause = false;

	/**
	 * Turns the back icon into a change-community button that starts ChangeCommunityActivity with
	 * type "change" for a result, which onActivityResult handles.
	 */
	private void setAppTitle() {
		((BaseTitleBarActivity) getActivity()).getTitleBar().showBackIcon(true);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setBackIcon(
				R.drawable.change_comy_icon);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(
				R.string.tab_shequ);
		// One action menu entry; no icon or click listener is set on it here.
		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setMenus(
				menuArrayList);
		((BaseTitleBarActivity) getActivity()).getTitleBar().getBackBtn()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								ChangeCommunityActivity.class);
						intent.putExtra("type", "change");
						startActivityForResult(intent,
								ChangeCommunityActivity.REQUEST_CHANGE_COMMUNITY);
					}
				});
	}

	@Override
	protected void initViews() {
		// onActivityResult runs before onResume, so after onPause this flag is still true;
		// resetting it lets updateTitle show the newly chosen community.
		isOnPause = false;
		initPb("");
		setAppTitle();
		updateTitle();
		// Each run builds a new list and adapter, so running it again drops the old items.
		list_recommendbean = new ArrayList<CommunityRecommendBean>();
		adapter_recommend = new CommunityRecommendAdapter(getActivity(),
				list_recommendbean);
		community_lv.setAdapter(adapter_recommend);
		// If a community with a type id is already known, the carousel is requested at once;
		// otherwise the location service is started and the receiver waits for a fix.
		if (AppDataManager.currentComLocationResBean != null
				&& AppDataManager.currentComLocationResBean.type != null
				&& AppDataManager.currentComLocationResBean.type.id != null) {
			requestBrandImages(AppDataManager.currentComLocationResBean.type.id);
		} else {
			getActivity().startService(new Intent(getActivity(),LocationService.class));
			initUpdateReceiver();
		}
		// The recommended list is requested in both cases; the request takes no community
		// parameter.
		requestList();
	}

	@OnClick({ R.id.community_propertyservices })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_propertyservices:
			Intent intent = new Intent(getActivity(),
					CommunityPropertyHallActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			((BaseTitleBarActivity) getActivity()).startNewActivity(intent);
			break;
		}
	}

	@OnItemClick(R.id.community_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getCPIndex maps the item's classname to an index into the parallel arrays
		// CommunityReommmendClass and CommunityReommendTitleID. For index 2, the screen is taken
		// from element 2 of the first and the title id from element 2 of the second. A negative
		// index or a null class leaves the tap ignored.
		int index = MyConfig.getIntance().getCPIndex(
				list_recommendbean.get(position).classname);
		if (index >= 0) {
			Class nextClass = MyConfig.CommunityReommmendClass[index];
			if (nextClass != null) {
				((BaseActivity) getActivity()).startNewActivity(new Intent(
						getActivity(), nextClass).putExtra("id",
						list_recommendbean.get(position).id + "").putExtra(
						"titleid", MyConfig.CommunityReommendTitleID[index]));
			}
		}
	}
	
	private void requestList() {
		// The matching cancelPb is in the handler's CODE_COMMUNITY_RECOMMEND case.
		showPb();
		RequestParams params = new RequestParams();
		MyHttpPost.getHttp(getActivity(), handler,
				"http://community-app.example/index.php/app/index/MyCommunityIsRecommended",
				params, MyConfig.CODE_COMMUNITY_RECOMMEND);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the change-community screen reloads the page; cancelling keeps the
		// current state.
		if (requestCode == ChangeCommunityActivity.REQUEST_CHANGE_COMMUNITY) {
			if (resultCode == getActivity().RESULT_OK) {
				// 更新小区信息
				initViews();
			}
		}
	}

	private void updateTitle() {
		// Sets the title to the community type's classname only when the fragment is not paused
		// and a type is known; otherwise the title set by setAppTitle stays.
		if (!isOnPause && AppDataManager.currentComLocationResBean != null
				&& AppDataManager.currentComLocationResBean.type != null) {
			CommunityTypeBean communityTypeBean = AppDataManager.currentComLocationResBean.type;
			if (communityTypeBean != null) {
				((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(
						communityTypeBean.classname);
			} else {
				((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(
						R.string.tab_shequ);
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConfig.CODE_COMMUNITY_HOME_SLIDE:
				// Each case dismisses the progress first, because every request called showPb.
				cancelPb();
				BaseImageSlideBean baseBean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseImageSlideBean.class);
				if (baseBean != null) {
					// Result "0" replaces the carousel, and null data gives an empty one; any
					// other result shows the server Message as a toast.
					if (baseBean.Result.equals("0")) {
						List<ImageSlideBean> imageSlideBeans = baseBean.data;
						list_img.clear();
						if (imageSlideBeans != null) {
							list_img.addAll(imageSlideBeans);
						}
						community_slide.setImgUrl(list_img);
					} else {
						Util.getInstance().showToast(baseBean.Message + "");
					}
				}
				break;
			case MyConfig.CODE_HOME_LOCATION:
				cancelPb();
				BaseComLocationResBean baseComLocationBean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseComLocationResBean.class);
				if (baseComLocationBean != null) {
					if (baseComLocationBean.Result.equals("0")) {
						if (baseComLocationBean.data != null) {
							// The community is stored app-wide, and the carousel request is
							// chained only when a type id is present; a Result other than "0" is
							// ignored without a message.
							AppDataManager.currentComLocationResBean = baseComLocationBean.data;
							if (null != AppDataManager.currentComLocationResBean
									&& null != AppDataManager.currentComLocationResBean.type
									&& null != AppDataManager.currentComLocationResBean.type.id) {
								requestBrandImages(AppDataManager.currentComLocationResBean.type.id);
							}
						}
					}
				}
				break;
			case MyConfig.CODE_COMMUNITY_RECOMMEND:
				cancelPb();
				BaseCommunityRecommendBean baseBean2 = GsonJsonParser.parseStringToObject((String) msg.obj,
						BaseCommunityRecommendBean.class);
				if (baseBean2 != null) {
					if (baseBean2.Result.equals("0")) {
						// The list is cleared and refilled in place, then the adapter is told to
						// redraw.
						list_recommendbean.clear();
						if (baseBean2.data != null) {
							list_recommendbean.addAll(baseBean2.data);
						}
						adapter_recommend.notifyDataSetChanged();
					}
				}
				break;
			}
		};
	};

	private void requestBrandImages(String residentialQuartersId) {
		showPb();
		// The only parameter is the community type id, under the COMMUNITY_BANNER key.
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.COMMUNITY_BANNER, residentialQuartersId);
		MyHttpPost.getHttp(getActivity(), handler,
				"http://community-app.example/index.php/app/index/MyCommunityCarouselFigure",
				params, MyConfig.CODE_COMMUNITY_HOME_SLIDE);
	}
	

	/*
	 * 按经纬度请求所在小区信息
	 */
	private void requestComLocation(MyLocation myLocation) {
		showPb();
		// Longitude is passed before latitude.
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.COMMUNITY_LOCATION,
				String.valueOf(myLocation.longitude),
				String.valueOf(myLocation.latitude));
		MyHttpPost.getHttp(getActivity(), handler,
				"http://community-app.example/index.php/app/index/indexLocation",
				params, MyConfig.CODE_HOME_LOCATION);
	}
	
	/**
	 * Null until initViews creates it.
	 */
	List<CommunityRecommendBean> list_recommendbean;

	/** 定位 */
	private MyReceiver myReceiver;

	/**
	 * Acts only once: on the first broadcast it requests the community, then unregisters itself,
	 * stops LocationService and clears myReceiver.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ww", "小区定位请求经纬度" + AppDataManager.myLocation.toString());
			requestComLocation(AppDataManager.myLocation);
			// Setting myReceiver to null afterwards stops onDestroy from unregistering the same
			// receiver a second time.
			if (myReceiver != null) {
				getActivity().unregisterReceiver(myReceiver);
				getActivity().stopService(new Intent(getActivity(), LocationService.class));
				myReceiver = null;
			}
		}
	}

	private void initUpdateReceiver() {

		// An existing receiver instance is reused, but each call registers it again for the update
		// action.
		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torverix.community.update.data");
		getActivity().registerReceiver(myReceiver, filter);
	}

	public void location() {		
		Log.i("ww", "loc");
		getActivity().startService(
				new Intent(getActivity(), LocationService.class));
		initUpdateReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommunityFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops later title updates until initViews clears the flag.
		isOnPause = true;
		MobclickAgent.onPageEnd("CommunityFragment"); //统计页面
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver and stops the service if no location broadcast arrived before the
		// fragment ended.
		if (myReceiver != null) {
			getActivity().unregisterReceiver(myReceiver);
			getActivity().stopService(new Intent(getActivity(), LocationService.class));
			myReceiver = null;
		}
	}
}
