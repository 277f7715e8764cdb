/*
 * Shows the signed-in user's saved items, opens a matching detail screen on tap, and deletes an
 * item on long press after confirmation. Both requests go through MyHttpPost to one handler. The
 * list reply, keyed CODE_MY_COLLECTS, replaces mDatas in place. The delete reply, keyed
 * MSG_REMOVE, drops the row at mPosition, which the confirm button sets just before sending.
 * initAdapter runs before requestList so the handler always finds mAdapter set when it notifies.
 */
package com.torverix.community.business.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapterhelper.CommonAdapter;
import com.torverix.community.adapterhelper.ViewHolder;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.BaseMyCollectsBean;
import com.torverix.community.bean.other.MyCollectsBean;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.community.CPManePublicWelfareDetailActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.ListHeight;
import com.torverix.community.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 */
public class MyCollectsActivity extends BaseTitleBarActivity implements AdapterView.OnItemLongClickListener{

	@ViewInject(R.id.myCollectsList)
	ListHeight myCollectsList;
	
	/**
	 * This list is the adapter's data, shared by reference, so it is only ever changed in place,
	 * never reassigned.
	 */
	private List<MyCollectsBean> mDatas = new ArrayList<>();
	private CommonAdapter<MyCollectsBean> mAdapter;
	/**
	 * Row index of the pending delete, read back when the delete reply arrives.
	 */
	private int mPosition;
	/**
	 * Local reply code for deletes. It must differ from CODE_MY_COLLECTS, or the switch would not
	 * compile.
	 */
	private static final int MSG_REMOVE = 1;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			switch (msg.what) {
			case MyConfig.CODE_MY_COLLECTS:
				cancelPb();
				BaseMyCollectsBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, BaseMyCollectsBean.class);
				
				// A null parse or a non-"0" Result is treated as having no saved items. The toast
				// appears and the current rows are left untouched.
				if (null == baseBean || !baseBean.Result.equals("0")) {
					Util.getInstance().showToast("你暂时无任何收藏");
					return;
				}

				// Clear plus addAll keeps the same list instance the adapter holds, so
				// notifyDataSetChanged sees the new rows.
				mDatas.clear();
				mDatas.addAll(baseBean.data);
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_REMOVE:
				cancelPb();
				result = (String) msg.obj;
				try {
					// getString throws JSONException when "Result" is missing; the catch below
					// then leaves the list unchanged. optString gives an empty message instead of
					// throwing.
					JSONObject jsonObject = new JSONObject(result);
					String Result = jsonObject.getString("Result");
					Toast.makeText(MyCollectsActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
					if (Result.equals("0")) {
						// Removes by the position stored at confirm time, not by item id.
						mDatas.remove(mPosition);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collects);
		ViewUtils.inject(this);

		setAppTitle();
		initPb("");
		initAdapter();
		requestList();
		
		// Long press is wired here by hand, while a normal tap is bound through the @OnItemClick
		// annotation.
		myCollectsList.setOnItemLongClickListener(this);
	}
	
	/**
	 * 设置顶部标题
	 */
	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.my_collect);
	}

	private void initAdapter() {
		myCollectsList.setAdapter(mAdapter = new CommonAdapter<MyCollectsBean>(getApplicationContext(), mDatas, R.layout.item_currency) {
			@Override
			public void convert(ViewHolder helper, MyCollectsBean item) {
				helper.setText(R.id.item_earn_more_title, item.title);
				// Because the test is contains rather than a prefix check, any picurl containing
				// "http" is used as-is. Anything else is treated as a site-relative path and
				// prefixed with the host; for example "upload/a.jpg" becomes host plus
				// "upload/a.jpg".
				if (!item.picurl.contains("http") && !item.picurl.contains("https")) {
					helper.setImageByUrl(R.id.item_earn_more_img, "http://app.community.example/" + item.picurl);
				}else {
					helper.setImageByUrl(R.id.item_earn_more_img, item.picurl);
				}

				helper.setText(R.id.item_earn_more_content, item.description);
			}
		});
	}
	
	/**
	 * 请求收藏列表
	 */
	private void requestList() {
		showPb();
		// The only argument after the COMMON_REQUEST type is the current user's id.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.COMMON_REQUEST, AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/Mycollection", params , MyConfig.CODE_MY_COLLECTS);
	}

	@OnItemClick(R.id.myCollectsList)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// MyConfig maps the item's classname to a category index; a negative index means an
		// unknown category, and the tap is ignored.
		int index = MyConfig.getIntance().getCPIndex(mDatas.get(position).classname);
		
		if (index < 0) {
			return;
		}
		
		// The same index also selects the CommunityReommendTitleID entry used as typeid below.
		Class detailClass = MyConfig.getIntance().getCPDetailClass(index);
		
		if (null == detailClass) {
			return;
		}
		
		// The base intent carries the item title as "titleid" and the item id.
		Intent intent = new Intent(this, detailClass);
		intent.putExtra("titleid", mDatas.get(position).title);
		intent.putExtra("id", mDatas.get(position).id);
		if(detailClass == CPDeatilActivity.class) {
			intent.putExtra("typeid", MyConfig.CommunityReommendTitleID[index]);
			startNewActivity(intent);
		}else if (detailClass == CPHousingRentalDetailActivity.class) {
			// The housing-rental branch builds a fresh intent, so "titleid" is dropped and a fixed
			// "title" string is sent with the id.
			intent = new Intent(this, CPHousingRentalDetailActivity.class);
			intent.putExtra("id", mDatas.get(position).id).putExtra("title", "二手房详情");
			startNewActivity(intent);
		}else if (detailClass == CPManePublicWelfareDetailActivity.class) {
			startNewActivity(intent);
		}
		
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		CustomDialog mCustomDialog = new CustomDialog(this, "确定删除吗",
				null, getString(R.string.junk_release_delete_photo), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The captured position is stored before the request so the reply handler
						// knows which row to drop.
						mPosition = position;
						String infoId = mDatas.get(position).id;
						removeDataFromId(infoId);
					}
				}, getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mCustomDialog.show();
		// Returning true consumes the long press so the normal item click does not also fire.
		return true;
	}

	private void removeDataFromId(String infoId) {
		showPb();
		// REMOVE parameters are the user id followed by the collected item's id.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.REMOVE, AppDataManager.getInstance().getUserInfo().id, infoId);
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/deleteCollection", params, MSG_REMOVE);
	}
}
