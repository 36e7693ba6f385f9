package com.letv.letvsdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the user's messages; hasNext is 1 while another page follows.
 */
public class MessageListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int hasNext;
	private int totalPage;
	/**
	 * Stays null unless deserialization fills it.
	 */
	private ArrayList<MessageData> dataList;

	public int getHasNext() {
		return hasNext;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public ArrayList<MessageData> getDataList() {
		return dataList;
	}

	/**
	 * A row of the list: orderTime is epoch milliseconds as text.
	 */
	public static class MessageData implements Serializable {

		/**
		 * Keep this value: changing it breaks deserialization of earlier instances.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String title;
		/**
		 * Parse it as a long before formatting, e.g. "1500000000000".
		 */
		private String orderTime;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getOrderTime() {
			return orderTime;
		}
	}
}
