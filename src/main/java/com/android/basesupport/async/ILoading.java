/*
 * Lets a screen supply a context and one shared Loading for background tasks.
 */
package com.android.basesupport.async;

import android.content.Context;

public interface ILoading {

	public Loading initLoading();
	
	public Loading getLoading();

	public Context getLoadingContext();
}
