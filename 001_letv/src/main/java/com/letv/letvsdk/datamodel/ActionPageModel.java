package com.letv.letvsdk.datamodel;

import java.io.Serializable;

/**
 * Serializable model of a page entry with an id, title, image link, target link, minimum amount,
 * content and role. The text fields default to empty strings.
 */
public class ActionPageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int actionid;   
	public String title="";
	public Icon imgurl;
	public Action actionurl;
	public float minmoney;
	public String content="";
	public String role="";

	
	/**
	 * These are non-static inner classes, so each instance holds a reference to its outer model.
	 * They are Serializable too, so the model can be serialized with them set.
	 */
	public class Icon implements Serializable {
		public String url;		
	}
	
	public class Action implements Serializable {
		public String url;
	}
}
