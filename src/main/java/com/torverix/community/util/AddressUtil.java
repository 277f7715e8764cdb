/*
 * Turns possibly relative URLs into absolute ones by adding one of two site roots in front, and
 * returns any string that contains "http" unchanged.
 */
package com.torverix.community.util;

import android.text.TextUtils;

/**
 * 类说明：地址处理(补全相对地址)
 */
public class AddressUtil {
	
   public final static String KEY_PAGE_NAME = "key_page_name";
   public final static String KEY_URL = "key_url";
   public final static String KEY_URL_TYPE = "key_url_type";
   public final static String TYPE_URL = "type_url";
   public final static String TYPE_TEXT = "type_url_text";
   public final static String WEB_TITLE = "web_title";
   
   public static final String HYATT_ROOT_URL = "https://www.brand.example/";
   public static final String SPECIAL_OFFER_IMAGE_ROOT_URL = "https://brand.example/offers";
   
   public static String judgeUrl(String url){
	   String mUrl = "";
	   // Null or empty input gives an empty string. For example, "img/a.png" becomes
	   // HYATT_ROOT_URL followed by "img/a.png".
	   if(!TextUtils.isEmpty(url)){
		   if(url.contains("http") || url.contains("https")){
			   mUrl = url;
		   }
		   else{
			   mUrl =HYATT_ROOT_URL + url;
		   }
	   }
	   return mUrl;
   }
   
   /**
    * Same rule with the offers root, which has no trailing slash, so a relative url must start
    * with its own "/" to form a valid path.
    */
   public static String getSpecialOfferImageUrl(String url){
	   String mUrl = "";
	   if(!TextUtils.isEmpty(url)){
		   if(url.contains("http") || url.contains("https")){
			   mUrl = url;
		   }
		   else{
			   mUrl =SPECIAL_OFFER_IMAGE_ROOT_URL + url;
		   }
	   }
	   return mUrl;
   }
   
}
