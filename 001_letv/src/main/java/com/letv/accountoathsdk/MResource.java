package com.letv.accountoathsdk;

import android.content.Context;

/**
 * Looks resources up by type and name in the package of the given context, so the SDK can run
 * inside a host app with its resources merged into the host's.
 */
public class MResource {

	/**
	 * className is the resource type, such as "layout". getIdentifier returns 0 when the package
	 * has no resource of that type and name.
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}

	/**
	 * With useLocal the id compiled into this SDK's own R (localId) is used as it is; otherwise
	 * the name is looked up like getIdByName.
	 */
	public static int getResoure(Context context, String className, String name,
			boolean useLocal, int localId) {
		// localId is returned unchecked.
		if (useLocal) {
			return localId;
		}
		return getIdByName(context, className, name);
	}

}
