/*
 * Searches communities by name and returns the picked one through shared app state. The search
 * button posts the trimmed query. The handler takes a reply with what code CODE_SEARCH_CITY,
 * refills mDatas and then toggles between the result list and the no-result layout. Clearing the
 * input hides both. Tapping a row stores its CommunityTypeBean in
 * AppDataManager.currentComLocationResBean and sets RESULT_OK before finishSelf().
 */
package com.torverix.community.business.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapterhelper.CommonAdapter;
import com.torverix.community.adapterhelper.ViewHolder;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.home.BaseCommunityBean;
import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.home.CommunityTypeBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.ClearEditText;
import com.torverix.community.view.ListHeight;

import java.util.ArrayList;
import java.util.List;

public class SearchCityCommunityActivity extends BaseTitleBarActivity {

	@ViewInject(R.id.leftBackImg)
	ImageView leftBackImg;

	@ViewInject(R.id.searchEt)
	ClearEditText searchEt;

	@ViewInject(R.id.searchBtn)
	TextView searchBtn;

	@ViewInject(R.id.myResultsList)
	ListHeight myResultsList;

	/**
	 * This request code is not read anywhere in this class.
	 */
	public static int REQUEST_SEARCH_CITY = 16308;

	@ViewInject(R.id.noResultLay)
	LinearLayout noResultLay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_cycy_results);
		ViewUtils.inject(this);
		setAppTitle();

		initAdapter();
		listenEditText();
	}

	private void setAppTitle() {
		getTitleBar().setVisibility(View.GONE);
	}

	private void listenEditText() {
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field resets the screen to show neither results nor the no-result
				// message.
				if (TextUtils.isEmpty(s)) {
					initBlankStatus();
				}

			}

		});
	}

	/**
	 * The list is shown when mDatas has at least one item; otherwise only the no-result layout is
	 * shown.
	 */
	private void ifHasResult() {
		if (mDatas != null && mDatas.size() > 0) {
			noResultLay.setVisibility(View.GONE);
			myResultsList.setVisibility(View.VISIBLE);
		} else {
			noResultLay.setVisibility(View.VISIBLE);
			myResultsList.setVisibility(View.GONE);
		}

	}

	private void initBlankStatus() {

		noResultLay.setVisibility(View.GONE);
		myResultsList.setVisibility(View.GONE);

	}

	private void initAdapter() {
		myResultsList
				.setAdapter(mAdapter = new CommonAdapter<CommunityTypeBean>(
						getApplicationContext(), mDatas,
						R.layout.item_cycy_results) {

					@Override
					public void convert(ViewHolder helper,
							CommunityTypeBean item) {
						// Each row shows only the community's classname.
						helper.setText(R.id.cityCommunityName, item.classname);
					}
				});
	}

	@OnClick({ R.id.leftBackImg, R.id.searchBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBackImg:
			finish();
			break;

		case R.id.searchBtn:
			// Trimming makes whitespace-only input count as empty, so it only brings up the prompt
			// toast.
			String searchContent = searchEt.getText().toString().trim();
			if (!TextUtils.isEmpty(searchContent)) {
				requestSearchCity(searchContent);
			} else {
				Util.getInstance().showToast("请输入搜索内容");
			}
			break;

		default:
			break;
		}
	}

	private void requestSearchCity(String searchContent) {
		// The query is wrapped by MyHttpParams under the SEARCH_CITY key, and the reply arrives at
		// the handler as CODE_SEARCH_CITY.
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.SEARCH_CITY, searchContent);
		MyHttpPost
				.getHttp(this, handler, "http://community.example/index.php/app/index/searchCity", params, MyConfig.CODE_SEARCH_CITY);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConfig.CODE_SEARCH_CITY:
				// A reply that does not parse, or a success without a data list, leaves the list as
				// it was.
				BaseCommunityBean baseBean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseCommunityBean.class);
				if (baseBean != null && baseBean.Result.equals("0") && baseBean.data != null) {
					Util.getInstance().showToast(baseBean.Message + "");
					mDatas.clear();
					mDatas.addAll(baseBean.data);
					mAdapter.notifyDataSetChanged();
				} else if (baseBean != null) {
					Util.getInstance().showToast(baseBean.Message + "");
				}
				// Runs after every reply, so a failure following an empty list shows the no-result
				// layout, while a failure after an earlier success keeps the old rows.
				ifHasResult();
				break;

			default:
				break;
			}
		};
	};

	@OnItemClick(R.id.myResultsList)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position maps straight onto mDatas because the adapter was built on that same list.
		CommunityTypeBean communityTypeBean = mDatas.get(position);
		if (communityTypeBean != null) {
			// A location bean is created only when none exists, so fields already set on an
			// existing one are kept.
			if (AppDataManager.currentComLocationResBean == null) {
				AppDataManager.currentComLocationResBean = new ComLocationResBean();
			}
			AppDataManager.currentComLocationResBean.type = communityTypeBean;
			setResult(RESULT_OK);
		}

		// finishSelf() is called whether or not a result was set, so a null row closes the screen
		// without RESULT_OK.
		finishSelf();
	}

	/**
	 * Shared by the adapter and the handler; it is refilled in place so the adapter keeps seeing
	 * the same list.
	 */
	private List<CommunityTypeBean> mDatas = new ArrayList<CommunityTypeBean>();
	private CommonAdapter<CommunityTypeBean> mAdapter;

}
