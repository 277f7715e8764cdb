/*
 * Lets the user edit their nickname. The field is prefilled from the cached UserBean, the title
 * bar save button posts the new name, and a Handler receives the reply under
 * CODE_CHANGE_NICK_NAME. On Result "0" it returns the name through setResult under EDIT_NICK_KEY,
 * updates the cached and stored user, and closes. Any other Result only shows the server message.
 * requestChangeNickName stores nickName before sending because the handler reads that field.
 */
package com.torverix.community.business.appsettings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.UserBean;
import com.torverix.community.bean.other.UsualBaseBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;

public class NickNameEditActivity extends BaseTitleBarActivity {

	private static final String TAG = NickNameEditActivity.class.getName();
	
	public static int REQUEST_CODE_EDIT_NICK = 6127;
	
	public static String EDIT_NICK_KEY = "nick_name";
	
	@ViewInject(R.id.nickNameEdt)
	EditText nickNameEdt;

	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_nick_name_edit);
		// Injection runs after setContentView so the @ViewInject field can be found in the layout,
		// and it must come before setWidgetData writes to that field.
		ViewUtils.inject(this); 
		setAppTitle();
		setWidgetData();
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.nick_name);
		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		menuAsAction.setMenuText(getString(R.string.save_btn));
		menuAsAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickNameString = nickNameEdt.getText().toString();
				// Empty text is refused locally with a toast and no request is sent.
				// Whitespace-only text is not empty here, so it is sent.
				if (TextUtils.isEmpty(nickNameString)) {
					Util.getInstance().showToast("昵称不能为空");
				} else {
					requestChangeNickName(nickNameString);
				}
			}
		});
		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		getTitleBar().setMenus(menuArrayList);

	}
	
	private void setWidgetData() {
		UserBean userBean = AppDataManager.getInstance().getUserInfo();
		// With no cached user, the field stays blank.
		if(userBean!=null) {
			nickNameEdt.setText(userBean.username);
			// Places the cursor after the prefilled text: for "abc" the selection index is 3.
			nickNameEdt.setSelection(nickNameEdt.getText().toString().length());
		}
	}

	/**
	 * Created while the activity is built, so the Handler uses that thread's looper and replies
	 * run where toasts and finishing the activity are allowed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConfig.CODE_CHANGE_NICK_NAME:
				UsualBaseBean baseBean = GsonJsonParser.parseStringToObject(
						(String) msg.obj, UsualBaseBean.class);
				// Only Result "0" counts as success. Any other value shows the message and leaves
				// the screen open for another try.
				if (baseBean.Result.equals("0")) {
					// Appending "" turns a null Message into the text "null" instead of passing
					// null to the toast.
					Util.getInstance().showToast(baseBean.Message + "");
					Intent intent = new Intent();
					intent.putExtra(NickNameEditActivity.EDIT_NICK_KEY, nickName);
					// The caller receives RESULT_OK together with the sent name under
					// EDIT_NICK_KEY.
					setResult(RESULT_OK, intent);
					UserBean userBean = AppDataManager.getInstance()
							.getUserInfo();
					// The name sent, not the field at reply time, so edits made while waiting are
					// not taken as saved.
					userBean.username = nickName;
					// Updates the in-memory copy first and then the stored copy, so both hold the
					// new name before the screen closes.
					AppDataManager.getInstance().setUserInfo(userBean);
					AppDataManager.getInstance().saveUserToPref(userBean);
					finishSelf();
				} else {
					Util.getInstance().showToast(baseBean.Message + "");
				}
				break;
			}
		};
	};
	
	/**
	 * 发送修改昵称请求
	 * 
	 * @param nickName
	 *            新昵称
	 */
	private void requestChangeNickName(String nickName) {
		UserBean userBean = AppDataManager.getInstance().getUserInfo();
		// Kept in a field because the handler needs the sent name when the reply arrives later.
		this.nickName = nickName;
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.CHANGE_NICK_NAME,
				userBean.id, nickName);
		// The handler case above expects this code as msg.what and parses the reply text from
		// msg.obj.
		MyHttpPost.getHttp(this, handler,
				"http://app.example/index.php/app/index/changeuser", params,
				MyConfig.CODE_CHANGE_NICK_NAME);
	}
}
