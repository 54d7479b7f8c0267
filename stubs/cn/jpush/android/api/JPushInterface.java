// Stand-in for the JPush SDK's JPushInterface.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static boolean inited;
	/** The last alias handed to setAliasAndTags. */
	public static String alias;

	/**
	 * This stub only sets a flag, while the SDK starts its push service.
	 */
	public static void init(Context context) {
		inited = true;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
	}
}
