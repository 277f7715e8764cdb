package com.torverix.community.business.community;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.adapterhelper.CommonAdapter;
import com.torverix.community.adapterhelper.ViewHolder;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.database.ChannelItem;

import java.util.List;

/**
 * 商圈标签管理：勾选的标签显示在周边商户的头部。
 * It speaks only through the ChannelItem table: a checked tag is saved with selected = 1 (shown),
 * an unchecked one with selected = 0 (hidden), at once. The caller re-reads the table when this
 * screen returns.
 */
public class CPBusinessTagAddActivity extends BaseTitleBarActivity {

	@ViewInject(R.id.business_tag_lv)
	ListView business_tag_lv;

	/** 全部标签，按 orderid 排序 */
	private List<ChannelItem> list_tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_tag_add);
		ViewUtils.inject(this);
		setAppTitle();
		initViews();
		// Every way back (title bar or Back key) returns OK; changes are already saved.
		setResult(RESULT_OK);
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.business_tag_add_title);
	}

	private void initViews() {
		// All rows, with no where clause, ordered by orderid. The adapter uses this list instance
		// directly.
		list_tags = ChannelItem.find(ChannelItem.class, null, null, null, "orderid", null);
		business_tag_lv.setAdapter(new CommonAdapter<ChannelItem>(this, list_tags,
				R.layout.item_business_tag) {

			@Override
			public void convert(ViewHolder helper, final ChannelItem item) {
				CheckBox checkBox = helper.getView(R.id.item_business_tag_cb);
				// The recycled row's listener is removed first, so setting the state saves
				// nothing.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setText(item.name);
				// selected may be null, and null counts as hidden. The null check keeps the
				// unboxing from throwing.
				checkBox.setChecked(item.selected != null && item.selected == 1);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The row object is updated too, so when a recycled row binds it again it
						// shows the new state.
						item.selected = isChecked ? 1 : 0;
						// Written at once, one row per toggle; nothing is saved when the screen
						// closes.
						item.save();
					}
				});
			}
		});
	}
}
