/*
 * Result callback for SDK calls. onSuccess takes Object because login delivers a Map, while other
 * calls deliver a String.
 */
package com.calrania.sanguoage.sdk;

public interface SDKCallback {
	
	void onSuccess(Object msg);
	void onFail(String msg);

}
