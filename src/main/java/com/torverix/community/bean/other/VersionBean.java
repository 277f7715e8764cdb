/*
 * Serializable version info holding a title and the app link, with both fields printed by
 * toString.
 */
package com.torverix.community.bean.other;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;// 标题
	public String app;// 链接地址

	@Override
	public String toString() {
		return "VersionBean [title=" + title + ", app=" + app + "]";
	}

}
