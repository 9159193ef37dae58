/*
 * Thin facade for the game: each method forwards unchanged to the CALRIBEX singleton, which holds
 * all state and does the work.
 */
package com.calrania.sanguoage.sdk;

import android.app.Activity;

public class SDK {
	
	public static  SDK  mInstance = null;
	public static  SDK  getInstance() {
		
		// Created on the first call and reused afterward. The instance holds no state of its own.
		if(mInstance==null) mInstance = new SDK();
		
		return mInstance;
	}
	public final boolean exitByGame = true;

	public void initSDK(Activity con,SDKCallback call) {
		
		CALRIBEX.getInstance().initSDK(con, call);
	}
	
	public void Login(SDKCallback call){
		
		CALRIBEX.getInstance().Login(call);
	}
	
	
	
	public void Logout(SDKCallback call){
		CALRIBEX.getInstance().Logout(call);
		
	}
	
	public void exit(SDKCallback call){
    	CALRIBEX.getInstance().exit(call);
	}

	
	
	public void pay(String amount, String serverid, String gift, SDKCallback call) {
		CALRIBEX.getInstance().pay(amount, serverid, gift, call);
	}
	
	public void onUserChange (final SDKCallback call) {
		CALRIBEX.getInstance().onUserChange(call);
	}
}
