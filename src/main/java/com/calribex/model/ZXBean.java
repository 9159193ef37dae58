/*
 * Holds one page of news items read from JSON; each Data entry carries a title, a content URL and
 * an id, all strings, exposed through getters only.
 */
package com.calribex.model;

import java.util.List;

/** One page of news: {"data":[{"title","contenturl","id"}]}. */
public class ZXBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String title;
		private String contenturl;
		private String id;

		public String getTitle() {
			return title;
		}

		public String getContenturl() {
			return contenturl;
		}

		public String getId() {
			return id;
		}
	}
}
