package com.calribex.model;

import java.util.List;

/**
 * One page of gift packs: {"data":[{"id","title","titlepic","totalnum","renum","howuse",
 * "cardtext","endtime","is_draw"}]}. totalnum and renum are whole numbers (number or string in
 * the JSON); is_draw is "1" when this user has drawn the pack.
 */
public class GiftBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String id;
		private String title;
		private String titlepic;
		/**
		 * These are strings although numeric, so both number and string JSON values fit; parse
		 * them before doing arithmetic.
		 */
		private String totalnum;
		private String renum;
		private String howuse;
		private String cardtext;
		private String endtime;
		/**
		 * Compare with "1"; any other value, or null, means not drawn.
		 */
		private String is_draw;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getTitlepic() {
			return titlepic;
		}

		public String getTotalnum() {
			return totalnum;
		}

		public String getRenum() {
			return renum;
		}

		public String getHowuse() {
			return howuse;
		}

		public String getCardtext() {
			return cardtext;
		}

		public String getEndtime() {
			return endtime;
		}

		public String getIs_draw() {
			return is_draw;
		}
	}
}
