/*
 * Wraps a result code string and an untyped List, which is reached through getList and setList
 * rather than accessors named after resultjson.
 */
package com.torverix.community.bean;

import java.util.List;

/**
 * 此类是存放json字段中的result数组为单独数据时的列表,json字符串形式为{result:["name1", "name2"]}或
 * {result:[[1,2], [3, 4]]}, 适用于无序的单独的JsonArray内容
 * 
 */
public class ResultBean {
	
	private String resultcode;
	/**
	 * Raw List, so its elements come back as Object and need a cast.
	 */
	private List resultjson;
	public String getResultcode() {
		return resultcode;
	}
	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}
	public List getList() {
		return resultjson;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getList.
	 */
	public void setList(List list) {
		this.resultjson = list;
	}

}
