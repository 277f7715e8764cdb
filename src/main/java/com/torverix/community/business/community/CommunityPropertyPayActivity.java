/*
 * Shows the property fee screen: on creation it shows a progress bar and requests payment data for
 * the current community, and the handler keeps the returned data string when the Result is "0".
 * Two pairs of radio buttons, payer type (personal or company) and invoice delivery (pickup or
 * home delivery), are kept to one checked choice each by the click handler. The submit button only
 * shows a "coming soon" toast, so no payment is sent from here.
 */
package com.torverix.community.business.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.bean.community.BasePayBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;

/**
 * <p>项目名称：MyCommunity</p>
 * <p>类名：CommunityPropertyPayActivity </p>
 * <p>类描述：社区服务-物业缴费 </p>
 *
 */
public class CommunityPropertyPayActivity extends BaseActivity {

	@ViewInject(R.id.ll_head)
	RelativeLayout ll_head;
	
	@ViewInject(R.id.pay_personal_rb)
	RadioButton pay_personal_rb;
	@ViewInject(R.id.pay_company_rb)
	RadioButton pay_company_rb;
	@ViewInject(R.id.pay_invoicepickup_rb)
	RadioButton pay_invoicepickup_rb;
	@ViewInject(R.id.pay_invoicehomedelivery_rb)
	RadioButton pay_invoicehomedelivery_rb;
	
	/**
	 * Set only by the CODE_PAY handler after a successful reply; stays null if the request fails
	 * or has not returned.
	 */
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_property_pay);
		ViewUtils.inject(this);
		initViews();
		// The progress bar is shown before the request so that the handler's cancelPb can hide it
		// when any reply arrives.
		showPb();
		request();
	}
	
	/**
	 * 请求物业缴费数据
	 */
	private void request() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_PROPERTYSERVICE, 
				AppDataManager.getInstance().currentComLocationResBean.type.id);
		MyHttpPost.getHttp(this, handler, "http://api.neighborhood.example/index.php/app/index/LivingPayment", params, MyConfig.CODE_PAY);
	}
	
	private void initViews() {
		initPb("");
		setHead(ll_head);
		setLeft(true);
		setTitle(R.string.community_propertyhall_pay);
	}
	
	@OnClick({R.id.pay_personal, R.id.pay_personal_rb, R.id.pay_company, R.id.pay_company_rb,
	R.id.pay_invoicepickup, R.id.pay_invoicepickup_rb, R.id.pay_invoicehomedelivery, R.id.pay_invoicehomedelivery_rb,
	R.id.pay_submit})
	public void onClick(View v) {
		// Each row and its radio button share a case so that tapping either one selects the
		// option; the partner button is cleared by hand so that each pair keeps one choice.
		switch (v.getId()){
		case R.id.pay_personal:
		case R.id.pay_personal_rb:
			pay_personal_rb.setChecked(true);
			pay_company_rb.setChecked(false);
			break;
		case R.id.pay_company:
		case R.id.pay_company_rb:
			pay_company_rb.setChecked(true);
			pay_personal_rb.setChecked(false);
			break;
		case R.id.pay_invoicepickup:
		case R.id.pay_invoicepickup_rb:
			pay_invoicepickup_rb.setChecked(true);
			pay_invoicehomedelivery_rb.setChecked(false);
			break;
		case R.id.pay_invoicehomedelivery:
		case R.id.pay_invoicehomedelivery_rb:
			pay_invoicehomedelivery_rb.setChecked(true);
			pay_invoicepickup_rb.setChecked(false);
			break;
		case R.id.pay_submit:
			Util.getInstance().showToast("敬请期待");
			break;
		}
	}
	
	/**
	 * 处理网络返回
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// cancelPb runs before the switch, so the progress bar is hidden even for a failed or
			// unknown reply.
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_PAY:
				BasePayBean bean = GsonJsonParser.parseStringToObject((String) msg.obj, BasePayBean.class);
				if(bean!=null){
					if(bean.Result.equals("0")){//解析成功
						data = bean.data;
					}
				}
				break;
			}
		};
	};
	
	private boolean isLoaded = false;
	/**
	 * 加载网页超时设置
	 */
    private final int WEB_VIEW_LOAD_TIME_OUT=15000;
    private Handler mHandler = null;
}
