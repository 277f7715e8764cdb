/*
 * MyHttpPost's error path: a request to an action that fails, and another to an address answering
 * with something other than JSON, each show a toast and post message 404 to the caller's handler.
 * The handler runs on the main looper and records every message code it receives.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.http.RequestParams;
import com.torverix.community.http.MyHttpPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A failed or non-JSON answer takes MyHttpPost's error path: a toast and message 404. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpPostTest extends AppTest {

	final List<Integer> codes = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only the codes are kept, so a test can also count how many messages came.
			codes.add(msg.what);
		}
	};

	@Test
	public void failedAnswerGivesToastAnd404() {
		MyHttpPost.getHttp(RuntimeEnvironment.getApplication(), handler,
				"http://community.example/index.php/app/index/noSuchAction", new RequestParams(), 113);
		waitFor(() -> codes.contains(404));
		assertEquals("服务器获取错误，请稍后重试~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nonJsonAnswerGivesToastAnd404() {
		MyHttpPost.getHttp(RuntimeEnvironment.getApplication(), handler,
				"http://api.example/index.php/app/index/about", 113);
		waitFor(() -> codes.contains(404));
		assertEquals("服务器错误,请稍后再试!", ShadowToast.getTextOfLatestToast());
		// Exactly one message: the non-JSON answer gives only the error, with no other code before
		// or after it.
		assertEquals(1, codes.size());
	}
}
