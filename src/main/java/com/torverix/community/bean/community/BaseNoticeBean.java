/*
 * Pairs Result and Message strings with a list of NoticeBean entries.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 * 通知公告Bean
 *
 */
public class BaseNoticeBean {
	public String Result;

	public String Message;

	public List<NoticeBean> data;
}
