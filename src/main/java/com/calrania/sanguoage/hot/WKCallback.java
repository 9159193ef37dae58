/*
 * Boolean completion callback each hot-update step uses to report its outcome.
 */
package com.calrania.sanguoage.hot;

/**
 * 公共回调接口
 */
public interface WKCallback {
	public void onCall(boolean success);
}
