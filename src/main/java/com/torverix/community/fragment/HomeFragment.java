/*
 * Builds the home tab from a top image slideshow, a paged three-column grid of fourteen fixed
 * shortcut entries with dot indicators, a middle and a bottom banner block, and a recommendation
 * list. The slideshow, banners and recommendations are each filled by a separate request through
 * MyHttpPost, tagged with a distinct MyConfig code. The single handler field receives every reply,
 * parses the JSON string in msg.obj, copies the data into the matching list and then binds views.
 * On view creation the fragment starts LocationService and registers a broadcast receiver. The
 * first broadcast sends the stored position to the server, saves the returned community data in
 * AppDataManager, then unregisters the receiver and stops the service. Taps on shortcuts and
 * recommendations are mapped through MyConfig to detail activities, and banner taps open a web
 * page activity.
 */
package com.torverix.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.GridViewPagerAdapter;
import com.torverix.community.adapter.HomeShortCutGridAdapter;
import com.torverix.community.adapterhelper.CommonAdapter;
import com.torverix.community.adapterhelper.ViewHolder;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.bean.MyLocation;
import com.torverix.community.bean.home.BaseComLocationResBean;
import com.torverix.community.bean.home.BaseForRecommendBean;
import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.home.CommunityTypeBean;
import com.torverix.community.bean.home.ForRecommendBean;
import com.torverix.community.bean.home.HomeShortCutGvBean;
import com.torverix.community.bean.other.BaseImageSlideBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.community.CPMakeMoneyDetailActivity;
import com.torverix.community.business.community.CPManePublicWelfareDetailActivity;
import com.torverix.community.business.other.ManEWebActivity;
import com.torverix.community.business.other.SearchBusinessActivity;
import com.torverix.community.business.other.SearchCityCommunityActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.service.LocationService;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.GridviewHeight;
import com.torverix.community.view.ListHeight;
import com.torverix.community.view.SlideShowView;
import com.torverix.community.widget.FMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Items per grid page, kept as a float so the page-count division in initGridViewsWidget is
     * not integer division: 14 entries / 9.0 = 1.56, which ceils to 2 pages, whereas 14 / 9 in
     * ints gives 1 and would drop five entries.
     */
    private static final float ITEM_PAGE_SIZE = 9.0F;

    @ViewInject(R.id.homeSlide)
    SlideShowView homeSlide;

    @ViewInject(R.id.forRecommendList)
    ListHeight forRecommendList;

    @ViewInject(R.id.gridViewpager)
    ViewPager gridViewpager;

    @ViewInject(R.id.dotLayout)
    LinearLayout dotLayout;

    private MyReceiver myReceiver;

    /**
     * Slideshow images, cleared and refilled by each successful CODE_HOME_BANNER_SLIDE reply and
     * then handed to homeSlide.
     */
    private List<ImageSlideBean> list_img = new ArrayList<ImageSlideBean>();
    private GridViewPagerAdapter gridViewPagerAdapter;

    @ViewInject(R.id.topMatchImg)
    ImageView topMatchImg;

    @ViewInject(R.id.leftHalfImg)
    ImageView leftHalfImg;

    @ViewInject(R.id.rightHalfImg)
    ImageView rightHalfImg;

    @ViewInject(R.id.bottomTwoImgLay)
    LinearLayout bottomTwoImgLay;

    @ViewInject(R.id.leftMatchHeightImg)
    ImageView leftMatchHeightImg;

    @ViewInject(R.id.topHalfHeightImg)
    ImageView topHalfHeightImg;

    @ViewInject(R.id.bottomHalfHeightImg)
    ImageView bottomHalfHeightImg;

    @ViewInject(R.id.leftMatchHeightTitle)
    TextView leftMatchHeightTitle;

    @ViewInject(R.id.topHalfHeightTitle)
    TextView topHalfHeightTitle;

    @ViewInject(R.id.bottomHalfHeightTitle)
    TextView bottomHalfHeightTitle;

    @ViewInject(R.id.bottomRightTwoImgLay)
    LinearLayout bottomRightTwoImgLay;

    /**
     * One grid per ViewPager page, built by initGridViewsWidget and passed to
     * GridViewPagerAdapter; its size also decides how many indicator dots setDotViewsData creates.
     */
    private ArrayList<GridviewHeight> gridViews;

    /**
     * The fixed shortcut entries rebuilt by initGridViewDatas; must be filled before
     * initGridViewsWidget, which derives the page count from its size.
     */
    private List<HomeShortCutGvBean> homeShortCutGvList = new ArrayList<HomeShortCutGvBean>();

    /**
     * Indicator dots in page order, one per grid page, so dot index 0 stands for page 0.
     */
    private List<View> dotViewsList;
    /**
     * Dot width and height in pixels, computed from 7 dp in initViewPager before setDotViewsData
     * uses it; it stays 0 until then.
     */
    private int dotviewsize = 0;

    /**
     * Last selected page position, overwritten by onPageSelected on every page change.
     */
    private int currentItem = 1000;

    /**
     * Middle banners from CODE_HOME_BANNER_MIDDLE; entries 0, 1 and 2 feed the top, left and right
     * images respectively.
     */
    private List<ImageSlideBean> mMiddleBannerListDatas = new ArrayList<ImageSlideBean>();
    /**
     * Bottom banners from CODE_HOME_BANNER_MIDDLE_BOTTOM; entries 0, 1 and 2 feed the left
     * full-height, top half and bottom half slots, both image and title.
     */
    private List<ImageSlideBean> mBottomBannerListDatas = new ArrayList<ImageSlideBean>();

    /**
     * Supplies the display options passed with every mImageLoader.displayImage call; it is created
     * in initTools, so any banner binding has to run after that.
     */
    private MyImageLoader myImageLoader = null;

    /**
     * Recommendation rows; the list adapter and onItemClick both read this same list, so a tapped
     * row position indexes straight into it.
     */
    private List<ForRecommendBean> mForRecommendListDatas = new ArrayList<ForRecommendBean>();

    private CommonAdapter<ForRecommendBean> mRecommendsAdapter;

    List<ComLocationResBean.BannerBean> bottomBannersDatas = new ArrayList<ComLocationResBean.BannerBean>();

    /**
     * Set false in initViews and true in onPause; updateTitle only changes the title while it is
     * false.
     */
    private boolean isOnPause = false;

    /**
     * Attaches args as fragment arguments, which the framework keeps when it re-creates the
     * fragment.
     */
    public static HomeFragment newInstance(Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle mArgs = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout root's own layout parameters are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Fills every @ViewInject field from view; all widget access in this class relies on this
        // having run first.
        ViewUtils.inject(this, view);
        // Starts the location lookup as soon as the view exists, before any of the content
        // requests are sent.
        location();
        return view;
    }

    /**
     * Runs setup in dependency order. initTools creates the image options and progress bar before
     * any showPb. The shortcut data comes before the grids that count it, and the grids come
     * before the ViewPager adapter that holds them. initViewPager creates dotViewsList and the dot
     * size before setDotViewsData fills them. The four requests then complete in any order through
     * handler.
     */
    @Override
    protected void initViews() {
        isOnPause = false;
        setAppTitle();
        initTools();
        initUpdateReceiver();
        setSlideViewData();
        initGridViewDatas();
        initGridViewsWidget();
        initViewPager();
        setDotViewsData();
        setMiddleBanners();
        setBottomBanners();
        setForRecommendList();
    }

    /**
     * Requests the bottom advertising block, whose reply arrives in handler under
     * CODE_HOME_BANNER_MIDDLE_BOTTOM; it uses the getHttp overload without RequestParams.
     */
    private void setBottomBanners() {

        String bottomBannerUrl = "http://community.example/index.php/app/index//bottomAdvertising";

        MyHttpPost.getHttp(getActivity(), handler, bottomBannerUrl,
                MyConfig.CODE_HOME_BANNER_MIDDLE_BOTTOM);

    }

    private void initTools() {

        myImageLoader = new MyImageLoader();
        // Prepares the progress indicator that showPb and cancelPb show and hide in the request
        // wrappers and handler cases.
        initPb("");

    }

    /**
     * Configures the host's title bar with no back icon, the home title and a single search action
     * that opens SearchBusinessActivity; the casts require the host activity to be a
     * BaseTitleBarActivity, any other host throws ClassCastException.
     */
    private void setAppTitle() {

        ((BaseTitleBarActivity) getActivity()).getTitleBar().showBackIcon(false);
        ((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(R.string.tab_home);
        FMenu menuAsAction = new FMenu();
        menuAsAction.setShowAsAction(true);
        menuAsAction.setMenuIcon(getResources().getDrawable(R.drawable.search_icon));
        menuAsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchBusinessActivity.class);
                startActivity(i);
            }
        });
        ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
        menuArrayList.add(menuAsAction);
        ((BaseTitleBarActivity) getActivity()).getTitleBar().setMenus(menuArrayList);

    }

    /**
     * Shows the progress bar and requests the slideshow list; each of these setX wrappers pairs
     * showPb with one request, and the matching handler case calls cancelPb when the reply comes
     * in.
     */
    private void setSlideViewData() {

        showPb();
        requestImageSlideList();

    }

    /**
     * Same pairing for the recommendation list, answered under CODE_HOME_FORRECOMMEND.
     */
    private void setForRecommendList() {

        showPb();
        requestRecommendList();

    }

    private void setMiddleBanners() {
        showPb();

        requestMiddleBanners();

    }

    /**
     * Creates a new adapter over mForRecommendListDatas and attaches it. Because the handler calls
     * this after each successful recommendation reply, every reply replaces the adapter instead of
     * notifying the old one. Each row binds picurl, title and description.
     */
    private void initRecommendAdapter() {

        mRecommendsAdapter = new CommonAdapter<ForRecommendBean>(getActivity(), mForRecommendListDatas, R.layout.item_community_recommend) {
            @Override
            public void convert(ViewHolder helper, ForRecommendBean item) {
                helper.setImageByUrl(R.id.item_community_recommend_img, item.picurl);
                helper.setText(R.id.item_community_recommend_title, item.title);
                helper.setText(R.id.item_community_recommend_content, item.description);
            }
        };

        forRecommendList.setAdapter(mRecommendsAdapter);

    }

    /**
     * Opens the detail screen for a tapped recommendation. getCPIndex maps the row's classname to
     * an index. A negative index shows a type-mismatch toast; otherwise getCPDetailClass(index)
     * picks the activity, and a null class only logs.
     */
    @OnItemClick(R.id.forRecommendList)
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        int index = MyConfig.getIntance().getCPIndex(mForRecommendListDatas.get(position).classname);
        Log.i("ww", "index:" + index);
        Class<?> cls = null;
        if (index > -1) {
            cls = MyConfig.getIntance().getCPDetailClass(index);
            if (cls != null) {

                // The shared intent carries the row title under both titleid and title, plus the
                // row id and a fixed content URL; three of the four known classes are started with
                // it.
                Intent intent = new Intent(getActivity(), cls);
                intent.putExtra("titleid", mForRecommendListDatas.get(position).title);
                intent.putExtra("id", mForRecommendListDatas.get(position).id);
                intent.putExtra("url", "http://community.example/index.php/app/index/makeContent");
                intent.putExtra("title", mForRecommendListDatas.get(position).title);

                // CPDeatilActivity also gets typeid from CommunityReommendTitleID[index]. The
                // housing rental screen gets a fresh intent with only the id and a fixed title. A
                // class outside these four starts nothing.
                if (cls == CPDeatilActivity.class) {
                    intent.putExtra("typeid", MyConfig.CommunityReommendTitleID[index]);
                    ((BaseActivity) getActivity())
                            .startNewActivity(intent);
                    Log.i("ww", "xx");
                } else if (cls == CPHousingRentalDetailActivity.class) {
                    ((BaseActivity) getActivity())
                            .startNewActivity(new Intent(getActivity(), CPHousingRentalDetailActivity.class)
                                    .putExtra("id", mForRecommendListDatas.get(position).id)
                                    .putExtra("title", "二手房详情"));
                    Log.i("ww", "tt");
                } else if (cls == CPManePublicWelfareDetailActivity.class) {
                    ((BaseActivity) getActivity())
                            .startNewActivity(intent);
                    Log.i("ww", "yy");
                } else if (cls == CPMakeMoneyDetailActivity.class) {
                    ((BaseActivity) getActivity())
                            .startNewActivity(intent);
                }

            } else {
                Log.i("ww", "zz");
            }

        } else {
            // Reached when getCPIndex returns a negative index for the row's classname.
            Toast.makeText(getContext(), "类型匹配错误", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Lays out the middle block by count. One banner fills the top image and hides the two-image
     * row. Two fill top and left and hide the right image. Three or more fill all three and ignore
     * the rest. An empty list binds no images but still sets the listeners below.
     */
    private void setMiddleBannersData() {

        if (mMiddleBannerListDatas != null && mMiddleBannerListDatas.size() == 1) {

            String topMatchImgUrl = mMiddleBannerListDatas.get(0).picurl;
            mImageLoader.displayImage(topMatchImgUrl, topMatchImg, myImageLoader.options);
            bottomTwoImgLay.setVisibility(View.GONE);

        }

        if (mMiddleBannerListDatas != null && mMiddleBannerListDatas.size() == 2) {

            String topMatchImgUrl = mMiddleBannerListDatas.get(0).picurl;
            String leftHalfImgUrl = mMiddleBannerListDatas.get(1).picurl;
            mImageLoader.displayImage(topMatchImgUrl, topMatchImg, myImageLoader.options);
            mImageLoader.displayImage(leftHalfImgUrl, leftHalfImg, myImageLoader.options);

            rightHalfImg.setVisibility(View.GONE);
        }

        if (mMiddleBannerListDatas != null && mMiddleBannerListDatas.size() >= 3) {

            String topMatchImgUrl = mMiddleBannerListDatas.get(0).picurl;
            String leftHalfImgUrl = mMiddleBannerListDatas.get(1).picurl;
            String rightHalfImgUrl = mMiddleBannerListDatas.get(2).picurl;
            mImageLoader.displayImage(topMatchImgUrl, topMatchImg, myImageLoader.options);
            mImageLoader.displayImage(leftHalfImgUrl, leftHalfImg, myImageLoader.options);
            mImageLoader.displayImage(rightHalfImgUrl, rightHalfImg, myImageLoader.options);

        }

        // The listeners are bound whatever the banner count, so each checks the list size at tap
        // time: with an empty list a tap on topMatchImg finds size 0 and does nothing. A banner
        // whose bannerurl is null also opens nothing.
        topMatchImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String bannerurl = mMiddleBannerListDatas.size() > 0 ? mMiddleBannerListDatas.get(0).bannerurl : null;
                if (bannerurl != null) {
                    goToBannerDetailWebPage(bannerurl);
                }

            }
        });

        leftHalfImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String bannerurl = mMiddleBannerListDatas.size() > 1 ? mMiddleBannerListDatas.get(1).bannerurl : null;
                if (bannerurl != null) {
                    goToBannerDetailWebPage(bannerurl);
                }

            }
        });

        rightHalfImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String bannerurl = mMiddleBannerListDatas.size() > 2 ? mMiddleBannerListDatas.get(2).bannerurl : null;
                if (bannerurl != null) {
                    goToBannerDetailWebPage(bannerurl);
                }

            }
        });

    }

    /**
     * Binds the bottom block only when at least three banners arrived, giving each of the three
     * slots its image and title from entries 0, 1 and 2; with fewer than three, the views and
     * their listeners are left as they were.
     */
    protected void setBottomBannerData() {

        if (mBottomBannerListDatas != null && mBottomBannerListDatas.size() >= 3) {

            String leftMatchHeightImgUrl = mBottomBannerListDatas.get(0).picurl;
            String topHalfHeightImgUrl = mBottomBannerListDatas.get(1).picurl;
            String bottomHalfHeightImgUrl = mBottomBannerListDatas.get(2).picurl;
            String leftMatchHeightTitleString = mBottomBannerListDatas.get(0).title;
            leftMatchHeightTitle.setText(leftMatchHeightTitleString);
            String topHalfHeightTitleString = mBottomBannerListDatas.get(1).title;
            topHalfHeightTitle.setText(topHalfHeightTitleString);
            String bottomHalfHeightTitleString = mBottomBannerListDatas.get(2).title;
            bottomHalfHeightTitle.setText(bottomHalfHeightTitleString);

            mImageLoader.displayImage(leftMatchHeightImgUrl, leftMatchHeightImg, myImageLoader.options);
            mImageLoader.displayImage(topHalfHeightImgUrl, topHalfHeightImg, myImageLoader.options);
            mImageLoader.displayImage(bottomHalfHeightImgUrl, bottomHalfHeightImg, myImageLoader.options);

            // These listeners index the list directly without a size check, relying on the three
            // entries that were present when they were set.
            leftMatchHeightImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String bannerurl = mBottomBannerListDatas.get(0).bannerurl;
                    if (bannerurl != null) {
                        goToBannerDetailWebPage(bannerurl);
                    }

                }
            });

            topHalfHeightImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String bannerurl = mBottomBannerListDatas.get(1).bannerurl;
                    if (bannerurl != null) {
                        goToBannerDetailWebPage(bannerurl);
                    }

                }
            });

            bottomHalfHeightImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String bannerurl = mBottomBannerListDatas.get(2).bannerurl;
                    if (bannerurl != null) {
                        goToBannerDetailWebPage(bannerurl);
                    }

                }
            });

        }

    }

    /**
     * Posts an empty parameter set to the slideshow endpoint; the handler answers under
     * CODE_HOME_BANNER_SLIDE.
     */
    private void requestImageSlideList() {

        String bannerListUrl = "http://community.example/index.php/app/index/indexBanner";
        RequestParams params = new RequestParams();

        MyHttpPost.getHttp(getActivity(), handler, bannerListUrl, params,
                MyConfig.CODE_HOME_BANNER_SLIDE);

    }

    /**
     * Same pattern for the middle banners, answered under CODE_HOME_BANNER_MIDDLE.
     */
    private void requestMiddleBanners() {

        String bannerListUrl = "http://community.example/index.php/app/index/indexInBanner";
        RequestParams params = new RequestParams();

        MyHttpPost.getHttp(getActivity(), handler, bannerListUrl, params,
                MyConfig.CODE_HOME_BANNER_MIDDLE);

    }

    /**
     * Same pattern for the recommendation list, answered under CODE_HOME_FORRECOMMEND.
     */
    private void requestRecommendList() {

        String recommendListUrl = "http://community.example/index.php/app/index/indexRecommend";
        RequestParams params = new RequestParams();

        MyHttpPost.getHttp(getActivity(), handler, recommendListUrl, params,
                MyConfig.CODE_HOME_FORRECOMMEND);

    }

    /**
     * Sends the device position to the server to look up its community, answered under
     * CODE_HOME_LOCATION. MyReceiver calls it with AppDataManager.myLocation, whose fields are
     * read directly here, so that value has to be non-null.
     */
    private void requestComLocation(MyLocation myLocation) {


        showPb();

        String requestURL = "http://community.example/index.php/app/index/indexLocation";
        // Longitude goes before latitude in the argument list given with COMMUNITY_LOCATION.
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.COMMUNITY_LOCATION,
                String.valueOf(myLocation.longitude),
                String.valueOf(myLocation.latitude));
        MyHttpPost.getHttp(getActivity(), handler, requestURL, params,
                MyConfig.CODE_HOME_LOCATION);

    }

    /**
     * Rebuilds the fourteen fixed shortcut entries with ids 1 to 14 in display order; clearing
     * first keeps a second call from duplicating them.
     */
    private void initGridViewDatas() {

        homeShortCutGvList.clear();

        // The name of each entry is its localized title string, which the grid click handler
        // passes to getCPIndex, so a title that getCPIndex does not recognise leads to no
        // navigation.
        HomeShortCutGvBean homeShortCutGvBean = new HomeShortCutGvBean(1,

                getString(R.string.cp_title_surroundingbusinesses), "", R.drawable.merchants_cion);

        homeShortCutGvList.add(homeShortCutGvBean);

        HomeShortCutGvBean homeShortCutGvBean1 = new HomeShortCutGvBean(2,

                getString(R.string.cp_title_makemoney), "", R.drawable.make_money_icon);

        homeShortCutGvList.add(homeShortCutGvBean1);

        HomeShortCutGvBean homeShortCutGvBean2 = new HomeShortCutGvBean(3,

                getString(R.string.cp_title_finance), "", R.drawable.money_manage_icon);

        homeShortCutGvList.add(homeShortCutGvBean2);

        HomeShortCutGvBean homeShortCutGvBean3 = new HomeShortCutGvBean(4,

                getString(R.string.cp_title_homeservices), "", R.drawable.home_service_icon);

        homeShortCutGvList.add(homeShortCutGvBean3);

        HomeShortCutGvBean homeShortCutGvBean4 = new HomeShortCutGvBean(5,

                getString(R.string.cp_title_manepublicwelfare), "", R.drawable.benefit_icon);

        homeShortCutGvList.add(homeShortCutGvBean4);

        HomeShortCutGvBean homeShortCutGvBean5 = new HomeShortCutGvBean(6,

                getString(R.string.cp_title_houserentsale), "", R.drawable.rent_sale_icon);

        homeShortCutGvList.add(homeShortCutGvBean5);

        HomeShortCutGvBean homeShortCutGvBean6 = new HomeShortCutGvBean(7,

                getString(R.string.cp_title_nearbyscenic), "", R.drawable.travel_icon);

        homeShortCutGvList.add(homeShortCutGvBean6);

        HomeShortCutGvBean homeShortCutGvBean7 = new HomeShortCutGvBean(8,

                getString(R.string.cp_title_bodybuilding), "", R.drawable.body_build_icon);

        homeShortCutGvList.add(homeShortCutGvBean7);

        HomeShortCutGvBean homeShortCutGvBean8 = new HomeShortCutGvBean(9,

                getString(R.string.cp_title_education), "", R.drawable.education_icon);

        homeShortCutGvList.add(homeShortCutGvBean8);

        HomeShortCutGvBean homeShortCutGvBean9 = new HomeShortCutGvBean(10,

                getString(R.string.cp_title_renovation), "", R.drawable.decorating_icon);

        homeShortCutGvList.add(homeShortCutGvBean9);

        HomeShortCutGvBean homeShortCutGvBean10 = new HomeShortCutGvBean(11,

                getString(R.string.cp_title_unlock), "", R.drawable.unlock_blue_icon);

        homeShortCutGvList.add(homeShortCutGvBean10);

        HomeShortCutGvBean homeShortCutGvBean11 = new HomeShortCutGvBean(12,

                getString(R.string.cp_title_pet), "", R.drawable.pet_icon);

        homeShortCutGvList.add(homeShortCutGvBean11);

        HomeShortCutGvBean homeShortCutGvBean12 = new HomeShortCutGvBean(13,

                getString(R.string.cp_title_notice), "", R.drawable.property_notice_icon);

        homeShortCutGvList.add(homeShortCutGvBean12);

        HomeShortCutGvBean homeShortCutGvBean13 = new HomeShortCutGvBean(14,

                getString(R.string.cp_title_insurance), "", R.drawable.insurance_icon);

        homeShortCutGvList.add(homeShortCutGvBean13);

    }

    /**
     * Attaches the grid pages to the ViewPager and prepares indicator state; it must run after
     * initGridViewsWidget, since the adapter is given gridViews as it stands then.
     */
    private void initViewPager() {

        gridViewPagerAdapter = new GridViewPagerAdapter(getActivity(), gridViews);
        gridViewpager.setAdapter(gridViewPagerAdapter);
        gridViewpager.setOnPageChangeListener(new MyPageChangeListener());
        dotViewsList = new ArrayList<View>();
        // Converts 7 dp to pixels for the dot size, for example 14 px on a screen of density 2.
        dotviewsize = Util.getInstance().dip2px(getActivity(), 7);

    }

    /**
     * Adds one dot per grid page to dotLayout, marking the first as selected with cp_dian and the
     * rest with cp_dian1; with 14 shortcuts there are 2 pages and so 2 dots.
     */
    private void setDotViewsData() {

        int i = 0;
        for (i = 0; i < gridViews.size(); i++) {

            ImageView dotView = new ImageView(getActivity());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotviewsize, dotviewsize);
            // These 5-unit side margins are raw pixels, unlike the dot size, which is converted
            // from dp.
            params.leftMargin = 5;
            params.rightMargin = 5;

            dotLayout.addView(dotView, params);
            dotViewsList.add(dotView);

        }

        if (dotViewsList.size() > 0) {
            for (i = 0; i < dotViewsList.size(); i++) {
                if (i == 0) {
                    dotViewsList.get(0).setBackgroundResource(R.drawable.cp_dian);
                } else {
                    dotViewsList.get(i).setBackgroundResource(
                            R.drawable.cp_dian1);
                }
            }
        }

    }

    /**
     * 实现ViewPager的监听器
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        boolean isAutoPlay = false;

        public MyPageChangeListener() {

        }

        @Override
        public void onPageScrollStateChanged(int pos) {

        }

        @Override
        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Marks only the dot at pos % size as selected and all others unselected. The modulo keeps
         * the index in range if the pager reports positions past the dot count, so pos 3 with 2
         * dots selects dot 1.
         */
        @Override
        public void onPageSelected(int pos) {

            currentItem = pos;
            int size = dotViewsList.size();
            for (int i = 0; i < size; i++) {
                if (i == pos % size) {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.cp_dian);
                } else {
                    dotViewsList.get(i).setBackgroundResource(
                            R.drawable.cp_dian1);
                }
            }
        }
    }

    /**
     * Builds one three-column GridviewHeight per page, each with its own HomeShortCutGridAdapter
     * given the full list and its page index i, so 14 entries produce pages 0 and 1.
     */
    private void initGridViewsWidget() {

        //根据添加的数据的数量判断ViewPager有几页
        int pageCount = (int) Math.ceil(homeShortCutGvList.size() / ITEM_PAGE_SIZE);
        gridViews = new ArrayList<GridviewHeight>();
        for (int i = 0; i < pageCount; i++) {

            final GridviewHeight gridViewItem = new GridviewHeight(getActivity());
            gridViewItem.setAdapter(new HomeShortCutGridAdapter(getActivity(),
                    homeShortCutGvList, i));
            gridViewItem.setNumColumns(3);
            gridViewItem.setGravity(Gravity.CENTER);
            gridViewItem.setVerticalSpacing(Util.dpToPx(5));
            gridViewItem.setHorizontalSpacing(Util.dpToPx(5));
            gridViewItem.setSelector(R.color.wuse);
            gridViewItem.setPadding(Util.dpToPx(20), Util.dpToPx(10), Util.dpToPx(20), Util.dpToPx(10));
            gridViews.add(gridViewItem);

            // gridViewItem is final so this listener can read its own page's adapter. The tapped
            // bean comes from that adapter's getGridListData at position, not from
            // homeShortCutGvList. Its name goes to getCPIndex. A non-negative index picks the
            // class from CommunityReommmendClass and sends the bean id and the title id at that
            // index. A negative index or null class does nothing.
            gridViewItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    final HomeShortCutGvBean homeShortCutGvBean =
                            ((HomeShortCutGridAdapter)gridViewItem.getAdapter()).getGridListData().get(position);

                    int index = MyConfig.getIntance().getCPIndex(homeShortCutGvBean.name);

                    if (index >= 0) {

                        Class<?> cls = MyConfig.CommunityReommmendClass[index];

                        if (cls != null) {
                            ((BaseActivity) getActivity())
                                    .startNewActivity(new Intent(getActivity(), cls)
                                            .putExtra("id", homeShortCutGvBean.id)
                                            .putExtra("titleid",
                                                    MyConfig.CommunityReommendTitleID[index]));
                        }

                    }

                }
            });


        }

    }

    /**
     * Opens ManEWebActivity for a banner link, passing the URL type, the URL and a fixed page
     * title in one Bundle; the host must be a BaseTitleBarActivity for the cast.
     */
    private void goToBannerDetailWebPage(String bannerUrl) {

        Log.i("ww", "bannerUrl:" + bannerUrl);
        Intent i = new Intent(getActivity(), ManEWebActivity.class);
        Bundle b = new Bundle();
        b.putString("key_url_type", "type_url");
        b.putString("key_url", bannerUrl);
        b.putString("web_title", "广告位详情");
        i.putExtras(b);
        ((BaseTitleBarActivity) getActivity()).startNewActivity(i);

    }

    // the location code

    private void initUpdateReceiver() {

        // Keeps one receiver instance, so MyReceiver and onDestroy unregister the same object that
        // was registered.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torverix.community.update.data");
        // Registered on the activity's context, not the fragment's; only broadcasts with exactly
        // this action string reach it.
        getActivity().registerReceiver(myReceiver, filter);

    }

    /**
     * Starts LocationService and listens for the update broadcast; on the normal path the receiver
     * itself stops the service after the first update.
     */
    public void location() {

        Intent intent = new Intent(getActivity(), LocationService.class);
        getActivity().startService(intent);

        initUpdateReceiver();

    }

    /**
     * One-shot listener: the first update broadcast triggers the community lookup, then removes
     * the receiver and stops LocationService, so later broadcasts are not handled.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The position comes from the shared AppDataManager.myLocation, not from the intent's
            // extras.
            Log.e("LewisTest", "小区定位请求经纬度" + AppDataManager.myLocation.toString());
            requestComLocation(AppDataManager.myLocation);

            // Clearing myReceiver afterwards tells onDestroy that cleanup already happened, so it
            // does not unregister or stop the service a second time.
            if (myReceiver != null) {
                // context is the activity it was registered on; getActivity() is null once the tab was replaced.
                context.unregisterReceiver(myReceiver);
                context.stopService(new Intent(context, LocationService.class));
                myReceiver = null;

            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SearchCityCommunityActivity.REQUEST_SEARCH_CITY) {

        }

    }

    /**
     * Receives every HTTP reply, keyed by msg.what, with the raw JSON body as a String in msg.obj,
     * on the looper of the thread that created the fragment. Each case treats a Result of "0" as
     * success and otherwise toasts the server Message. A null parse result is ignored without any
     * message.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                // slide banner list
                case MyConfig.CODE_HOME_BANNER_SLIDE: {

                    cancelPb();
                    BaseImageSlideBean baseBean = GsonJsonParser.parseStringToObject(
                            (String) msg.obj, BaseImageSlideBean.class);
                    if (baseBean != null) {
                        if (baseBean.Result.equals("0")) {

                            List<ImageSlideBean> imageSlideBeans = baseBean.data;
                            // Cleared before the null check, so a success with no data leaves the
                            // slideshow empty.
                            list_img.clear();

                            if (imageSlideBeans != null) {
                                list_img.addAll(imageSlideBeans);
                            }

                            homeSlide.setImgUrl(list_img);

                        } else {
                            Util.getInstance().showToast(baseBean.Message + "");
                        }
                    }

                }
                break;

                // recommend list
                case MyConfig.CODE_HOME_FORRECOMMEND: {

                    cancelPb();
                    BaseForRecommendBean baseBean = GsonJsonParser.parseStringToObject(
                            (String) msg.obj, BaseForRecommendBean.class);
                    if (baseBean != null) {
                        if (baseBean.Result.equals("0")) {
                            // Only a non-null data list replaces the rows; a success without data
                            // keeps the previous rows and adapter.
                            if (baseBean.data != null) {
                                List<ForRecommendBean> forRecommendBeans = baseBean.data;
                                mForRecommendListDatas.clear();
                                mForRecommendListDatas.addAll(forRecommendBeans);
                                initRecommendAdapter();
                            }
                        } else {
                            Util.getInstance().showToast(baseBean.Message + "");
                        }
                    }

                }
                break;

                // middle banners
                case MyConfig.CODE_HOME_BANNER_MIDDLE: {

                    cancelPb();
                    BaseImageSlideBean baseBean = GsonJsonParser.parseStringToObject(
                            (String) msg.obj, BaseImageSlideBean.class);
                    if (baseBean != null) {
                        if (baseBean.Result.equals("0")) {

                            List<ImageSlideBean> middleBanners = baseBean.data;
                            mMiddleBannerListDatas.clear();
                            if (middleBanners != null) {
                                mMiddleBannerListDatas.addAll(middleBanners);
                            }
                            // Rebinds the middle block after every successful reply, reading the
                            // list just refilled here.
                            setMiddleBannersData();

                        } else {
                            Util.getInstance().showToast(baseBean.Message + "");
                        }
                    }

                }
                break;

                // community location
                case MyConfig.CODE_HOME_LOCATION: {

                    cancelPb();
                    BaseComLocationResBean baseBean = GsonJsonParser.parseStringToObject(
                            (String) msg.obj, BaseComLocationResBean.class);
                    if (baseBean != null) {
                        if (baseBean.Result.equals("0")) {

                            if (null != baseBean.data) {
                                // Stored in the shared static AppDataManager field, where
                                // updateTitle reads it; a non-"0" Result keeps the previous value
                                // and shows no toast.
                                AppDataManager.currentComLocationResBean = baseBean.data;
                                Log.e("LewisTest", AppDataManager.currentComLocationResBean.toString());
                            }

                        }

                    }

                }
                break;

                // bottom advertising
                case MyConfig.CODE_HOME_BANNER_MIDDLE_BOTTOM: {

                    // Unlike the other cases this does not call cancelPb, matching
                    // setBottomBanners, which never calls showPb.
                    BaseImageSlideBean baseBean = GsonJsonParser.parseStringToObject(
                            (String) msg.obj, BaseImageSlideBean.class);
                    if (baseBean != null) {
                        if (baseBean.Result.equals("0")) {

                            List<ImageSlideBean> bottomBanners = baseBean.data;
                            mBottomBannerListDatas.clear();
                            if (bottomBanners != null) {
                                mBottomBannerListDatas.addAll(bottomBanners);
                            }
                            setBottomBannerData();

                        } else {
                            Util.getInstance().showToast(baseBean.Message + "");
                        }
                    }

                }
                break;

                // Any other what value only hides the progress bar.
                default:

                    cancelPb();

                    break;

            }

        }

        ;
    };

    /**
     * Sets the title to the current community's classname when a location result with a type
     * exists and the fragment has not been paused since initViews.
     */
    private void updateTitle() {

        if (!isOnPause && AppDataManager.currentComLocationResBean != null
                && AppDataManager.currentComLocationResBean.type != null) {

            CommunityTypeBean communityTypeBean = AppDataManager
                    .currentComLocationResBean.type;
            if (communityTypeBean != null) {
                ((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(communityTypeBean.classname);
            } else {
                ((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(R.string.tab_home);
            }
        }

    }

    /**
     * Page start here and page end in onPause are reported to the analytics library under the same
     * name, so the two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        isOnPause = true;

        MobclickAgent.onPageEnd("HomeFragment");
    }

    /**
     * Covers the case where no location broadcast ever arrived: the receiver is unregistered and
     * LocationService stopped here instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            getActivity().stopService(new Intent(getActivity(), LocationService.class));
            myReceiver = null;
        }
    }

}
