package com.calribex.asynchttp;

import java.net.URL;

/**
 * Receives the result of one AsyncHttpConnection request, always on the main thread.
 * <p>
 * code is the HTTP status, or 1001 for a timeout (content "timeout") and 1002 when no
 * response could be had (content ""). content is never null.
 */
public abstract class StringResponseHandler {

	/**
	 * Check code first: 1001 and 1002 are not HTTP statuses, and content then carries no body.
	 */
	protected abstract void onResponse(String content, URL url, int code);
}
