package com.letv.letvsdk.datamodel;

import java.io.Serializable;

/**
 * A notice or a message: title, text, picture address, and the button that opens urlLink.
 */
public class DetailDataModel implements Serializable {

	/**
	 * Keep this value: changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * There are no setters, so only deserialization gives these fields values.
	 */
	private String title;
	private String content;
	private String pic;
	private String buttonName;
	private String urlLink;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getButtonName() {
		return buttonName;
	}

	public String getUrlLink() {
		return urlLink;
	}
}
