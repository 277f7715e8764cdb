/*
 * Lets the user pick a community from those the server lists for the stored location, or hand off
 * to a city search. In "change" mode the pick is stored as the app's current community and the
 * caller gets RESULT_OK. In any other mode the pick's id and name are returned in the result
 * intent. A successful search result is passed straight back to the caller.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapterhelper.CommonAdapter;
import com.torverix.community.adapterhelper.ViewHolder;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.MyLocation;
import com.torverix.community.bean.home.BaseCommunityBean;
import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.home.CommunityTypeBean;
import com.torverix.community.business.other.SearchCityCommunityActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.ListHeight;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;
import java.util.List;

/**
 *@description 切换小区
 */
public class ChangeCommunityActivity extends BaseTitleBarActivity {

    /**
     * The request code the caller uses when starting this screen to switch community.
     */
    public static int REQUEST_CHANGE_COMMUNITY = 16218;

    @ViewInject(R.id.communityList)
    ListHeight communityList;

    /**
     * Replaced, not refilled, by each successful reply; onItemClick reads it by position.
     */
    private List<CommunityTypeBean> communityTypeBeans = new ArrayList<CommunityTypeBean>();
    private CommonAdapter<CommunityTypeBean> mAdapter;
    /**
     * Overwritten from the intent's "type" extra, when it has one, in setAppTitle; any value other
     * than "change" means picking a community for a repair.
     */
    String type = "change";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);
        ViewUtils.inject(this);
        initPb("");
        setAppTitle();
        // Without a stored location no request is sent and the list stays empty until the user
        // searches.
        if (AppDataManager.getInstance().myLocation != null)
            changeCommunityRequest(AppDataManager.getInstance().myLocation);
    }

    private void setAppTitle() {
        getTitleBar().showBackIcon(true);
        getTitleBar().setTitle(R.string.change_community);
        FMenu menuAsAction = new FMenu();
        menuAsAction.setShowAsAction(true);
        menuAsAction.setMenuIcon(getResources().getDrawable(R.drawable.search_icon));
        menuAsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangeCommunityActivity.this, SearchCityCommunityActivity.class);
                startActivityForResult(intent, SearchCityCommunityActivity.REQUEST_SEARCH_CITY);
            }
        });

        ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
        menuArrayList.add(menuAsAction);
        getTitleBar().setMenus(menuArrayList);
        // With no "type" extra the default "change" stays.
        if (getIntent().getStringExtra("type") != null)
            type = getIntent().getStringExtra("type");
    }


    private void initAdapter() {
        // A new adapter is built over the newly assigned list, because the handler swaps the list
        // reference instead of filling the old one.
        communityList.setAdapter(mAdapter = new CommonAdapter<CommunityTypeBean>(ChangeCommunityActivity.this, communityTypeBeans, R.layout.item_community) {
            @Override
            public void convert(ViewHolder helper, CommunityTypeBean item) {
                helper.setText(R.id.communityName,item.classname);
            }
        });
    }

    /**
     * 切换小区
     */
    private void changeCommunityRequest(MyLocation myLocation) {
        showPb();
        // Sends longitude first, then latitude, both as decimal strings.
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.COMMUNITY_LOCATION,
                String.valueOf(myLocation.longitude), String.valueOf(myLocation.latitude));

        MyHttpPost.getHttp(ChangeCommunityActivity.this, handler,
                "http://community.example/index.php/app/index/Cellswitch", params, MyConfig.CODE_CHANGE_COMMUNITY);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyConfig.CODE_CHANGE_COMMUNITY:
                    // The progress bar is dismissed before parsing, so it also closes when parsing
                    // yields null.
                    cancelPb();
                    BaseCommunityBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, BaseCommunityBean.class);
                    if (baseBean == null)
                        break;
                    if (baseBean.Result.equals("0")) {
                        if (baseBean.data != null) {
                            communityTypeBeans = baseBean.data;
                            initAdapter();
                        }
                    } else {
                        Util.getInstance().showToast(baseBean.Message + "");
                    }
                    break;
            }

        }
    };

    @OnItemClick(R.id.communityList)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommunityTypeBean communityTypeBean = communityTypeBeans.get(position);
        if (communityTypeBean != null) {
            // Change mode writes the pick into the shared app data, creating the holder if needed,
            // and raises MyConfig.IS_SWITCH. The caller then reads the new community from there,
            // not from the result intent.
            if (type.equals("change")) {
                if (AppDataManager.getInstance().currentComLocationResBean == null)
                    AppDataManager.getInstance().currentComLocationResBean = new ComLocationResBean();
                AppDataManager.getInstance().currentComLocationResBean.type = communityTypeBean;
                MyConfig.IS_SWITCH = true;
                setResult(RESULT_OK);
            } else {
                // The intent is used only to carry the result; it is never started, and the caller
                // receives the id and name extras.
                Intent intent = new Intent(this, CommunityPropertyRepairPublicActivity.class);
                intent.putExtra("id", communityTypeBean.id);
                intent.putExtra("name", communityTypeBean.classname);
                setResult(RESULT_OK, intent);
            }
            finishSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen is taken to have already applied its choice, so this screen just
        // reports success and closes.
        if (requestCode == SearchCityCommunityActivity.REQUEST_SEARCH_CITY && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finishSelf();
        }
    }
}
