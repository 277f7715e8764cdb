/*
 * Shows the property hall screen: it sets the host's title bar, loads banner images for the
 * current community into a slide show, and opens one of five feature screens when a tile is
 * tapped. The banner request is posted with `handler` as its callback and request code 228. The
 * handler parses the reply and passes the image list to the slide view. Both the request and every
 * tile click need AppDataManager to hold a current community with a type; when it doesn't, a short
 * toast is shown instead.
 */
package com.torverix.community.business.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.BaseImageSlideBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.fragment.OnFragmentInteractionListener;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

public class CommunityPropertyHallFragmment extends BaseFragment {
	private OnFragmentInteractionListener mListener;
	private Bundle bundle = null;
	@ViewInject(R.id.community_slide)
	SlideShowView community_slide;
	/**
	 * Backing list for the slide show; the handler clears and refills this same instance, so after
	 * a successful reply it holds exactly the returned images.
	 */
	private List<ImageSlideBean> list_img =  new ArrayList<ImageSlideBean>();
	public CommunityPropertyHallFragmment() {
	}


	/**
	 * Stores the bundle as the fragment's arguments, where Android keeps it across fragment
	 * recreation.
	 */
	public static CommunityPropertyHallFragmment newInstance(Bundle bundle) {
		CommunityPropertyHallFragmment fragment = new CommunityPropertyHallFragmment();
		fragment.setArguments(bundle);
		return fragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.activity_community_propertyhall, null);
		// xUtils binds the @ViewInject field and the @OnClick method against the inflated view, so
		// this must run before either is used.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initViews() {
		setAppTitle();
	}

	/**
	 * Besides setting the title, this starts the banner load: the current community's type id goes
	 * into the COMMUNITY_BANNER parameters, and the reply comes back to `handler` with what ==
	 * 228. Both casts assume the host is a BaseTitleBarActivity.
	 */
	private void setAppTitle() {
		((BaseTitleBarActivity) getActivity()).getTitleBar()
				.showBackIcon(true);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(
				R.string.community_propertyhall);
		list_img = new ArrayList<ImageSlideBean>();
		// The current community and its type must both be set, because the type id is the
		// request's only key.
		if(AppDataManager.getInstance().currentComLocationResBean!=null&&AppDataManager.getInstance().currentComLocationResBean.type!=null){
			RequestParams params = MyHttpParams.setParams(MyHttpConfig.COMMUNITY_BANNER, AppDataManager.getInstance().currentComLocationResBean.type.id);
		    MyHttpPost.getHttp(getActivity(), handler, "http://community-api.example/index.php/app/index/PropertynoticeBanner", params, 228);
		}else{
			Toast.makeText(getActivity(), "暂时无离你最近的小区服务", Toast.LENGTH_SHORT).show();
		}
		
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes a host that lacks OnFragmentInteractionListener fail at attach time,
			// with a message naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@OnClick({ R.id.community_propertyhall_notice,
			R.id.community_propertyhall_repair, R.id.community_propertyhall_services, R.id.community_propertyhall_pay, R.id.community_propertyhall_junk})
	public void onClick(View view) {
		// 每个页面都要用到当前小区
		if(AppDataManager.getInstance().currentComLocationResBean==null||AppDataManager.getInstance().currentComLocationResBean.type==null){
			Toast.makeText(getActivity(), "暂时无离你最近的小区服务", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each tile opens its screen through BaseActivity.startNewActivity, so the host must be a
		// BaseActivity. Only the notice screen gets an extra: the title string resource id under
		// "titleid".
		switch (view.getId()) {
		case R.id.community_propertyhall_notice:
			// 公告
			((BaseActivity) getActivity()).startNewActivity(new Intent(
					getActivity(), CPNoticeActivity.class).putExtra("titleid", R.string.cp_title_notice));
			break;
		case R.id.community_propertyhall_repair:
			// 报修
			((BaseActivity) getActivity()).startNewActivity(new Intent(
					getActivity(), CommunityPropertyRepairActivity.class));
			break;
		case R.id.community_propertyhall_services:
			// 服务
			((BaseActivity) getActivity()).startNewActivity(new Intent(
					getActivity(), CommunityPropertyServicesActivity.class));
			break;
		case R.id.community_propertyhall_pay:
			// 缴费
			((BaseActivity) getActivity()).startNewActivity(new Intent(
					getActivity(), CommunityPropertyPayActivity.class));
			break;
		case R.id.community_propertyhall_junk:
			// 旧货交易
			((BaseActivity) getActivity()).startNewActivity(new Intent(
					getActivity(), CommunityPropertyJunkActivity.class));
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment keeps no reference to the old activity.
		mListener = null;
	}
	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the progress indicator for every reply before its code is checked.
			cancelPb();
			switch(msg.what) {
	//小区幻灯片详细
			case 228:
				// A null parse result ends handling silently. Otherwise Result "0" counts as
				// success, and any other value shows the server's Message as a toast; the +""
				// turns a null message into the text "null".
				BaseImageSlideBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, BaseImageSlideBean.class);
				if(baseBean==null){
					break;
				}
				if(baseBean.Result.equals("0")){
					list_img.clear();
					// Refills the same list instance and then hands it to setImgUrl.
					list_img.addAll(baseBean.data);
					community_slide.setImgUrl(list_img);
				}else{
					Util.getInstance().showToast(baseBean.Message+"");
				}
			break;
			
			}
		}
	};
}
