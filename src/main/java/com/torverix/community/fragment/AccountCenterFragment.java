/*
 * Shows the signed-in user's account figures and links to trade details and withdrawal. initViews
 * sets the title bar, calls showPb and posts a request carrying the stored user's id; the reply
 * comes back to the handler as a JSON string tagged with MyConfig.CODE_MY_ACOUNT_CENTER. A parsed
 * Result of "0" fills the four amount views and also stores the data in AppDataManager's static
 * accountCenterBean, where other screens can read it. Row taps are handed to the host activity,
 * which must implement OnFragmentInteractionListener and is held only between attach and detach.
 */
package com.torverix.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.AccountCenterBean;
import com.torverix.community.bean.other.BaseAccountCenterBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.umeng.analytics.MobclickAgent;

public class AccountCenterFragment extends BaseFragment {
	@ViewInject(R.id.transactionDetailLay)
	RelativeLayout transactionDetailLay;
	@ViewInject(R.id.withdrawLay)
	RelativeLayout withdrawLay;
	@ViewInject(R.id.totalMoneyTv)
	TextView totalMoneyTv;
	@ViewInject(R.id.ableWithdrawTv)
	TextView ableWithdrawTv;
	@ViewInject(R.id.hasWithdrawTv)
	TextView hasWithdrawTv;
	@ViewInject(R.id.referralsRebateTv)
	TextView referralsRebateTv;
	
	private OnFragmentInteractionListener mListener;
	private Bundle bundle = null;
	
	/**
	 * Starts as an empty bean so the field is non-null before any reply; it is replaced only by a
	 * successful reply that carries data.
	 */
	private AccountCenterBean accountCenterBean = new AccountCenterBean();
	
	public static AccountCenterFragment newInstance(Bundle bundle){
		AccountCenterFragment fragment = new AccountCenterFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			getArguments();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_center, null);
		// Binds the @ViewInject fields and the @OnClick method to views in this inflated tree, so
		// it must run before any of those fields are used.
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	protected void initViews() {
		setAppTitle();
		requestMyAccountCenter();
	}
	
	/**
	 * Casts the host to BaseTitleBarActivity, so a host of any other type throws
	 * ClassCastException here.
	 */
	private void setAppTitle() {
		((BaseTitleBarActivity)getActivity()).getTitleBar().showBackIcon(true);
		((BaseTitleBarActivity)getActivity()).getTitleBar().setTitle(R.string.account_center);
	}
	
	@OnClick({R.id.transactionDetailLay, R.id.withdrawLay})
	public void onMyClick(View v){
		// Each row sends a new Bundle whose "target_fragment_name" is the class name of the
		// fragment to open next; the host decides how to show it.
		switch (v.getId()) {
		case R.id.transactionDetailLay :
			Bundle bundle = new Bundle();
			bundle.putString("target_fragment_name", TradeDetailFragment.class.getName());
			mListener.onFragmentInteraction(bundle);
			break;
		case R.id.withdrawLay :
			Bundle bundle1 = new Bundle();
			bundle1.putString("target_fragment_name", WithdrawFragment.class.getName());
			mListener.onFragmentInteraction(bundle1);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time, with the activity's name in the message, rather than later on
			// the first click.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment does not keep a reference to an activity it has left.
		mListener = null;
	}
	
	/**
	 * 我的账户中心请求
	 * */
	private void requestMyAccountCenter(){
		showPb();
		// Reads getUserInfo().id directly, so a user must be stored in AppDataManager before this
		// screen loads.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.COMMON_REQUEST, AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(getActivity(), handler, "http://api.example/index.php/app/index/accountCenter", params, 
				MyConfig.CODE_MY_ACOUNT_CENTER);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case MyConfig.CODE_MY_ACOUNT_CENTER:  //我的账户中心
				// Runs before parsing, so cancelPb is called whatever the reply holds.
				cancelPb();
				BaseAccountCenterBean baseBean = GsonJsonParser.parseStringToObject((String)message.obj, BaseAccountCenterBean.class);
				// A Result of "0" counts as success; any other Result only shows the server
				// message, and a reply that does not parse shows nothing.
				if(baseBean != null && baseBean.Result.equals("0")){
					Util.getInstance().showToast(baseBean.Message + "");
					if(baseBean.data != null){
						accountCenterBean = baseBean.data;
						AppDataManager.accountCenterBean = baseBean.data;
						// Each amount goes through formatValue, and the + "" turns the result into
						// a String for setText.
						totalMoneyTv.setText(Util.getInstance().formatValue(accountCenterBean.money) + "");
						ableWithdrawTv.setText(Util.getInstance().formatValue(accountCenterBean.can) + "");
						hasWithdrawTv.setText(Util.getInstance().formatValue(accountCenterBean.alreday) + "");
						referralsRebateTv.setText(Util.getInstance().formatValue(accountCenterBean.returngold) + "");
					}
				}else if(baseBean != null){
					Util.getInstance().showToast(baseBean.Message + "");
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause give Umeng analytics one timed view per visible
		// period.
		MobclickAgent.onPageStart("AccountCenterFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountCenterFragment");
	}
}
