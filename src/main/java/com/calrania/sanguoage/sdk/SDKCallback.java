package com.calrania.sanguoage.sdk;

public abstract interface SDKCallback {
	
	void onSuccess(Object msg);
	void onFail(String msg);

}
