/*
 * Base activity that fills a shared header bar and reports each resume and pause to the Umeng
 * analytics agent.
 */
package com.lorletix.insurance.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.basesupport.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.lorletix.insurance.R;

public abstract class BaseVActivity extends BaseActivity{


	private Button btn_head_back,btn_head_save;
	private TextView tv_head_title;


	
	/**
	 * 
	 * @param header
	 * @param title
	 * @param mode 0:完全显示  1：隐藏btn_back   2:隐藏btn_save  3:完全隐藏
	 */
	public void showView(View header, String title, int mode) {
		btn_head_back=(Button) header.findViewById(R.id.btn_head_return);
	    btn_head_save=(Button) header.findViewById(R.id.btn_head_save);
		tv_head_title=(TextView) header.findViewById(R.id.txt_head_content);
		// Modes 1 and 2 hide only one button and leave the other at its current visibility. Any
		// mode outside 0–3 changes nothing, not even the title.
		switch (mode) {
		case 0:
			tv_head_title.setText(title);
			btn_head_back.setVisibility(View.VISIBLE);
			btn_head_save.setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_head_title.setText(title);
			btn_head_back.setVisibility(View.GONE);
			break;
		case 2:
			tv_head_title.setText(title);
			btn_head_save.setVisibility(View.GONE);
			break;
		case 3:
			tv_head_title.setText(title);
			btn_head_back.setVisibility(View.GONE);
			btn_head_save.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Called after super.onResume so the analytics session starts once the activity is
		// resumed.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call, so a session is closed each time the activity pauses.
		MobclickAgent.onPause(this);
	}
}
