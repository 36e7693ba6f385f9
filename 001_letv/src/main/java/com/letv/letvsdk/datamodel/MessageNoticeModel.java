/*
 * A Serializable holder for a list of DetailDataModel entries, read and replaced through the
 * accessors; the list is null until it is set.
 */
package com.letv.letvsdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageNoticeModel implements Serializable {

	

	private ArrayList<DetailDataModel> dataList;    
	public ArrayList<DetailDataModel> getDataList() {
		return dataList;
	}
	public void setDataList(ArrayList<DetailDataModel> dataList) {	
		this.dataList = dataList;
	}
	
}
