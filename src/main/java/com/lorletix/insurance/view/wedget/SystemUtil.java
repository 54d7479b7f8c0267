/*
 * Reports whether the package com.tencent.mm is installed: getPackageInfo succeeds for an
 * installed package and throws NameNotFoundException otherwise, which is mapped to false.
 */
package com.lorletix.insurance.view.wedget;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 系统信息
 */
public class SystemUtil {

	private Context context;

	public SystemUtil(Context context) {
		this.context = context;
	}

	/**
	 * 是否安装了微信(com.tencent.mm); 参数为调用方的包名, 不参与判断
	 */
	public boolean isInstallWx(String packageName) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
