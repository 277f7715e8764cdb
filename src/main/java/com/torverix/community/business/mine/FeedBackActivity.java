/*
 * Lets the signed-in user send free-text feedback and handles the server's reply on the main
 * thread. A click on the send button checks the text and calls feedbackRequest, which shows the
 * progress indicator and posts the user id and content through MyHttpPost. MyHttpPost then
 * delivers the raw reply to the handler under MyConfig.CODE_FEEDBACK. The handler dismisses the
 * progress indicator, shows the server message, and closes the screen only when the request
 * succeeded.
 */
package com.torverix.community.business.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

/**
 *	反馈
 */
public class FeedBackActivity extends BaseTitleBarActivity{
	
	@ViewInject(R.id.feedBackEdt)
	EditText 	feedBackEdt;
	@ViewInject(R.id.feedbackBtn) 
	TextView 	feedbackBtn;
	/**
	 * Receives the reply with msg.obj holding the raw response string; only the CODE_FEEDBACK code
	 * is acted on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConfig.CODE_FEEDBACK:
				cancelPb();
				UsualBaseBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, UsualBaseBean.class);
				
				// Result "0" means success, and only then does the screen close. A failure shows
				// the message but keeps the typed text for another try. If parsing yields null,
				// only the progress indicator is dismissed.
				if (null!= baseBean && baseBean.Result.equals("0")) {
					Util.getInstance().showToast(baseBean.Message+"");
					finishSelf();
				} else if (null != baseBean) {
					Util.getInstance().showToast(baseBean.Message+"");
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Fills the @ViewInject fields and binds @OnClick; it must come after setContentView so
		// the ids resolve against the inflated layout.
		ViewUtils.inject(this);
		
		
		initPb("");
		setAppTitle();
	}
	
	/**
	 * 设置顶部标题
	 */
	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.feedback);
	}

	@OnClick(R.id.feedbackBtn)
	public void onMyClick(View view) {
		switch (view.getId()) {
		case R.id.feedbackBtn:
			UserBean userBean = AppDataManager.getInstance().getUserInfo();
			String contentString = feedBackEdt.getText().toString().trim();
			// The text is trimmed first, so whitespace-only input counts as empty. It shows a
			// centered long toast, refocuses the box and sends nothing.
			if(TextUtils.isEmpty(contentString)) {
				Toast toast = Toast.makeText(this, R.string.feedback_content_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				feedBackEdt.requestFocus();
				return;
			}
			feedbackRequest(userBean.id,contentString);
			break;

		}
	}
	
	/**
	 * 反馈
	 */
	private void feedbackRequest(String uid, String contentString) {
		showPb();
		// Parameters are built with the FEEDBACK type followed by uid and content in that order.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.FEEDBACK,uid,contentString);
		// CODE_FEEDBACK is what routes the reply to the matching case in the handler.
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/feedback", params, MyConfig.CODE_FEEDBACK);
	}

}
