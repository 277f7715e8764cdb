package com.torverix.community.interfacer;

/**
 * 类说明：带位置监听
 */
public interface OnMyClickIndexListener {
	// 控件点击事件
	public void clickIndex(int indexF, int indexS);
}
