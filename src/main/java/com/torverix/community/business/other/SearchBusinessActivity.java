/*
 * Shows recommended tags passed in the "tags" extra as a grid, and stored search history as a
 * list, then runs a keyword search whose reply replaces the list's contents. The search button or
 * a tapped history entry sets searchKey and calls search(). search() points the list at the result
 * adapter and calls onSearch(), which posts page, searchKey and any nonzero class or community id.
 * The handler parses the reply, what code 118, into mDatas, which backs mAdapter. Tapping a grid
 * tag ends the screen, returning that TypeItem with RESULT_OK.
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
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBusinessActivity extends BaseTitleBarActivity {

	private static final int MSG_SEARCH = 1;

	@ViewInject(R.id.leftBackImg)
	ImageView leftBackImg;

	@ViewInject(R.id.push_layout)
	LinearLayout push_layout;
	
	@ViewInject(R.id.searchEt)
	ClearEditText searchEt;

	@ViewInject(R.id.searchBtn)
	TextView searchBtn;

	@ViewInject(R.id.gridRecommendSearch)
	GridView gridRecommendSearch;
	
	@ViewInject(R.id.searchOldResultLay)
	LinearLayout searchOldResultLay;

	@ViewInject(R.id.searchResultList)
	ListView searchResultList;
	
	@ViewInject(R.id.clearResultTv)
	TextView clearResultTv;
	
	@ViewInject(R.id.noResultLay)
	LinearLayout noResultLay;
	
	private CommonAdapter<String> mResultAdapter;

	private List<String> mGridDatas = new ArrayList<String>();

	private List<String> mResultDatas = new ArrayList<String>();

	private int mSearchType = 0;

	private int mId = 0;
	
	private int mClassId =0;
	
	private int page =1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_business);
		// Must run before any @ViewInject field is touched, because those fields stay null until
		// injection fills them.
		ViewUtils.inject(this);
		setAppTitle();

		listenEditText();
		initGridViewAndData();
		initSearchResultsData();
		initMyAdapter();
	}

	private void setAppTitle() {
		getTitleBar().setVisibility(View.GONE);
	}

	private void initGridViewAndData() {
		// When the extra is absent, mGridDatas stays empty and the whole recommendation block is
		// hidden.
		mTypeItems = this.getIntent().getParcelableArrayListExtra("tags");
		if (mTypeItems != null) {
			for(TypeItem item :mTypeItems){
				mGridDatas.add(item.name);
			}
			
			push_layout.setVisibility(View.VISIBLE);
		}else{
			push_layout.setVisibility(View.GONE);
		}
		myGridAdapter = new MyGridAdapter();
		gridRecommendSearch.setAdapter(myGridAdapter);
		gridRecommendSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position indexes mTypeItems directly because the grid entries were built
				// from it in the same order.
				if(mTypeItems!=null){
					TypeItem typeItem = mTypeItems.get(position);
					Intent intent = new Intent();
					intent.putExtra("tag", typeItem);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					searchEt.setText(mResultDatas.get(position).toString());
				}
				
			}
		});
	}

	private void initMyAdapter(){
		// The adapter is only created here; it replaces the history adapter on the list once a
		// search starts.
		mAdapter = new MySearchAdapter(this,mDatas);
	}
	
	
	
	private void initSearchResultsData() {
		// The stored set is copied into a list so it can be indexed by position.
		List<String> searchResults = new ArrayList<String>(
				AppDataManager.getInstance().getSearchResultsSet());
		if (searchResults != null && searchResults.size() > 0) {
			// The history adapter is built only when there is at least one stored entry.
			mResultDatas = searchResults;
			initResultAdapter();
			searchOldResultLay.setVisibility(View.VISIBLE);
		}else{
			searchOldResultLay.setVisibility(View.GONE);
			
		}

	}

	/**
	 * 顶部输入框组件
	 */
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
				if(TextUtils.isEmpty(s)){
					
				}
				

			}
		});
	}

	/**
	 * GridView的适配器
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, which is why the
			// ViewHolder lint warning is suppressed.
			convertView = LayoutInflater.from(SearchBusinessActivity.this)
					.inflate(R.layout.item_recommend_search, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.recommendSearchTv);
			title.setText(mGridDatas.get(position));

			return convertView;

		}

	}

	/**历史搜索列表**/
	private void initResultAdapter() {

		searchResultList
				.setAdapter(mResultAdapter = new CommonAdapter<String>(
						getApplicationContext(), mResultDatas,
						R.layout.item_cycy_results) {

					@Override
					public void convert(ViewHolder helper, String result) {
						helper.setText(R.id.cityCommunityName, result);
					}
				});
	}

	/**
	 * Holds the keyword last sent, so onSearch() can send it again without reading the input
	 * field.
	 */
	private String searchKey="";
	/**搜索**/
	private void search() {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the progress indicator appears, so it does not cover the
		// results.
		mInputMethodManager.hideSoftInputFromWindow(searchEt.getWindowToken(),
				0);// 隐藏
		showPb();
		clearResultTv.setVisibility(View.GONE);
		findViewById(R.id.tv_search_tip).setVisibility(View.GONE);
		// Swapping the adapter is what changes the list from history rows to search results.
		searchResultList.setAdapter(mAdapter);
		onSearch();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEARCH:
				cancelPb();
				String result = (String) msg.obj;
				// Any parsing exception is caught and dropped, so a malformed reply leaves
				// mSearchList as it was.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject.getString("Result");
					if("0".equals(resultCode)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject itemObject = jsonArray.getJSONObject(i);
							EarnMoreBean bean = new EarnMoreBean();
							bean.description = itemObject.getString("description");
							bean.title = itemObject.getString("title");
							bean.id = itemObject.getString("id");
							bean.h5 = itemObject.getString("h5");
							bean.picurl = itemObject.getString("picurl");
							
							// Items are appended, not replaced, so each reply adds to earlier
							// ones.
							mSearchList.add(bean);
						}
						
						
						mSearchAdapter.notifyDataSetChanged();
						
					}else{
						String Message = jsonObject.getString("Message");
						Toast.makeText(SearchBusinessActivity.this, Message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				break;

			case 106:
				break;
			case 118:
				cancelPb();
				String json = (String) msg.obj;
				// A null or empty reply only shows a toast, and the current results stay as they
				// are.
				if (json == null || json.equals("")) {
					Util.getInstance().showToast("");

				} else {
					// Gson parsing is tried only on text that starts with { and ends with };
					// anything else is reported as a server error.
					if (json.startsWith("{") && json.endsWith("}")) {
						BaseSearchBean baseBean = GsonJsonParser
								.parseStringToObject((String) msg.obj,
										BaseSearchBean.class);
						if (baseBean.Result.equals("0")) {
							Util.getInstance().showToast(baseBean.Message+"");
							// On success the list is cleared and refilled in place, so the
							// adapter's list object stays the same.
							mDatas.clear();
							mDatas.addAll(baseBean.data);
							mAdapter.notifyDataSetChanged();
						} else {
							Util.getInstance().showToast(baseBean.Message+"");
						}
					} else {
						Util.getInstance().showToast("服务器错误,请稍后重试!");
					}

				}
				break;
			// Any other message code still clears the progress indicator.
			default:
				cancelPb();
				break;
			}
		};
	};

	/**
	 * 网络请求
	 */
	private void onSearch() {
		// The buffer mirrors the body parameters as name<-->value lines for the log; for example
		// mClassId 3, mId 0, page 1 and searchKey "tea" log classid<-->3, page<-->1 and
		// search<-->tea on separate lines.
		StringBuffer sb = new StringBuffer();
		RequestParams params = new RequestParams();
		
		String url = "http://community.example/index.php/app/index/indexSearch";
		
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("search", searchKey);

		// classid and cid are sent only when nonzero, so a zero id leaves that filter out of the
		// request.
		if (mClassId != 0) {
			params.addBodyParameter("classid", mClassId + "");
			sb.append("classid<-->" + mClassId + "\n");
		}
		
		if (mId != 0) {
			params.addBodyParameter("cid", mId + "");
			sb.append("cid<-->" + mId + "\n");
		}
		
		sb.append("page<-->" + page + "\n");
		sb.append("search<-->" + searchKey + "\n");
		Log.e("params", sb.toString());
		// The reply comes back to the handler with what code 118, where it is parsed into mDatas.
		MyHttpPost.getHttp(this, handler, url, params, 118);
		
	}

	@OnClick({ R.id.leftBackImg, R.id.searchBtn, R.id.clearResultTv})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBackImg:// 返回键
			finish();
			break;

		case R.id.searchBtn:// 搜索按键
			String searchContent = searchEt.getText().toString().trim();
			// Only non-blank input is saved to history and searched, because the text is trimmed
			// first.
			if (!TextUtils.isEmpty(searchContent)) {
				AppDataManager.getInstance().putSearchResultsSet(
						searchContent);
				searchKey = searchContent;
				search();
			}

			break;
			
		case R.id.clearResultTv://清空搜索记录
			// The in-memory list is cleared only when the stored history was deleted, which keeps
			// the two in step.
			if(AppDataManager.getInstance().deleteSearchResultsSet()){
				mResultDatas.clear();
				mResultAdapter.notifyDataSetChanged();
				searchOldResultLay.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	private void requestList(){
		
		String cityId  = "65";
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_EARN_MORE, cityId);
		// The reply goes to the handler with what code 106.
		MyHttpPost.getHttp(this, handler, "http://community.example/index.php/app/index/makeList", params, 106);
	}

	@OnItemClick({ R.id.searchResultList })
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Anything that is not a SearchBean is treated as a history row, and its position indexes
		// mResultDatas.
		if(!(obj instanceof SearchBean)){
			//点击的是历史搜索项
			String keyword = mResultDatas.get(position).toString();
			searchEt.setText(keyword);
			searchKey = keyword;
			search();
			return;
		}
	}

	private MySearchAdapter mAdapter;
	private SearchAdapter mSearchAdapter;
	private ArrayList<TypeItem> mTypeItems;
	private MyGridAdapter myGridAdapter;
	private List<SearchBean> mDatas = new ArrayList<SearchBean>();
	private List<EarnMoreBean> mSearchList = new ArrayList<EarnMoreBean>();
}
