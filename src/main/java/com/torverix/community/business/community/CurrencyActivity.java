/*
 * Shows one category of local service listings, picked by the "titleid" intent extra, as a banner
 * slideshow over a list, with area and sort filters and swipe refresh at both ends. The flow runs
 * as follows. onCreate reads titleid through initViews and setAppTitle, then calls request().
 * request() chooses an endpoint from titleid and posts the page, location, area and sort values.
 * The reply comes back on handler, keyed by msg.what. Gson parses it into one of three bean types,
 * and setInsurance, setManE or setEduction rebuilds the banner and list. The page, areaid and
 * sortid fields are shared state that clickIndex and onRefresh change before each new request.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.CurrencyAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.community.BaseEductionBean;
import com.torverix.community.bean.community.BaseInsuranceBean;
import com.torverix.community.bean.community.BaseManepublicWelfareBean;
import com.torverix.community.bean.community.EductionBean;
import com.torverix.community.bean.community.InsuranceBean;
import com.torverix.community.bean.community.ManepublicWelfareBean;
import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.fragment.ChooseSortFragment;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.interfacer.OnMyClickIndexListener;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;
import com.torverix.community.view.SwipyRefreshLayout;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 生活服务
 * 
 * 本地通用
 *
 */
public class CurrencyActivity extends BaseTitleBarActivity implements
	OnMyClickIndexListener, SwipyRefreshLayout.OnRefreshListener{
	
	@ViewInject(R.id.slideview)
	SlideShowView slideview;
	
	@ViewInject(R.id.currency_lv)
	ListView currency_lv;
	
	CurrencyAdapter adapter;
	
	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	
	@ViewInject(R.id.fl)
	FrameLayout fl;
	
	List<EarnMoreBean> list_data;
	
	/**广告图片*/
	private List<ImageSlideBean> list_img;
	/**
	 * Default banner images. They are shown until the first successful response replaces list_img
	 * with the server's banners.
	 */
	private String[] url = {"http://api.example/uploads/image/20151231/1451553410.jpg",
							"http://api.example/uploads/image/20151231/1451555667.jpg"};

	ChooseSortFragment fragment_sort;
	
	private static final int POP_TAG_AREA = 1;
	private static final int POP_TAG_SORT = 2;
	
	private LinearLayout llarea, llsort;

	private LinearLayout ibMore;

	/**
	 * areaid starts empty and sortid starts at "0" until the filter fragment reports a choice
	 * through clickIndex. Both are sent unchanged with every request.
	 */
	private String areaid = "";
	private String sortid = "0";
	/**
	 * Page numbers start at 1. A pull-down or a filter change resets page to 1, and a pull-up
	 * increments it. The set* methods use page == 1 to decide between replacing and appending
	 * rows.
	 */
	private int page = 1;
	/**
	 * Set by getCid from titleid and passed only to SearchActivity. It stays 0 for any title that
	 * getCid does not match.
	 */
	private int cid = 0;
	
	/**
	 * A string resource id taken from the intent, or 0 if the extra is absent. Every switch in
	 * this class keys on it.
	 */
	private int titleid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_currency);
		ViewUtils.inject(this);
		initViews();
		showPb();
		request();
		// getCid can run after request because cid is read only when the search menu item is
		// clicked.
		getCid();
	}

	/**
	 * 数据请求
	 */
	private void request() {
		// 根据标题访问对应接口
		RequestParams params_renovation = MyHttpParams
				.setParams(MyHttpConfig.INTERFACE_RENOVATION, new String[] {
						page + "", AppDataManager.getInstance().myLocation.longitude + "",
						AppDataManager.getInstance().myLocation.latitude + "",
						areaid, sortid });
		switch (titleid) {
		case R.string.cp_title_bodybuilding://健身
			getHttp("http://api.example/index.php/app/index/bodybuildingList", params_renovation, MyConfig.CODE_BODYBUILDING);
			break;
		case R.string.cp_title_education://教育培训
			getHttp("http://api.example/index.php/app/index/educationAndTrainingList", params_renovation, MyConfig.CODE_EDUCTION);
			break;
		case R.string.cp_title_houserent://房屋租赁
			getHttp("http://api.example/index.php/app/index/houseList", params_renovation, MyConfig.CODE_HOUSERENT);
			break;
		case R.string.cp_title_insurance://保险
			getHttp("http://api.example/index.php/app/index/insurancelist", params_renovation, MyConfig.CODE_INSURANCE);
			break;
		case R.string.cp_title_manepublicwelfare://玛呢公益
			// Public welfare hides the filter frame. The handler also hides the area, sort and
			// more controls when this category's reply arrives.
			fl.setVisibility(View.GONE);
			getHttp("http://api.example/index.php/app/index/publicWelfareList", params_renovation, MyConfig.CODE_MANEPUBLICWELFARE);
			break;
		case R.string.cp_title_pet://宠物
			getHttp("http://api.example/index.php/app/index/petsList", params_renovation, MyConfig.CODE_PET);
			break;
		case R.string.cp_title_renovation://装修
			getHttp("http://api.example/index.php/app/index/RenovationList", params_renovation, MyConfig.CODE_RENOVATION);
			break;
		case R.string.cp_title_unlock://开锁
			getHttp("http://api.example/index.php/app/index/unlockingList", params_renovation, MyConfig.CODE_UNLOCK);
			break;

		// An unmatched titleid sends no request.
		default:
			break;
		}

	}

	/**
	 * 数据请求
	 * @param url
	 * @param params
	 * @param what
	 */
	private void getHttp(String url, RequestParams params, int what) {
		// The what code returns as msg.what on handler and selects which bean class parses the
		// reply.
		MyHttpPost.getHttp(CurrencyActivity.this, handler, url, params, what);
	}

	private void initViews() {
		initPb("");
		setAppTitle();
		// Both directions are enabled by default. Public welfare is narrowed to TOP below because
		// setManE always clears the list and ignores page, so a pull-up would only reload the same
		// rows.
		refresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refresh.setOnRefreshListener(this);
		
		//如果是玛呢公益，只取刷新一个方向
		if(titleid == R.string.cp_title_manepublicwelfare){
			refresh.setDirection(SwipyRefreshLayoutDirection.TOP);
		}

		// 添加轮播图片
		list_img = new ArrayList<ImageSlideBean>();
		for (int i = 0; i < url.length; i++) {
			ImageSlideBean bean = new ImageSlideBean();
			bean.picurl = url[i];
			list_img.add(bean);
		}
		slideview.setImgUrl(list_img);
		
		fragment_sort = (ChooseSortFragment) getSupportFragmentManager().findFragmentById(R.id.choose_sort);
		fragment_sort.setListener(this);

		list_data = new ArrayList<EarnMoreBean>();
		adapter = new CurrencyAdapter(this, list_data);
		
		// list添加数据
		for (int i = 0; i < 1; i++) {
			EarnMoreBean bean = new EarnMoreBean();
			bean.title = getResources().getString(titleid);
			bean.description = "";
			list_data.add(bean);
		}

		currency_lv.setAdapter(adapter);
		// These filter layouts are looked up directly rather than injected. The handler hides them
		// for public welfare.
		llarea = (LinearLayout) findViewById(R.id.cb_area_ll);
		llsort = (LinearLayout) findViewById(R.id.cb_sort_ll);
		ibMore = (LinearLayout) findViewById(R.id.menuMoreLayout);
		
	}
	
	private void setAppTitle() {
		titleid = getIntent().getIntExtra("titleid", 0);
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(titleid);
		FMenu searchMenu = new FMenu();
		searchMenu.setShowAsAction(true);
		searchMenu.setMenuIcon(getResources().getDrawable(
				R.drawable.search_icon));

		searchMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurrencyActivity.this, SearchActivity.class);
				intent.putExtra("cid", cid);
				startActivity(intent);
			        
			}
		});
		ArrayList<FMenu> menus = new ArrayList<>();
		menus.add(searchMenu);
		getTitleBar().setMenus(menus);
	}

	/**
	 * listview点击事件
	 * @param position
	 */
	@OnItemClick(R.id.currency_lv)
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes list_data, so rows map one to one onto the adapter. The "titleid" extra
		// carries the item's title string, not a resource id. Every category except public welfare
		// opens CPDeatilActivity with typeid equal to the current titleid.
		switch (titleid) {
		case R.string.cp_title_bodybuilding:
			startNewActivity(new Intent(this, CPDeatilActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id)
			.putExtra("typeid", R.string.cp_title_bodybuilding));
			break;
		case R.string.cp_title_education:
			startNewActivity(new Intent(this, CPDeatilActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id)
			.putExtra("typeid", R.string.cp_title_education));
			break;
		case R.string.cp_title_houserent:
			startNewActivity(new Intent(this, CPDeatilActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id)
			.putExtra("typeid", R.string.cp_title_houserent));
			break;
		case R.string.cp_title_insurance:
			startNewActivity(new Intent(this, CPDeatilActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id)
			.putExtra("typeid", R.string.cp_title_insurance));
			break;
		case R.string.cp_title_manepublicwelfare:
			startNewActivity(new Intent(this, CPManePublicWelfareDetailActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id));
			break;
		case R.string.cp_title_pet:
			startNewActivity(new Intent(this, CPDeatilActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id)
			.putExtra("typeid", R.string.cp_title_pet));
			break;
		case R.string.cp_title_renovation:
			startNewActivity(new Intent(this, CPDeatilActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id)
			.putExtra("typeid", R.string.cp_title_renovation));
			break;
		case R.string.cp_title_unlock:
			startNewActivity(new Intent(this, CPDeatilActivity.class)
			.putExtra("titleid", list_data.get(position).title)
			.putExtra("id", list_data.get(position).id)
			.putExtra("typeid", R.string.cp_title_unlock));
			break;
			
		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so replies are handled there. Every message first ends any
	 * refresh animation and hides the progress indicator, whether parsing succeeds or not.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//隐藏刷新头
			if(refresh.isRefreshing()){
				refresh.setRefreshing(false);
			}
			cancelPb();
			BaseManepublicWelfareBean beanmane;
			BaseInsuranceBean bean;
			BaseEductionBean bean_eduction;
			switch (msg.what) {
			case MyConfig.CODE_MANEPUBLICWELFARE://玛呢公益
				beanmane = GsonJsonParser
						.parseStringToObject((String) msg.obj, BaseManepublicWelfareBean.class);
				// Result "0" means success. On any other result, or on a parse failure, the public
				// welfare list is emptied, and the server Message is toasted only when a bean was
				// parsed.
				if (beanmane != null && beanmane.Result.equals("0")) {
					setManE(beanmane.data);
				} else {
					list_data.clear();
					adapter.notifyDataSetChanged();
					if (beanmane != null)
					Util.getInstance().showToast(beanmane.Message + "");
				}
				// These controls are hidden after every public welfare reply, whatever its
				// outcome.
				llarea.setVisibility(View.GONE);
				llsort.setVisibility(View.GONE);
				ibMore.setVisibility(View.GONE);
				break;

			case MyConfig.CODE_BODYBUILDING://健身
			case MyConfig.CODE_RENOVATION:
			case MyConfig.CODE_PET:
			case MyConfig.CODE_HOUSERENT:
			case MyConfig.CODE_INSURANCE:
			case MyConfig.CODE_UNLOCK:
				bean = GsonJsonParser
						.parseStringToObject((String) msg.obj, BaseInsuranceBean.class);
				// On failure the list is kept, and a toast appears only when Message is "空". Any
				// other failure is silent.
				if (bean != null && bean.Result.equals("0")) {
					setInsurance(bean.data);
				} else {
					if(bean != null && bean.Message.equals("空"))
					Util.getInstance().showToast("亲，没有更多数据了");
				}
				break;
			case MyConfig.CODE_EDUCTION://教育培训
				bean_eduction = GsonJsonParser
						.parseStringToObject((String) msg.obj, BaseEductionBean.class);
				if (bean_eduction != null && bean_eduction.Result.equals("0")) {
					setEduction(bean_eduction.data);
				} else {
					if (bean_eduction != null && bean_eduction.Message.equals("空"))
					Util.getInstance().showToast("亲，没有更多数据了");
				}
				
				break;

			default:
				cancelPb();
				break;
			}

		};
	};
	
	/**
	 * 保险数据设置
	 * @param myBean
	 */
	private void setInsurance(InsuranceBean myBean) {
		
		// 轮播图数据设置
		list_img.clear();
		// The banner is replaced on every successful reply, including later pages.
		for (int i = 0; i < myBean.banner.size(); i++) {
			ImageSlideBean bean = new ImageSlideBean();
			bean.picurl = myBean.banner.get(i).picurl;
			bean.bannerurl = myBean.banner.get(i).bannerurl;
			bean.id = myBean.banner.get(i).id;
			list_img.add(bean);
		}
		slideview.setImgUrl(list_img);

		// Page 1 replaces the list and later pages append to it. For example, two pages of 10
		// items each give 20 rows.
		if (page == 1) {
			list_data.clear();
		}
		// list数据添加
		for (int i = 0; i < myBean.list.size(); i++) {
			EarnMoreBean bean = new EarnMoreBean();
			bean.id = myBean.list.get(i).id;
			bean.title = myBean.list.get(i).title;
			bean.description = myBean.list.get(i).description;
			bean.picurl = myBean.list.get(i).picurl;
			bean.zan = myBean.list.get(i).zan;
			bean.distancestr = myBean.list.get(i).distancestr;
			list_data.add(bean);
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * 玛呢公益数据设置
	 * @param myBean
	 */
	private void setManE(ManepublicWelfareBean myBean) {
		// 轮播图数据设置
		list_img.clear();
		for (int i = 0; i < myBean.banner.size(); i++) {
			ImageSlideBean bean = new ImageSlideBean();
			bean.picurl = myBean.banner.get(i).picurl;
			bean.bannerurl = myBean.banner.get(i).bannerurl;
			bean.id = myBean.banner.get(i).id;
			list_img.add(bean);
		}
		slideview.setImgUrl(list_img);

		// list数据设置
		list_data.clear();
		// list数据添加
		for (int i = 0; i < myBean.list.size(); i++) {
			EarnMoreBean bean = new EarnMoreBean();
			bean.id = myBean.list.get(i).id;
			bean.title = myBean.list.get(i).title;
			bean.description = myBean.list.get(i).description;
			bean.picurl = myBean.list.get(i).picurl;
			// The server's zan value is not copied. Every public welfare row gets "-1" instead.
			bean.zan = "-1";
			list_data.add(bean);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**教育培训数据设置*/
	private void setEduction(EductionBean myBean) {
		// 轮播图数据设置
		list_img.clear();
		// Banner ids and link urls are copied along with each picture url, as in the other set*
		// methods.
		for (int i = 0; i < myBean.banner.size(); i++) {
			ImageSlideBean bean = new ImageSlideBean();
			bean.picurl = myBean.banner.get(i).picurl;
			bean.id = myBean.banner.get(i).id;
			bean.bannerurl = myBean.banner.get(i).bannerurl;
			list_img.add(bean);
		}
		slideview.setImgUrl(list_img);

		// Same page rule as setInsurance: page 1 replaces the list, later pages append.
		if (page == 1) {
			list_data.clear();
		}
		// list数据添加
		for (int i = 0; i < myBean.list.size(); i++) {
			EarnMoreBean bean = new EarnMoreBean();
			bean.id = myBean.list.get(i).id;
			bean.title = myBean.list.get(i).title;
			bean.description = myBean.list.get(i).description;
			bean.picurl = myBean.list.get(i).picurl;
			bean.distancestr = myBean.list.get(i).distancestr;
			bean.zan = myBean.list.get(i).zan;
			list_data.add(bean);
		}

		adapter.notifyDataSetChanged();
	}
	/**
	 * 点击索引
	 * 第一个参数是PopMenu中item的索引，就是点击的哪个，从0开始
	 * 第二个参数是PopMenuView的tag，1或者2，1代表地区，2代表排序
	 */
	@Override
	public void clickIndex(int index, int tag) {
		// For an area choice, the fragment translates the index into an area id. For a sort
		// choice, the index itself is sent, so index 2 becomes sortid "2".
		if(tag == POP_TAG_AREA){
			areaid = fragment_sort.getAreaId(index);
		}else if(tag == POP_TAG_SORT){
			sortid = index+"";
		}
		// A filter change starts again from page 1 so that the new results replace the old list
		// rather than append to it. The old rows go at once: they may not match the new filter.
		page = 1;
		list_data.clear();
		adapter.notifyDataSetChanged();
		showPb();
		request();
	}
	
	private void getCid() {
		// Maps each category title to a fixed category number for search. Unlisted titles leave
		// cid at 0.
		switch (titleid) {
		case R.string.cp_title_bodybuilding:
			cid = 12;
			break;
		case R.string.cp_title_education:
			cid = 13;
			break;
		case R.string.cp_title_houserent:
			cid = 18;
			break;
		case R.string.cp_title_insurance:
			cid = 19;
			break;
		case R.string.cp_title_manepublicwelfare:
			cid = 9;
			break;
		case R.string.cp_title_pet:
			cid = 16;
			break;
		case R.string.cp_title_renovation:
			cid = 14;
			break;
		case R.string.cp_title_unlock:
			cid = 15;
			break;
			
		default:
			break;
		}
	}

	/**监听下拉或者上拉刷新*/
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A pull-down reloads page 1. A pull-up asks for the next page, so two pull-ups from a
		// fresh load request page 3. No progress dialog is shown because the refresh header
		// already shows progress.
		if(direction == SwipyRefreshLayoutDirection.TOP){
			page = 1;
		}else{
			page++;
		}
		request();
	}

}
