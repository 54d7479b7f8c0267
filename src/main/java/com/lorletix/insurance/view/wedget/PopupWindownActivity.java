/*
 * Shows a caller-supplied view as a drop-down below an anchor view, in a PopupWindow built from
 * the Context given to the constructor.
 */
package com.lorletix.insurance.view.wedget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.lorletix.insurance.base.BaseVActivity;

public class PopupWindownActivity extends BaseVActivity implements View.OnClickListener {
	private PopupWindow popupWindow;
	private IWXAPI api;
	private Context context;
	private Button btn_shwo_wx, btn_show_detele, btn_show_edit, btn_shwo_fd;

	public PopupWindownActivity(Context context) {
		this.context = context;
	}

	public void showPopUppDown(View anchor, View view) {
		// The window is built only on the first call, with that call's view and a wrap-content
		// size. Later calls show the same window again under the new anchor.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			// A background drawable is set together with outside touchability so that a touch
			// outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置属性
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// 设置内容视图
			popupWindow.setContentView(view);
			// 设置宽高
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		popupWindow.showAsDropDown(anchor);
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		
	}

	@Override
	protected void initViews() {
		
	}
}
