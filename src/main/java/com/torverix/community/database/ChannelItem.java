/*
 * Persists a channel entry through Sugar ORM, holding its tag id, display name, sort order and
 * selected value as public fields.
 */
package com.torverix.community.database;

import com.orm.SugarRecord;

public class ChannelItem extends SugarRecord<ChannelItem> {
	
	public String tagid;
	public String name;  
	public Integer orderid;
	public Integer selected; 
	public ChannelItem(){}
	public ChannelItem(String tagid, String name, Integer orderid,Integer selected){
		this.tagid = tagid; 
		this.name = name;  
		this.orderid = orderid;
		this.selected = selected;
	}

}
