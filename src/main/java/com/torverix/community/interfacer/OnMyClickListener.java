package com.torverix.community.interfacer;

/**
 * 类说明：接口
 * 
 */
public interface OnMyClickListener {
	// 控件点击事件
	public void clickok();
}
