// Stand-in for the Umeng update SDK's UpdateStatus.
package com.umeng.update;

public class UpdateStatus {
	/**
	 * This stub defines only No; the SDK's UpdateStatus has more status constants.
	 */
	public static final int No = 1;
}
