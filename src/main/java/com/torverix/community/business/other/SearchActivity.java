/*
 * Runs a keyword search: the keyword is typed or picked from the search history kept by
 * AppDataManager. It is posted with a page number and the optional classid/cid extras from the
 * launching intent. Results appear in the same list that showed the history, because search()
 * swaps in a different adapter. A grid of tags, passed as the "tags" extra, lets the user pick a
 * TypeItem that is returned as the activity result. searchKey is shared state that every caller
 * sets before search(). The handler turns each reply code into list updates and toasts.
 */
package com.torverix.community.business.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.MySearchAdapter;
import com.torverix.community.adapter.SearchAdapter;
import com.torverix.community.adapterhelper.CommonAdapter;
import com.torverix.community.adapterhelper.ViewHolder;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.BaseSearchBean;
import com.torverix.community.bean.SearchBean;
import com.torverix.community.bean.TypeItem;
import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.Util;
import com.torverix.community.view.ClearEditText;
import com.torverix.community.view.ListHeight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索栏
 * 
 */
public class SearchActivity extends BaseTitleBarActivity {

	/**
	 * Reply code for the org.json parsing branch, which fills mSearchList.
	 */
	private static final int MSG_SEARCH = 1;
	
	@ViewInject(R.id.searchEt)
	ClearEditText 			searchEt;
	@ViewInject(R.id.searchBtn)
	TextView 				searchBtn;
	@ViewInject(R.id.clearResultTv)
	TextView 				clearResultTv;
	@ViewInject(R.id.noResultLay)
	LinearLayout 			noResultLay;
	@ViewInject(R.id.searchOldResultLay)
	LinearLayout 			searchOldResultLay;
	@ViewInject(R.id.searchResultList)
	ListHeight 				searchResultList;
	@ViewInject(R.id.gridRecommendSearch)
	GridView 				gridRecommendSearch;
	@ViewInject(R.id.leftBackImg)
	ImageView 				leftBackImg;
	@ViewInject(R.id.push_layout)
	LinearLayout 			push_layout;
	private MyGridAdapter 	myGridAdapter;
	private CommonAdapter<String> mResultAdapter;
	private List<String> 	mGridDatas = new ArrayList<>();
	/**
	 * Holds the history strings; initSearchResultsData replaces this reference, so the history
	 * adapter has to be built after that.
	 */
	private List<String> 	mResultDatas = new ArrayList<String>();
	
	private ArrayList<TypeItem> mTypeItems;
	// 扫街搜索
	private int mSearchType = 0;
	// 实体店铺--商城页面跳到搜索需要传cid
	private int mId = 0;
	/**
	 * Comes from the "classid" extra, with the same rule that 0 means it is omitted.
	 */
	private int mClassId = 0;
	
	private MySearchAdapter mAdapter;
	private SearchAdapter mSearchAdapter;
	/**
	 * Sent as the page parameter; starts at 1.
	 */
	private int page = 1;
	/**
	 * Holds the results list backing MySearchAdapter, and is updated in place by the 118 branch.
	 */
	private List<SearchBean> mDatas = new ArrayList<SearchBean>();
	private String searchKey = "";
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray jsonArray;
			switch (msg.what) {
			case MSG_SEARCH:
				cancelPb();
				String result = (String) msg.obj;
				try {
					// On Result "0", each data entry becomes an EarnMoreBean appended to
					// mSearchList. getString throws on a missing field, and the empty catch then
					// stops the loop, keeping the rows already added.
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject.getString("Result");
					if ("0".equals(resultCode)) {
						jsonArray = jsonObject.getJSONArray("data");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject itemObject = jsonArray.getJSONObject(i);
							EarnMoreBean bean = new EarnMoreBean();
							bean.description = itemObject.getString("description");
							bean.title = itemObject.getString("title");
							bean.id = itemObject.getString("id");
							bean.h5 = itemObject.getString("h5");
							bean.picurl = itemObject.getString("picurl");
							
							mSearchList.add(bean);
						}
						
						mSearchAdapter.notifyDataSetChanged();
						
						
					} else {
						String message = jsonObject.getString("Message");
						Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				break;
			// Replies under 106, the code requestList uses, are ignored.
			case 106:
				break;
			case 118:
				cancelPb();
				String json = (String) msg.obj;
				// An empty or null body gets a toast, and the handler returns before any parsing.
				if (null == json || json.equals("")) {
					Util.getInstance().showToast("");
					return;
				}
				// A quick shape check before Gson: the body must begin with "{" and end with "}".
				// An HTML error page, for example, is rejected with a generic server-error toast.
				if (!json.startsWith("{") || !json.endsWith("}")) {
					Util.getInstance().showToast("服务器错误,请稍后重试!");
					return;
				}

				BaseSearchBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, BaseSearchBean.class);
				
				if (baseBean.Result.equals("0")) {
					Util.getInstance().showToast(baseBean.Message+"");
					// On success the server message is shown and mDatas is refilled in place,
					// since MySearchAdapter holds this list.
					mDatas.clear();
					mDatas.addAll(baseBean.data);
					mAdapter.notifyDataSetChanged();
				} else {
					Util.getInstance().showToast(baseBean.Message+"");
				}
				
				break;

			// Any other code only dismisses the progress indicator.
			default:
				cancelPb();
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		
		getIntent().getStringExtra("type");
		
		mClassId = getIntent().getIntExtra("classid", 0);
		mId =  getIntent().getIntExtra("cid", 0);
		setAppTitle();
		listenEditText();
		// The history list is loaded before initMyAdapter, but MySearchAdapter is only attached
		// later when search() runs.
		initGridViewAndData();
		initSearchResultsData();
		
		initMyAdapter();
	}
	
	/**
	 * 设置顶部标题
	 */
	private void setAppTitle() {
		getTitleBar().setVisibility(View.GONE);
	}

	private void initGridViewAndData() {
		// When "tags" is present, their names fill the grid and push_layout is shown; without it
		// the grid is hidden.
		mTypeItems = getIntent().getParcelableArrayListExtra("tags");
		if(mTypeItems != null) {
		for (TypeItem item : mTypeItems) {
			mGridDatas.add(item.name);
		}
		push_layout.setVisibility(View.VISIBLE);
		}else {
			push_layout.setVisibility(View.GONE);
		}
		myGridAdapter = new MyGridAdapter();
		gridRecommendSearch.setAdapter(myGridAdapter);
		gridRecommendSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions line up with mTypeItems because mGridDatas was built from it in
				// the same order. The chosen TypeItem goes back under "tag" with RESULT_OK, and
				// the screen closes.
				if(mTypeItems != null) {
					TypeItem typeItem = mTypeItems.get(position);
					Intent intent = new Intent();
					intent.putExtra("tag", typeItem);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					searchEt.setText(mResultDatas.get(position).toString());
				}
			}
		});
	}
	
	private void initMyAdapter() {
		mAdapter = new MySearchAdapter(this, mDatas);
	}
	
	/**
	 * 初始化上次搜索的结果
	 */
	private void initSearchResultsData() {
		// The stored history set is copied into a list, so the order follows the set's iteration.
		// When it is empty the history block is hidden and no adapter is attached.
		List<String> searchResults = new ArrayList<String>(AppDataManager.getInstance().getSearchResultsSet());
		if (null != searchResults && searchResults.size() > 0) {
			mResultDatas = searchResults;
			initResultAdapter();
			searchOldResultLay.setVisibility(View.VISIBLE);
		} else
			searchOldResultLay.setVisibility(View.GONE);
	}

	/**
	 * 输入框监听
	 */
	private void listenEditText() {
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				TextUtils.isEmpty(s);
			}
		});
	}
	
	/**
	 * 初始化历史搜索记录
	 */
	private void initResultAdapter() {
		searchResultList.setAdapter(mResultAdapter = new CommonAdapter<String>(getApplicationContext(), mResultDatas, R.layout.item_cycy_results) {
			@Override
			public void convert(ViewHolder helper, String result) {
				helper.setText(R.id.cityCommunityName, result);
			}

		});
	}
	
	/**
	 * 开始搜索
	 */
	private void search() {
		
		InputMethodManager	mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the request so the results are not covered.
		mInputMethodManager.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
		showPb();
		
		clearResultTv.setVisibility(View.GONE);
		
		findViewById(R.id.tv_search_tip).setVisibility(View.GONE);
		// Swaps the history adapter for MySearchAdapter. From this point the rows are SearchBean
		// objects, and tapping them no longer re-runs a search.
		searchResultList.setAdapter(mAdapter);
		onSearch();
		
	}
	
	private void onSearch() {

		// The buffer only builds a log line that mirrors the parameters actually sent.
		StringBuffer sb = new StringBuffer();
		RequestParams params = new RequestParams();
		// page and search are always sent, while classid and cid are sent only when non-zero. For
		// example, classid 3 with cid 0 sends page, search and classid.
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("search", searchKey);
		if(mClassId != 0) {
			params.addBodyParameter("classid", mClassId+"");
			sb.append("classid<-->"+mClassId+"\n");
		}
		if (mId != 0) {
			params.addBodyParameter("cid", mId+"");
			sb.append("cid<-->"+mId+"\n");
		}
		
		sb.append("page<-->"+page+"\n");
		sb.append("search<-->"+searchKey+"\n");
		
		Log.e("params",  sb.toString());
		
		// Reply code 118 routes the response to the Gson branch of the handler.
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/indexSearch", params, 118);
	}
	
	@OnClick({R.id.searchBtn, R.id.clearResultTv, R.id.leftBackImg})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchBtn:
			String searchContent = searchEt.getText().toString().trim();
			if(!TextUtils.isEmpty(searchContent)) {
				// A non-empty trimmed keyword is saved to history before the search; empty input
				// does nothing.
				AppDataManager.getInstance().putSearchResultsSet(searchContent);
				
				searchKey = searchContent;
				search();
			}
			break;
		case R.id.clearResultTv:
			// The on-screen history is cleared only when AppDataManager reports the stored set was
			// deleted.
			if (AppDataManager.getInstance().deleteSearchResultsSet()) {
				mResultDatas.clear();
				mResultAdapter.notifyDataSetChanged();
				searchOldResultLay.setVisibility(View.GONE);
			}
			break;
		case R.id.leftBackImg:
			finish();
			break;

		}
	}
	
	private void requestList() {
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_EARN_MORE, "65");
		// The reply arrives under 106, which the handler ignores.
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/makeList",params , 106);
	}
	
	/**
	 * Filled by the MSG_SEARCH branch of the handler.
	 */
	private List<EarnMoreBean> mSearchList  = new ArrayList<EarnMoreBean>();
	
	@OnItemClick(R.id.searchResultList)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Object obj = parent.getItemAtPosition(position);
		// Rows that are not SearchBean objects are history strings. Tapping one puts the keyword
		// in the box and searches with it, while result rows fall through with no action.
		if((obj instanceof SearchBean) == false) {
			
			String keyword = mResultDatas.get(position).toString();
			searchEt.setText(keyword);
			
			searchKey = keyword;
			search();
			
			return;
		}
	}
	// 热门搜索
	class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGridDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
				// A new view is inflated on every call instead of reusing the recycled one, which
				// is why the ViewHolder lint check is suppressed.
				view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_recommend_search, null);
				TextView title = (TextView) view.findViewById(R.id.recommendSearchTv);
				title.setText(mGridDatas.get(position));
			return view;
		}
		
	}

}
