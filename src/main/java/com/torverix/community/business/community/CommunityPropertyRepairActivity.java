/*
 * Shows the property repair menu for the current community: on creation it requests the
 * community's repair phone number, and the handler stores the number when the Result is "0". The
 * public-area and private-area buttons both open CommunityPropertyRepairPublicActivity and differ
 * only by the "titleid" string resource they pass. The call button dials the stored number, or
 * shows a toast if no number has been received yet.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.bean.community.BasePropertyRepairPhoneBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;

/**
 * <p>项目名称：MyCommunity</p>
 * <p>类名：CommunityPropertyRepairActivity </p>
 * <p>类描述：社区服务线下-物业报修 </p>
 *
 */
public class CommunityPropertyRepairActivity extends BaseActivity {

	@ViewInject(R.id.ll_head)
	RelativeLayout ll_head;
	
	/**
	 * Empty until a successful reply arrives; the call button uses this to tell whether a number
	 * is known.
	 */
	String phone="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_property_repair);
		ViewUtils.inject(this);
		initViews();
		// No progress bar is shown here, so the screen can be used while the number loads.
		request();
	}
	
	/**
	 * 读取报修电话
	 */
	private void request(){
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_PROPERTYSERVICE, 
				AppDataManager.getInstance().currentComLocationResBean.type.id);
		MyHttpPost.getHttp(this, handler, "http://api.neighborhood.example/index.php/app/index/TelephoneRepairProperty", params, MyConfig.CODE_PROPERTYREPAIR_PHONE);
	}
	
	private void initViews() {
		setHead(ll_head);
		setLeft(true);
		setTitle(R.string.community_propertyhall_repair);
	}
	
	@OnClick({R.id.community_propertyhall_repair_public, R.id.community_propertyhall_repair_personal,
	R.id.community_propertyhall_repair_call})
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.community_propertyhall_repair_public://公共部分 
			// The target screen reads "titleid" to know which kind of repair it is for, so both
			// buttons can share one activity.
			startNewActivity(new Intent(this, CommunityPropertyRepairPublicActivity.class)
			.putExtra("titleid", R.string.community_propertyhall_repair_public));
			break;
		case R.id.community_propertyhall_repair_personal://私有部分
			startNewActivity(new Intent(this, CommunityPropertyRepairPublicActivity.class)
			.putExtra("titleid", R.string.community_propertyhall_repair_personal));
			break;
		case R.id.community_propertyhall_repair_call://拨打电话
			// An empty number means the request failed or has not come back yet, so the user gets
			// a toast and no call is placed.
			if(phone.length()>0){
				Util.getInstance().callPhone(this, phone);
			}else{
				Util.getInstance().showToast("暂未获取到该小区报修电话");
			}
			break;
		}
	}
	
	/**
	 * 处理网络返回
	 */
	Handler handler = new Handler(){
		// Unlike the other screens' handlers, this one does not call cancelPb, since no progress
		// bar was started.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConfig.CODE_PROPERTYREPAIR_PHONE:
				BasePropertyRepairPhoneBean bean = GsonJsonParser.parseStringToObject((String) msg.obj, BasePropertyRepairPhoneBean.class);
				if(bean!=null){
					if(bean.Result.equals("0")){
						// Only a Result of "0" updates phone; any other reply leaves the earlier
						// value, so a failed request keeps the call button in its toast state.
						phone = bean.data.mobile;
					}
				}
				break;
			}
			
		};
	};
}
