/*
 * Shows a filterable, paged list of housing listings with an image banner on top. onCreate injects
 * the views, wires the sort fragment, the two-way refresh layout and the list adapter, then sends
 * three POSTs: type tags, areas and the first listing page. Every response lands in the shared
 * handler and is dispatched on msg.what. Type responses build the radio tags, and listing
 * responses refill the banner and replace or extend the list. Tag clicks, fragment callbacks and
 * pulls all change the shared typeid, areaid, sortid and page state, then call request() again.
 */
package com.torverix.community.business.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.HousingRentalAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.CPSurroundingBusinessBean;
import com.torverix.community.bean.TypeItem;
import com.torverix.community.bean.community.BaseHouseRentTypeBean;
import com.torverix.community.bean.community.BaseHousingRentalBean;
import com.torverix.community.bean.community.HouseRentTypeBean;
import com.torverix.community.bean.community.HousingRentalDataBean;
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
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 房屋租售页面
 */
public class CPHousingRentalActivity extends BaseTitleBarActivity implements OnMyClickIndexListener, SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.sp_slideview)
	SlideShowView sp_slideview;

	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	
	@ViewInject(R.id.houseingrental_head_tag_rg)
	RadioGroup houseingrental_head_tag_rg;
	List<CPSurroundingBusinessBean> list_tag;

	@ViewInject(R.id.cb_lv)
	ListView cb_lv;
	private HousingRentalAdapter adapter_housingrental;
	/**
	 * Backing list handed to the adapter by reference, so it is changed in place with clear and
	 * addAll rather than replaced.
	 */
	private List<HousingRentalDataBean> list_housingrental;
	@ViewInject(R.id.cb_area_ll)
	LinearLayout cb_area_ll;
	@ViewInject(R.id.cb_area)
	TextView cb_area;

	// 筛选
	@ViewInject(R.id.cb_sort_ll)
	LinearLayout cb_sort_ll;
	@ViewInject(R.id.cb_sort)
	TextView cb_sort;

	ChooseSortFragment fragment_sort;

	/**
	 * Tag values that ChooseSortFragment passes back through clickIndex to say which filter
	 * changed.
	 */
	private static final int POP_TAG_AREA = 1, POP_TAG_SORT = 2;

	/**
	 * Filter values sent with every listing request; clickIndex overwrites them.
	 */
	private String areaid = "", sortid = "0";
	/**
	 * One-based page number. Any filter change or top pull resets it to 1, a bottom pull adds one,
	 * and an empty-result reply takes one back.
	 */
	private int page=1;
	
	private  List<ImageSlideBean> list_img;
	
	
	/**
	 * Starting type tag id, replaced by the tag id of whichever radio button is clicked.
	 */
	private String typeid="33";

	private int titleid;
	
	/**
	 * Title passed to the detail screen, rebuilt as the clicked tag text plus a suffix.
	 */
	private  String detailname="二手房详情";
	
	/**
	 * One entry per tag name and id, handed to the search screen as a parcelable list.
	 */
	ArrayList<TypeItem> typeItems=new ArrayList<TypeItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_housingrental);
		ViewUtils.inject(this);
		initViews();
		// The progress indicator goes up once, but the handler cancels it on whichever response
		// arrives first, since the three requests complete independently.
		showPb();
		requestType();
		requestArea();
		request();
	}
	
	private void requestType() {
		MyHttpPost.getHttp(this, handler, "http://app.host.example/index.php/app/index/SecondHandHouseType", new RequestParams(), MyConfig.CODE_HOUSERENT_TYPE);
		
	}
	
	private void requestArea() {
		MyHttpPost.getHttp(this, handler, "http://app.host.example/index.php/app/index/area", new RequestParams(), MyConfig.CODE_BUISNESSAREA);
	}

	private void request() {
		// Fixed defaults for jing and wei, used only when the current location bean has no type.
		String jing = "116.397228", wei = "39.916978";
		if (AppDataManager.getInstance().currentComLocationResBean.type != null) {
			jing = AppDataManager.getInstance().currentComLocationResBean.type.jing;
			wei = AppDataManager.getInstance().currentComLocationResBean.type.wei;
		}
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_HOUSINGRENTAL, jing, wei, page+"",typeid,areaid,sortid);
		MyHttpPost.getHttp(this, handler, "http://app.host.example/index.php/app/index/SecondHandHouseEr", params, MyConfig.CODE_HOUSINGRENTAL);
	}

	/**
	 * 添加tag
	 * 
	 */
	private void addHeadTag(List<HouseRentTypeBean> list) {
		// Clearing first means a repeated type response does not stack a second set of buttons.
		houseingrental_head_tag_rg.removeAllViews();

		// 75 and 25 dp are converted to pixels, and one LayoutParams object is shared by every
		// button.
		int width = Util.getInstance().dip2px(this, 75);
		int margin = Util.getInstance().dip2px(this, 25);
		LayoutInflater.from(this);
		RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
		rbParams.leftMargin = margin;
		rbParams.rightMargin = margin;
		// 逐个生成RadioButton
		for (int i = 0; i < list.size(); i++) {
			typeItems.add(new TypeItem(list.get(i).classname,list.get(i).id));
			RadioButton rb = new RadioButton(this);
			rb.setText(list.get(i).classname);
			// View ids are the list indices 0, 1, 2 and so on, while the server id travels in the
			// tag set on the next line.
			rb.setId(i);
			rb.setTag(list.get(i).id);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setTextSize(15);

			// Only the first button starts checked.
			if (i == 0) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}

			rb.setGravity(Gravity.CENTER);
			rb.setLayoutParams(rbParams);
			rb.setTextColor(getResources().getColorStateList(R.drawable.yellow_color));
			rb.setBackgroundResource(R.drawable.bottom_yellow_select);
			houseingrental_head_tag_rg.addView(rb);
			
			rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Setting page to 1 below makes the handler clear the list, so the new type's
					// results replace the old rows instead of appending to them.
					typeid=v.getTag().toString();
					detailname=((TextView)v).getText().toString()+"详情";
				
					showPb();
					page=1;
					request();
				}
			});
		}

	}

	private void initViews() {
		initPb("");
		setAppTitle();
		// The fragment is declared in the layout, so it must exist after setContentView for
		// setListener to succeed.
		fragment_sort = (ChooseSortFragment) getSupportFragmentManager().findFragmentById(R.id.choose_sort);
		fragment_sort.setListener(this);
		
		// BOTH lets onRefresh receive either a top pull or a bottom pull.
		refresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refresh.setOnRefreshListener(this);
		
		list_img=new ArrayList<ImageSlideBean>();
		list_housingrental=new ArrayList<HousingRentalDataBean>();
		adapter_housingrental=new HousingRentalAdapter(this, list_housingrental);
		cb_lv.setAdapter(adapter_housingrental);
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		// The title resource comes from the "titleid" extra, with 0 when the extra is absent.
		getTitleBar().setTitle(getIntent().getIntExtra("titleid", 0));
		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		menuAsAction.setMenuIcon(getResources().getDrawable(R.drawable.search_icon));
		menuAsAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CPHousingRentalActivity.this, SearchActivity.class);
				intent.putExtra("cid", 33);
				intent.putParcelableArrayListExtra("tags", typeItems);
				startActivity(intent);
			}
		});

		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		getTitleBar().setMenus(menuArrayList);
	}

	@Override
	public void clickIndex(int index, int tag) {
		// For example, clickIndex(2, POP_TAG_SORT) sets sortid to "2", while an area pick looks
		// its id up from the fragment by index.
		if (tag == POP_TAG_AREA) {
			areaid = fragment_sort.getAreaId(index);
		} else if (tag == POP_TAG_SORT) {
			sortid = index + "";
		}
		showPb();
		page=1;
		request();
	}
	
	@OnItemClick(R.id.cb_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes list_housingrental directly, and the last chosen detailname is sent
		// as the title.
		startNewActivity(new Intent(this, CPHousingRentalDetailActivity.class).putExtra("id", list_housingrental.get(position).id).putExtra("title", detailname));
	}
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
	
		// A top pull reloads page 1. A bottom pull moves, for example, from page 3 to 4.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			page=1;
		}else {
			page+=1;
		}
		request();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner and progress are stopped for every message, including area responses,
			// which fall to default.
			if (refresh.isRefreshing()) {
				refresh.setRefreshing(false);
			}
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_HOUSERENT_TYPE:
				BaseHouseRentTypeBean bean_type=GsonJsonParser.parseStringToObject((String) msg.obj, BaseHouseRentTypeBean.class);
				// A Result of "0" marks success, and the tag list is then rebuilt from data.
				if (bean_type != null && bean_type.Result.equals("0")) {
					addHeadTag(bean_type.data);
				}
				break;
				
			case MyConfig.CODE_HOUSINGRENTAL:
				Log.e("ww", "code_housingrental");
				BaseHousingRentalBean bean_data=GsonJsonParser.parseStringToObject((String) msg.obj, BaseHousingRentalBean.class);
				if (bean_data == null) {
					break;
				}
				Log.e("ww", "bean_data:"+bean_data.toString());
				if (bean_data.Result.equals("0")) {
					// The banner is rebuilt from every successful listing response, whatever the
					// page.
					list_img.clear();
					for (int i = 0; i < bean_data.data.banner.size(); i++) {
						Log.e("ww", "size:"+bean_data.data.banner.size());
						ImageSlideBean bean=new ImageSlideBean();
						bean.picurl=bean_data.data.banner.get(i).picurl;
						bean.bannerurl=bean_data.data.banner.get(i).bannerurl;
						list_img.add(bean);
					}
					sp_slideview.setImgUrl(list_img);
					// Page 1 replaces the rows, and later pages append to them.
					if (page==1) {
						list_housingrental.clear();
					}
					list_housingrental.addAll(bean_data.data.list);
					adapter_housingrental.notifyDataSetChanged();
			     }else if (bean_data.Message.equals("空")) {
						Util.getInstance().showToast("亲，没有更多数据了");
						refresh.setRefreshing(false);
						if (page > 1) {
							page -= 1;
						}
				}
				break;
				
			default:
				break;
			}
		}

	};

}
