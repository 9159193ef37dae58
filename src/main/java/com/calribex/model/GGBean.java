/*
 * Read-only holder for one announcements page and its entries; no field here has a setter.
 */
package com.calribex.model;

import java.util.List;

/** One page of announcements: {"data":[{"title","url","created_at"}]}. */
public class GGBean {

	private List<Data> data;

	/**
	 * Null until filled from outside, so check it before iterating.
	 */
	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String title;
		private String url;
		/** "yyyy-mm-dd hh:mm:ss" */
		private String created_at;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getCreated_at() {
			return created_at;
		}
	}
}
