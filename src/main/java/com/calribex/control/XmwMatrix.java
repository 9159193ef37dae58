/*
 * Concrete singleton of XmwMatrix_all that the game calls for init, login, pay and exit. IsRH
 * returns false, and every _OtherSDK hook is empty, so those hooks do nothing here.
 * othersdk_loginSuccess packs a login result into JSON and submits it through checkByXMWServer,
 * using the inherited mcontext.
 */
package com.calribex.control;

import android.content.Context;

import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class XmwMatrix extends XmwMatrix_all{
	private static XmwMatrix instance;
	
	public static XmwMatrix getInstance(){
		if(instance == null)
			instance = new XmwMatrix();
		return instance;
	}
	
	@Override
	boolean IsRH() {
		return false;
	}
	

	@Override
	protected void init_OtherSDK(Context con, final XmwIDispatcherCallback initcallback) {
	}

	@Override
	protected void Login_OtherSDK(Context con, final XmwIDispatcherCallback callback) {
	}

	@Override
	protected void Logout_OtherSDK(Context con, final XmwIDispatcherCallback callback) {
	}

	@Override
	protected void Pay_OtherSDK(Context con, final XmwIDispatcherCallback callback, final PayInfo payinfo) {
	}
	
	
	@Override
	public void showFloating_OtherSDK() {
	}

	
	@Override
	public void dismissFloating_OtherSDK() {
	}

	@Override
	public void exit_OtherSDK() {
	}
	
	
	//第三方sdk，登录成功之后，调此方法
		public void othersdk_loginSuccess(String logintime, String username,
				String sign,String appid_otherSDK ,String rsdk ) {
			
	        XmwLog.i("登录成功 sign:"+sign+" username:"+username);
			// Builds a JSON object with logintime, username and sign. If put throws, the error is
			// only printed and checkByXMWServer is never reached.
			JSONObject json = new JSONObject();
			try {
				json.put("logintime", logintime);
				json.put("username", username);
				json.put("sign", sign);
				
				//开始提交登录结果
				checkByXMWServer(mcontext, json.toString(), appid_otherSDK, rsdk);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

	}
}
