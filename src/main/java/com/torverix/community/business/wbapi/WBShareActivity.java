package com.torverix.community.business.wbapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享回调中介
 * 
 */
public class WBShareActivity extends WBShareCallBackActivity {
	
}
