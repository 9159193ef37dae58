package com.calribex.model;

import java.util.List;

/**
 * One page of bills: {"data":[{"serial","amount","status","cost"|"total"}]}; purchases carry
 * cost, recharges total.
 */
public class OrderBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String serial;
		private String amount;
		/** "success" or another status. */
		private String status;
		/**
		 * Only one of cost and total is set in each entry; the other stays null.
		 */
		private String cost;
		private String total;

		public String getSerial() {
			return serial;
		}

		public String getAmount() {
			return amount;
		}

		public String getStatus() {
			return status;
		}

		public String getCost() {
			return cost;
		}

		public String getTotal() {
			return total;
		}
	}
}
