/*
 * Static logging helpers. sendLog writes an error only to the local log. sendLog2 posts the app
 * id, agent id, device id, operation and message to sendlogUrl and prints whether the post worked.
 * i, e, w and d write under the shared Tag and only while debug is on.
 */
package com.calribex.control;

import android.content.Context;
import android.util.Log;

import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.util.WKDevice;

import java.net.URL;

public class XmwLog {
	public static XmwLog instance;
	public static String Tag = "XmwLog";
	public static boolean debug = true;
	/**
	 * Read at each sendLog2 call, so it must be assigned before logs are sent.
	 */
	public static String sendlogUrl = "";
	
	 /**
	  * 只在本地输出错误日志
	  * @param operate -- 操作内容 如 登录S 测试
	  * @param errMsg -- 错误消息
	  */
	public static void sendLog(Context ctx,final String operate,final String errMsg){
		// The log tag is the runtime class name of ctx, so ctx must not be null.
		Log.e(ctx.getClass().getName(),operate+"--error:"+errMsg);

	}
	
	
	public static void sendLog2(Context ctx,final String operate,final String errMsg){
		
		System.out.println("开始发送日志..");
		
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		String client_id = XmwTimeData.getInstance().OAppId;
		String agent_id = XmwTimeData.getInstance().agent_id;
		// The device id comes from WKDevice, built from the same Context.
		String imei = new WKDevice(ctx).getDeviceId();
		
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", client_id);
		params.put("agent_id", agent_id);
		params.put("imei", imei);
		params.put("operate", operate);
		params.put("errMsg", errMsg);
		
		http.Bpost(sendlogUrl, params,new StringResponseHandler() {
			
			@Override
			protected void onResponse(String content, URL url, int code) {
				// Only HTTP 200 counts as success. The response body is printed only on failure.
				if(code == 200 ){
					System.out.println("日志发送成功！");
				}else{
					System.out.println("日志发送失败！\n"+content);
				}
			}
		});
	}
	
	
	
	

	public static void i(String message) {
		// Clearing debug silences these four methods, but not sendLog or sendLog2, which log
		// regardless of it.
		if (debug) {
			Log.i(Tag, message);
		}
	}

	public static void e(String message) {
		if (debug) {
			Log.e(Tag, message);
		}
	}

	public static void w(String message) {
		if (debug) {
			Log.w(Tag, message);
		}
	}

	public static void d(String message) {
		if (debug) {
			Log.d(Tag, message);
		}
	}
}
