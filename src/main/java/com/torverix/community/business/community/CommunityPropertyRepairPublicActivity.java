/*
 * Collects a property repair report (community, contact name, phone, description and photos) and
 * posts it to one of two endpoints, chosen by the title resource id passed in the launching
 * intent. Each photo delivered through the base class's getImageUri callback is shown in the grid
 * and uploaded at once. The handler appends each returned URL to picurl, which submit sends later.
 * Replies to all three requests arrive on the same handler, keyed by request code, and a
 * successful repair reply closes the screen.
 */
package com.torverix.community.business.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.torverix.community.R;
import com.torverix.community.adapter.AddPrictureAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.bean.community.BasePayBean;
import com.torverix.community.bean.community.PrictureBean;
import com.torverix.community.bean.community.StateBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.MyLog;
import com.torverix.community.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommunityPropertyRepairPublicActivity extends BaseActivity {

    @ViewInject(R.id.ll_head)
    RelativeLayout ll_head;
    @ViewInject(R.id.publicrepair_gv)
    GridView publicrepair_gv;
    @ViewInject(R.id.publicrepair_phone)
    EditText publicrepair_phone;
    @ViewInject(R.id.publicrepair_name)
    EditText publicrepair_name;
    @ViewInject(R.id.publicrepair_communitychoose)
    TextView publicrepair_communitychoose;
    @ViewInject(R.id.publicrepair_introduce)
    EditText publicrepair_introduce;

    private AddPrictureAdapter mPrictureAdapter;
    /**
     * Grid contents: picked photos in pick order, followed by the shared add-button bean while
     * fewer than five photos are present.
     */
    private List<PrictureBean> list_pricture;
    private int mPrictureViewSize;
    /**
     * Single placeholder entry reused as the add button; it is removed and re-appended by identity
     * so it always stays in the last cell.
     */
    PrictureBean mProctureBean;

    /**
     * Comma-joined URLs from successful image uploads in reply order, e.g. "" then "u1" then
     * "u1,u2"; a failed upload leaves it unchanged.
     */
    private String picurl = "";
    /**
     * Title string resource id from the intent; submit also compares it to choose the endpoint.
     */
    private int titleid = 0;
    /**
     * Community id sent with the report; it starts from the current community and is replaced by
     * the picker's result.
     */
    private String residentialid = "";

    /**
     * Receives every HTTP reply for this screen, with msg.what matching the code passed to
     * MyHttpPost.getHttp and msg.obj holding the response body as a string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cancelPb();
            switch (msg.what) {
                case MyConfig.CODE_IMAGE:

                    BasePayBean bean_image = GsonJsonParser.parseStringToObject((String) msg.obj, BasePayBean.class);
                    if (bean_image != null) {
                        // Only a Result of "0" counts as success; the separator is added only when
                        // a URL is already present, so the list never starts with a comma.
                        if (bean_image.Result.equals("0")) {

                            if (picurl.length() > 0) {
                                picurl += ",";
                            }
                            picurl += bean_image.data;
                        }
                    }

                    break;
                case MyConfig.CODE_PROPERTYREPAIR_PUBLIC:
                // Both repair endpoints share one reply format and handling.
                case MyConfig.CODE_PROPERTYREPAIR_PERSONAL:
                    StateBean bean_state = GsonJsonParser.parseStringToObject((String) msg.obj, StateBean.class);
                    if (bean_state != null) {
                        // The server message is shown whether or not the report was accepted; the
                        // screen closes only on Result "0".
                        Util.getInstance().showToast(bean_state.Message + "");
                        if (bean_state.Result.equals("0")) {
                            finishSelf();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_property_repair_public);

        ViewUtils.inject(this);

        initViews();
    }

    private void initViews() {
        setHead(ll_head);
        setLeft(true);

        titleid = getIntent().getIntExtra("titleid", 0);

        setTitle(titleid);


        // Splits the screen width, less 40dp of padding converted to pixels, into five cells; e.g.
        // a 1080px screen where 40dp is 120px gives (1080 - 120) / 5 = 192px per cell.
        mPrictureViewSize = (Util.getInstance().getScreenWidth(this) - Util.getInstance().dip2px(this, 40)) / 5;
        MyLog.e("图片大小", mPrictureViewSize + "");

        // The grid starts with only the add button.
        mProctureBean = new PrictureBean();
        mProctureBean.isAddButton = true;

        list_pricture = new ArrayList<>();
        list_pricture.add(mProctureBean);
        mPrictureAdapter = new AddPrictureAdapter(this, list_pricture);
        mPrictureAdapter.setViewWidth(mPrictureViewSize);
        publicrepair_gv.setAdapter(mPrictureAdapter);


        // Prefills the community from the one currently selected in AppDataManager.
        publicrepair_communitychoose.setText(AppDataManager.getInstance().currentComLocationResBean.type.classname);
        residentialid = AppDataManager.getInstance().currentComLocationResBean.type.id;
    }

    /**
     * 图片回调
     *
     * @param startUri
     * @param endUri
     */
    @Override
    protected void getImageUri(String startUri, String endUri) {
        super.getImageUri(startUri, endUri);
        // The add button is dropped before appending so the new photo lands ahead of it.
        list_pricture.remove(mProctureBean);
        PrictureBean imageBean = new PrictureBean();
        imageBean.isAddButton = false;
        imageBean.picpath = endUri;
        list_pricture.add(imageBean);
        // The add button is re-appended unless this photo was the fifth: four photos plus the new
        // one reach size 5, so no button is shown and no further picks can start from the grid.
        if (list_pricture.size() != 5)
            list_pricture.add(mProctureBean);
        mPrictureAdapter.notifyDataSetChanged();

        // The upload starts immediately; the URL reaches picurl only when the CODE_IMAGE reply
        // arrives in the handler.
        uploadImage(endUri);
    }

    /**
     * 照片上传
     *
     * @param newuri
     */
    private void uploadImage(String newuri) {

        RequestParams params = MyHttpParams.setParams(new File(newuri));
        MyHttpPost.getHttp(this, handler, "http://community-app.example/index.php/app/Common/uploadJson", params, MyConfig.CODE_IMAGE);

    }

    @OnItemLongClick(R.id.publicrepair_gv)
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returning false leaves the long press unconsumed.
        return false;
    }

    @OnItemClick(R.id.publicrepair_gv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //当list_pricture的size为4的时候，数据为3个图片和一个图片按钮，position为3
        if (list_pricture.get(position).isAddButton) {
            photoChoose(false);
        }
    }

    @OnClick({R.id.publicrepair_submit, R.id.publicrepair_communitychoose})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publicrepair_communitychoose:
                Intent intent = new Intent(this, ChangeCommunityActivity.class);
                intent.putExtra("type", "unchange");
                // The picker's answer is handled in onActivityResult under the same request code.
                startActivityForResult(intent, ChangeCommunityActivity.REQUEST_CHANGE_COMMUNITY);
                break;
            case R.id.publicrepair_submit:
                submit();
                break;
        }
    }

    /**
     * 上传保修
     */
    private void submit() {
        // Validation stops at the first failing check with its own toast, in order: community,
        // name, phone format via checkTelPhone, and description.
        if (residentialid.length() == 0) {
            Util.getInstance().showToast("请选择小区");
            return;
        }

        String name = publicrepair_name.getText().toString().trim();
        String phone = publicrepair_phone.getText().toString().trim();
        String introduce = publicrepair_introduce.getText().toString().trim();
        if (name.length() == 0) {
            Util.getInstance().showToast("请填写联系人姓名");
            return;
        } else if (!Util.getInstance().checkTelPhone(phone)) {
            Util.getInstance().showToast("请填写正确的联系电话");
            return;
        } else if (introduce.length() == 0) {
            Util.getInstance().showToast("请填写保修说明");
            return;
        }

        // picurl is sent as it stands at submit time, so it lists only uploads whose replies have
        // already arrived.
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_PROPERTYREPAIR,
                residentialid, name, phone, introduce, picurl);
        // The title id picks both endpoint and reply code; any other id, such as the default 0,
        // sends nothing.
        if (titleid == R.string.community_propertyhall_repair_public)
            MyHttpPost.getHttp(this, handler, "https://community-app.example/index.php/app/index/PublicRepairSingleUpload", params, MyConfig.CODE_PROPERTYREPAIR_PUBLIC);
        else if (titleid == R.string.community_propertyhall_repair_personal)
            MyHttpPost.getHttp(this, handler, "https://community-app.example/index.php/app/index/individualRepair", params, MyConfig.CODE_PROPERTYREPAIR_PERSONAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data replaces the shown community name and the id that submit
        // sends.
        if (requestCode == ChangeCommunityActivity.REQUEST_CHANGE_COMMUNITY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                publicrepair_communitychoose.setText(data.getStringExtra("name"));
                residentialid = data.getStringExtra("id");
            }
        }
    }
}
