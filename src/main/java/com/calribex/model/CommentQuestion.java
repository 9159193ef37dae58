package com.calribex.model;

import java.util.List;

/** The FAQ list, as sent by /faq: {"content":[{"q":"…","a":"…"}]}. */
public class CommentQuestion {

	/**
	 * Gson fills this from the "content" key and leaves it null if the reply lacks that key.
	 */
	private List<Item> content;

	public List<Item> getContent() {
		return content;
	}

	/** One question and its answer. */
	public static class Item {
		private String q;
		private String a;

		public String getQ() {
			return q;
		}

		public String getA() {
			return a;
		}
	}
}
