/*
 * Shows the current community's property services as a list of rows that dial each entry's contact
 * number when tapped, above a banner slideshow. onCreate shows a progress indicator and sends two
 * requests with the same community-id params. Both replies come back on the handler, keyed by
 * request code. Each reply hides the progress indicator, so it closes after whichever reply
 * arrives first.
 */
package com.torverix.community.business.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.bean.community.BaseProertServiceBean;
import com.torverix.community.bean.other.BaseImageSlideBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

public class CommunityPropertyServicesActivity extends BaseActivity {

    @ViewInject(R.id.ll_head)
    RelativeLayout ll_head;
    @ViewInject(R.id.community_slide)
    SlideShowView community_slide;
    @ViewInject(R.id.item_ll)
    LinearLayout item_ll;

    LayoutInflater inflater;

    /**
     * Banner items, refilled from each successful banner reply and handed to the slideshow.
     */
    private List<ImageSlideBean> list_img = new ArrayList<>();

    /**
     * Handles both replies from request, with msg.obj holding the response body as a string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cancelPb();
            switch (msg.what) {
                case MyConfig.CODE_PROPERTYSERVICE:
                    BaseProertServiceBean bean = GsonJsonParser.parseStringToObject((String) msg.obj, BaseProertServiceBean.class);
                    if (bean != null) {
                        if (bean.Result.equals("0")) {
                            // Earlier rows are cleared so a repeated reply replaces the list
                            // rather than appending to it.
                            item_ll.removeAllViews();
                            for (int i = 0; i < bean.data.size(); i++) {
                                // inflater is set in initViews, which runs before request, so it
                                // exists when replies arrive.
                                View view = inflater.inflate(R.layout.item_cp_proertyservice, null);
                                TextView tv_item = (TextView) view.findViewById(R.id.property_services_item);
                                // Each row's TextView takes its list index as its view id, 0 for
                                // the first entry.
                                tv_item.setId(i);
                                tv_item.setText(bean.data.get(i).title);
                                // The contact number travels in the view tag so the one listener
                                // body can read it from the tapped view.
                                tv_item.setTag(bean.data.get(i).contactnumber);
                                item_ll.addView(view);
                                tv_item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Entries with an empty number are shown but do nothing
                                        // when tapped.
                                        if (v.getTag().toString().length() > 0)
                                            Util.getInstance().callPhone(CommunityPropertyServicesActivity.this, v.getTag().toString());
                                    }
                                });
                            }
                        }
                    }
                    break;
                case MyConfig.CODE_SERVICE_SLIDE:
                    BaseImageSlideBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, BaseImageSlideBean.class);
                    // A reply that could not be parsed leaves the current banner unchanged.
                    if (baseBean == null) {
                        break;
                    }

                    if (baseBean.Result.equals("0")) {
                        // The banner items are replaced, not appended to.
                        list_img.clear();
                        list_img.addAll(baseBean.data);
                        community_slide.setImgUrl(list_img);
                    } else {
                        Util.getInstance().showToast(baseBean.Message + "");
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_property_services);

        ViewUtils.inject(this);

        initViews();

        // The indicator is shown once for both requests; cancelPb in the handler hides it on the
        // first reply.
        showPb();
        request();
    }

    private void request() {

        // Both endpoints receive the same params, built from the current community id.
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_PROPERTYSERVICE,
                AppDataManager.getInstance().currentComLocationResBean.type.id);

        MyHttpPost.getHttp(this, handler, "http://community-app.example/index.php/app/index/PropertyServices", params, MyConfig.CODE_PROPERTYSERVICE);
        MyHttpPost.getHttp(this, handler, "http://community-app.example/index.php/app/index/PropertyServicesBanner", params, MyConfig.CODE_SERVICE_SLIDE);

    }

    /**
     * Runs before showPb and request in onCreate, so the progress setup and the inflater are in
     * place before any reply is handled.
     */
    private void initViews() {
        initPb("");
        setHead(ll_head);
        setLeft(true);

        setTitle(R.string.community_propertyhall_services);

        inflater = LayoutInflater.from(this);
        list_img = new ArrayList<>();

    }

}
