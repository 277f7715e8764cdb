/*
 * Loads the signed-in user's transaction records from the server and lists them through a
 * CommonAdapter. initViews sets the title, binds the adapter to mDatas and then posts the request.
 * The handler refills the list when the reply succeeds. Adapter and handler share mDatas, so the
 * list is cleared and refilled in place rather than replaced.
 */
package com.torverix.community.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapterhelper.CommonAdapter;
import com.torverix.community.adapterhelper.ViewHolder;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.BaseTradeItemBean;
import com.torverix.community.bean.other.TradeItem;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.ListHeight;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TradeDetailFragment extends BaseFragment {

    @ViewInject(R.id.tradeDetailList)
    ListHeight tradeDetailList;

    private CommonAdapter<TradeItem> mAdapter;
    /**
     * The adapter is given this list object, and it is only ever cleared and refilled in place,
     * never reassigned.
     */
    private List<TradeItem> mDatas = new ArrayList<TradeItem>();

    public static TradeDetailFragment newInstance(Bundle bundle) {
        TradeDetailFragment fragment = new TradeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_detail_list, null);
        // ViewUtils.inject binds tradeDetailList and the @OnItemClick method, so it must run
        // before tradeDetailList is used.
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Gets the transaction reply from MyHttpPost, with the request code in msg.what and the body
     * string in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyConfig.CODE_TRADE_DETAILS:
                    // The progress indicator is hidden before parsing, so it goes away even when
                    // the reply cannot be parsed.
                    cancelPb();
                    BaseTradeItemBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, BaseTradeItemBean.class);
                    if (baseBean != null) {
                        // "0" means success; the server Message is shown either way, and null data
                        // keeps the old rows and shows a no-data notice.
                        if (baseBean.Result.equals("0")) {
                            Util.getInstance().showToast("" + baseBean.Message);
                            if (baseBean.data != null) {
                                mDatas.clear();
                                mDatas.addAll(baseBean.data);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Util.getInstance().showToast("暂无数据显示...");
                            }
                        } else {
                            Util.getInstance().showToast("" + baseBean.Message);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        // initAdapter must run before requestList, since the reply calls
        // mAdapter.notifyDataSetChanged.
        setAppTitle();
        initAdapter();
        requestList();
    }

    private void setAppTitle() {
        ((BaseTitleBarActivity) getActivity()).getTitleBar().showBackIcon(true);
        ((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(R.string.transaction_detail);
    }

    private void requestList() {
        showPb();
        // Needs a stored user, because the request sends the user id along with COMMON_REQUEST;
        // the reply returns under CODE_TRADE_DETAILS.
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.COMMON_REQUEST, AppDataManager.getInstance().getUserInfo().id);
        MyHttpPost.getHttp(getActivity(), handler, "http://community.example/index.php/app/index/transactionDetails", params, MyConfig.CODE_TRADE_DETAILS);
    }

    private void initAdapter() {
        tradeDetailList.setAdapter(mAdapter = new CommonAdapter<TradeItem>(getActivity().getApplicationContext(), mDatas, R.layout.item_trade_detail_list) {

            @Override
            public void convert(ViewHolder helper, TradeItem item) {
                // Each row shows the name, time, payer and amount of one TradeItem.
                helper.setText(R.id.tradeNameTv, item.name);
                helper.setText(R.id.tradeTimeTv, item.time);
                helper.setText(R.id.payerNameTv, item.username);
                helper.setText(R.id.moneyAmountTv, item.price);
            }
        });
    }

    @OnItemClick(R.id.tradeDetailList)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("TradeDetailFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TradeDetailFragment"); //统计页面
    }
}
