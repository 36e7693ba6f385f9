/*
 * Contract for turning a JSON string into an IResponse subtype.
 */
package com.letv.letvsdk.utils;

import com.letv.letvsdk.network.IResponse;

public interface BaseParser<T extends IResponse> {
	public T parse(String json);
}
