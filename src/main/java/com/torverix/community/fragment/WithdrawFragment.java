/*
 * Shows the user's withdrawable balance, collects a payment account and an amount, and posts a
 * withdrawal request. initViews copies the balance from AppDataManager.accountCenterBean into
 * ableWithdrawAmountTv, and the submit click reads it back from that label to decide whether to
 * send. The request goes through MyHttpParams and MyHttpPost, and the reply arrives on handler
 * with what=CODE_WITHDRAWALS, which hides the progress indicator shown by requestWithDraw and
 * toasts the server's Message. The host activity has to implement OnFragmentInteractionListener
 * and be a BaseTitleBarActivity, because onAttach and setAppTitle cast it to both.
 */
package com.torverix.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.CommonBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 提现页面. Activities that contain this fragment must implement
 * OnFragmentInteractionListener. Use the {@link WithdrawFragment#newInstance}
 * factory method to create an instance of this fragment.
 * 
 */
public class WithdrawFragment extends BaseFragment{
	private Bundle bundle=null;
	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
	 */
	private OnFragmentInteractionListener mListener;
	@ViewInject(R.id.ableWithdrawAmountTv)
	TextView ableWithdrawAmountTv;
	@ViewInject(R.id.alipayAccountEt)
	EditText alipayAccountEt;
	@ViewInject(R.id.withdrawAmountEt)
	EditText withdrawAmountEt;
	@ViewInject(R.id.withdrawSubmitBtn)
	TextView withdrawSubmitBtn;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided arguments.
	 * 
	 * @param bundle
	 *            Arguments for the fragment.
	 * @return A new instance of fragment WithdrawFragment.
	 */
	public static WithdrawFragment newInstance(Bundle bundle) {
		WithdrawFragment fragment = new WithdrawFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public WithdrawFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.fragment_withdraw, null);
		// Fills the @ViewInject fields and binds onMyClick to the submit button; until this runs,
		// those view fields are null.
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	protected void initViews() {
		
		setAppTitle();
		if(AppDataManager.accountCenterBean!=null){
			// If accountCenterBean is null, the label keeps its layout text, and the submit check
			// still parses that text.
			ableWithdrawAmountTv.setText(Util.getInstance().formatValue(AppDataManager.accountCenterBean.can.toString().trim()));
		}
	}
	
	/**
	 *设置标题栏
	 **/
	private void setAppTitle() {
		((BaseTitleBarActivity)getActivity()).getTitleBar().showBackIcon(true);
		((BaseTitleBarActivity)getActivity()).getTitleBar().setTitle(R.string.withdraw);
		
	}

	@OnClick({ R.id.withdrawSubmitBtn})
	public void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawSubmitBtn:
			String ablewithDrawAmount = ableWithdrawAmountTv.getText().toString();
			// Double.valueOf needs the label to hold plain numeric text, or it throws
			// NumberFormatException.
			double ablewithDrawAmountValue=Double.valueOf(ablewithDrawAmount);
			String withDrawAmount=withdrawAmountEt.getText().toString();
			String alipayAccount=alipayAccountEt.getText().toString();
			// The checks run in the order balance, account, amount, and only the first failure is
			// reported; for example, a label of 0.00 parses to 0 and shows no_amount_tip even when
			// both fields are filled. The amount is checked only for emptiness before it is sent.
			if(ablewithDrawAmountValue<=0){
				Toast toast = Toast.makeText(getActivity(),R.string.no_amount_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(alipayAccount)) {
				Toast toast = Toast.makeText(getActivity(), R.string.alipay_account_tip,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				alipayAccountEt.requestFocus();
			}else if(TextUtils.isEmpty(withDrawAmount)){
				Toast toast = Toast.makeText(getActivity(), R.string.enter_withdraw_amount_tip,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				withdrawAmountEt.requestFocus();
			}else{
				requestWithDraw(withDrawAmount, alipayAccount);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * creates the fragment, and handleMessage runs on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConfig.CODE_WITHDRAWALS:// 提现
			    cancelPb();
				CommonBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, CommonBean.class);
				// Both outcomes toast the server Message; a null baseBean means parsing failed,
				// which GsonJsonParser has already reported with its own toast.
				if(baseBean!=null&&baseBean.Result.equals("0")){
					Util.getInstance().showToast(baseBean.Message+"");
				}else if(baseBean!=null){
					Util.getInstance().showToast(baseBean.Message+"");
				}
				break;
			}
		};
	};
	
	
	//请求提现
	private void requestWithDraw(String moneyAmount,String alipayAccount){
		showPb();
		// The values follow the WITHDRAWS order uid, money, alipay; getUserInfo() must be non-null
		// here.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.WITHDRAWS,AppDataManager.getInstance().getUserInfo().id,moneyAmount,alipayAccount);
		MyHttpPost.getHttp(getActivity(), handler, "https://api.example/index.php/app/index/withdrawals", params,MyConfig.CODE_WITHDRAWALS);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause so the analytics can pair the
		// start and end.
		MobclickAgent.onPageStart("WithdrawFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WithdrawFragment");
	}

}
