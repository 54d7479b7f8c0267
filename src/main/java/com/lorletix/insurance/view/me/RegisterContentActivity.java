/*
 * Shows the registration agreement from the register_content layout with its title set, and closes
 * when the layout's return button calls onClick.
 */
package com.lorletix.insurance.view.me;

import android.os.Bundle;
import android.view.View;

import com.lorletix.insurance.R;
import com.lorletix.insurance.base.BaseVActivity;

/**
 * 用户注册协议
 */
public class RegisterContentActivity extends BaseVActivity {

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_content);
	}

	@Override
	protected void initViews() {
		showView(findViewById(R.id.txt_title), getString(R.string.userregister), 2);
	}

	/** 标题栏返回键（布局中的 onClick） */
	public void onClick(View v) {
		finish();
	}
}
