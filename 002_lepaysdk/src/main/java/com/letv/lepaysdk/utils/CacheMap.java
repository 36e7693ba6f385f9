/*
 * String map whose get returns "#FFFFFF" instead of null, whether the key is null, absent or
 * mapped to null.
 */
package com.letv.lepaysdk.utils;

import java.util.HashMap;

public class CacheMap extends HashMap<String, String> {

	@Override
	public String get(Object key) {
		if (key==null) {
			return "#FFFFFF";
		}
		
		String value = super.get(key);
		
		if (value==null) {
			return "#FFFFFF";
		}
				
		return value;
	}

	
}
