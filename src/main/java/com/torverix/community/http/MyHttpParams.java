/*
 * Builds xUtils RequestParams POST bodies, either pairing a MyHttpConfig name array with values by
 * position or wrapping one file under the image name.
 */
package com.torverix.community.http;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 *
 *请求接口的参数名设置 
 */
public class MyHttpParams {

    public static RequestParams setParams(String[] strs, String...args) {
        // The loop runs over the values, so there must be at least as many names as values; extra
        // names are ignored, and zero values return null.
        int strSize=args.length;
        if (strSize==0) {
            return null;
        }else{
        RequestParams params = new RequestParams();
        StringBuffer sb=new StringBuffer();
        for (int i = 0; i < strSize; i++) {
        	// only parameter names are logged, values may hold passwords
        	sb.append(strs[i]+"\n");
            params.addBodyParameter(strs[i], args[i]);
        }
        Log.e("params", sb.toString());
        return params;
        }
    }
	
	public static RequestParams setParams(File file){
		
		if(file==null){
			return null;
		}else{
			RequestParams params=new RequestParams();
			params.addBodyParameter(MyHttpConfig.INTERFACE_IMAGE, file);
			return params;
		}
		
	}
	
}
