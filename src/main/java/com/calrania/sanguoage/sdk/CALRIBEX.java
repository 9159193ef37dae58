/*
 * Wraps the XmwMatrix SDK singleton behind one game-side object and turns its numeric result codes
 * into SDKCallback success or failure calls. Login is a chain of three asynchronous steps. The SDK
 * login returns an authorization code, getAccessToken trades that code for a token, and getUser_Me
 * uses the token to fetch the user id. Only that last step reports success, as a Map. The fields
 * act, xmwToken and sdklogincallback carry state between these steps, so initSDK must run before
 * any other call, and Login must run before the token-based steps.
 */
package com.calrania.sanguoage.sdk;

import android.app.Activity;
import android.util.Log;

import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CALRIBEX {
	/**
	 * Stored by Login and read by the later asynchronous steps (getAccessToken, getUser_Me), which
	 * report both failure and final success through it.
	 */
	public	SDKCallback sdklogincallback;
	public  static CALRIBEX mInstance = null;
	
	/**
	 * Filled from access_token in getAccessToken and stays "" until then. pay sends it as the
	 * token parameter, so paying before login sends an empty token.
	 */
	public String xmwToken = "";
	/**
	 * Set from xmw_open_id in getUser_Me, defaulting to "" when the field is absent.
	 */
	public String xmwID = "";
	public String gamechannel = "qkby";		
	public String sdkchannel = "xmw";    //sdk通道名

	/**
	 * Assigned only in initSDK. Every other method passes it to XmwMatrix, so initSDK has to be
	 * called first.
	 */
	public Activity act;

	public static  CALRIBEX  getInstance() {
		
		if(mInstance==null) mInstance = new CALRIBEX();
		
		return mInstance;
	}
	
	/**
	 * SDK开始初始化方法处调用
	 * @param con
	 */
	public void initSDK(Activity con,final SDKCallback call) {
		this.act=con;
		XmwMatrix.getInstance().initxmw(act, new XmwIDispatcherCallback() {
			
			@Override
			public void onFinished(int error_code, String data) {
				// Code 0 passes the raw data to onSuccess; any other code passes it to onFail.
				if(error_code==0){
					call.onSuccess(data);
				}else{
					call.onFail(data);
				}

			}
		}, false);
	}
	
	
	/**
	 * 点击登录按钮处调用Login方法进入SDK登录页面，回调返回 用户id为登录的用户Id
	 */
	
	public void Login(SDKCallback call){
		this.sdklogincallback=call;
		XmwMatrix.getInstance().invokeLogin(act, new XmwIDispatcherCallback() {
			
			@Override
			public void onFinished(int error_code, String data) {
				// Code 99 means the user cancelled. Every other code is treated as a finished
				// login whose data is JSON carrying authorization_code.
				if(error_code==99){
					//这里取消登录，返回到登录界面
					sdklogincallback.onFail("取消登录");
				}else{
					//登录成功之后，用回调返回的authorization_code换取token
					JSONObject json;
					try {
						json = new JSONObject(data);
						String auth_code  = json.optString("authorization_code","");
						// A missing or empty code ends the chain here with a failure. Otherwise no
						// result is reported yet, and getUser_Me reports it later.
						if(!"".equalsIgnoreCase(auth_code)){
							getAccessToken(auth_code);
						}else{
							sdklogincallback.onFail("登录异常1");
						}
					} catch (JSONException e) {
						sdklogincallback.onFail("登录异常2");
						e.printStackTrace();
					}
				}
				

				
			}
		}, false);
	}

	
	public void Logout(final SDKCallback call){
		XmwMatrix.getInstance().logoutXMW(act, new XmwIDispatcherCallback() {
			
			@Override
			public void onFinished(int error_code, String data) {
				if(error_code==0){
					call.onSuccess("退出登录成功");
				} else {
					call.onFail("退出登录失败");
				}
				
			}
		});
		
	}
	
	public void exit(final SDKCallback call){
		XmwMatrix.getInstance().exitXMW(act, new XmwIDispatcherCallback() {
			
			@Override
			public void onFinished(int error_code, String data) {
				// Only code 0 reaches the callback. Any other code calls neither onSuccess nor
				// onFail.
				if(error_code == 0){
					call.onSuccess(data);
				}
				
			}
		});
		
	}
	
	/*@param amount 支付金额
	 * @param serverid 游戏服务器id
	 * @param gift 游戏消费点
	 * @param call 回调
	 * */
	public void pay(final String amount,final String serverid,final String gift, final SDKCallback call) {

		// Two steps: first create an order on the game server, then hand the returned order serial
		// to the SDK's payment screen.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new  ParamsWrapper();
		params.put("amount",amount);
		params.put("gift",gift);
		params.put("serverid",serverid);
		params.put("token", xmwToken);
		params.put("channel", gamechannel);
		params.put("c",sdkchannel);
		params.put("a", "createOrderApp");
		params.put("from", "android");
		params.put("app_subject", "元宝");
		http.get("https://game-server.example/index.php", params,new StringResponseHandler() {
			
			@Override
			public void onResponse(String content, URL url, int code) {
				System.out.println("content:" + content);
				// Any body other than the literal "error" (compared ignoring case) is used as the
				// purchase serial. For example, a reply "A123" becomes serial A123.
				if(!content.equalsIgnoreCase("error")){
					PayInfo payinfo=new PayInfo();
		
					payinfo.setPurchase_serial(content);
					payinfo.setAmount(amount);
					payinfo.setApp_subject("元宝");
					XmwMatrix.getInstance().invokePay(act, new XmwIDispatcherCallback() {
								
								@Override
								public void onFinished(int code, String data) {
									System.out.println("code:"+code+" data:"+data);
									// Code 1 calls no callback, and any code other than 0, 1 or 99
									// is also ignored.
									if(code == 99){ 
										 //0代表成功,99代表取消,其他是失败
										call.onFail("取消");
									}else if(code == 1){
										//是否显示失败,需要自己决定
									}else if(code == 0){
										call.onSuccess("恭喜您!充值成功");
							
									}
									
								}
							},
							payinfo);
				}else{
					call.onFail("创建支付订单失败");
				}
			}
		});
	
	}
	
	/**
	 * 用authorization_code向游戏服务器换取access_token
	 */
	public void getAccessToken(String code){
		
		
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		// With an empty code the POST is sent with no parameters at all.
		if(!"".equalsIgnoreCase(code)){
			params.put("channel","android");
			params.put("code",code);
		}
		
  		http.post("https://game-server.example/index.php?c="+sdkchannel+"&a=gettoken",params, new StringResponseHandler() {
 				@Override
 				public void onResponse(String content, URL url, int code) {
 					JSONObject j;
 					try {
 						j = new JSONObject(content);
 	 					// optString gives "" when access_token is missing, so a valid JSON reply
 	 					// without it still moves on with an empty token.
 	 					xmwToken = j.optString("access_token");
 	 					
 	 					// Must follow the assignment above, because getUser_Me builds its request
 	 					// URL from xmwToken.
 	 					getUser_Me();
					} catch (JSONException e) {
						e.printStackTrace();
						 sdklogincallback.onFail("请求获取token失败");
						System.out.println("url+"+url);
					}
 					
 					//xmwtoken是核心参数，一定要慎重保存。
 					
 				}
 			});
	}
	
	/**
	 * 通过token获取用户id
	 */
	private void getUser_Me(){

  	   	AsyncHttpConnection http = AsyncHttpConnection.getInstance();
  	   	// The token travels in the query string. The host comes from XmwTimeData, not from this
  	   	// class.
  	   	String url = XmwTimeData.getInstance().ohost + "/users/me"+"?access_token=" + xmwToken;
  	  Log.i("MainActivity2",
				"url:----->" + XmwTimeData.getInstance().ohost + "/users/me");
  	http.get(url, new StringResponseHandler() {
 			@Override
 			public void onResponse(String content, URL url, int code) {
 				System.out.println("content:"+content);
 				
 				try {
 					JSONObject json = new JSONObject(content);
					// Success means the error field is absent or empty.
					if( "".equals(json.optString("error", "")) ){
						xmwID = json.optString("xmw_open_id","");

						//   当用户id拿到之后，一同返回token，id，生效渠道，渠道sdk号给游戏
						Map<String, String> map = new HashMap<String, String>();
						map.put("token",xmwToken);
						map.put("id",xmwID);
						map.put("gamechannel",gamechannel);
						map.put("sdkchannel",sdkchannel);
						//   回调结果

						sdklogincallback.onSuccess(map);
						
					}else{
						sdklogincallback.onFail("获取用户信息失败");
					}
				} catch (JSONException e) {
					sdklogincallback.onFail("用户信息解析错误");
					e.printStackTrace();
				}	
 				
 			}
 		});	
	}
	
	/**
	 * Registers a listener for account switching. Each switch runs Logout with the same call, so
	 * call receives the logout result, not a new login.
	 */
	public void onUserChange(final SDKCallback call) {
		
		XmwMatrix.getInstance().setChangeUserCallBack(new XmwIDispatcherCallback() {
			
			@Override
			public void onFinished(int error_code, String data) {
				//error_code 是切换账号点击确定所返回的错误码
				Log.e("kqby-->", "error_code = " + error_code + "data = " + data);
				
				//切换账号时先退出登录
				Logout(call);
			}
		});
	}
	
	
}
