/*
 * Main screen with four top radio tabs, each of which swaps its fragment into one frame. Creation
 * runs initViews, initMain and initListeners in that order. initViews must run first because it
 * sets fragmentManager, which initMain uses. The listener is added last, so checking the first tab
 * in initViews fires no callback and the first fragment is added only once. Each fragment is
 * created lazily and kept in a field, so a tab reuses the same instance. Back needs two presses
 * within three seconds to close the screen.
 */
package com.lorletix.insurance.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.lorletix.insurance.R;
import com.lorletix.insurance.fragment.CheckProductsFragment;
import com.lorletix.insurance.fragment.CompareProductsFragment;
import com.lorletix.insurance.fragment.IndustryDataFragment;
import com.lorletix.insurance.fragment.MySelfFragment;
import com.lorletix.insurance.utils.CheckUpdateUtil;

public class MainActivity extends BaseVActivity implements IWXAPIEventHandler{
	private RadioButton compareProductsRB;
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	
	private RadioGroup rg_main_top_bar_nav;
	
	private CompareProductsFragment mCompareProductsFragment;
	private CheckProductsFragment mCheckProductsFragment;
	private IndustryDataFragment mIndustryDataFragment;
	private MySelfFragment mMySelfFragment;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity);
		initViews();
		initMain();
		initListeners();
	}

	@Override
	protected void initViews() {
		fragmentManager=getSupportFragmentManager();
		JPushInterface.init(getApplicationContext());
		
		compareProductsRB=(RadioButton) findViewById(R.id.CompareProducts_nav);
		// Checked before initListeners attaches the listener, so this does not trigger a second
		// initMain.
		compareProductsRB.setChecked(true);
		
		rg_main_top_bar_nav=(RadioGroup) findViewById(R.id.rg_main_top_bar_nav);
		// Starts the update check once the views are set up.
		CheckUpdateUtil.mainCheckUpdate(this);
	}
	
	private void initMain(){
		if(mCompareProductsFragment==null)
			mCompareProductsFragment=new CompareProductsFragment();
		fragmentTransaction=fragmentManager.beginTransaction();
		// replace removes whatever fragment is in the frame and adds this one under its tag. The
		// same call runs both at startup and when the first tab is picked again.
		fragmentTransaction.replace(R.id.main_frame_layout, mCompareProductsFragment,"mCompareProductsFragment");
		fragmentTransaction.commit();
	}
	
	private void initListeners() {
		rg_main_top_bar_nav.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.CompareProducts_nav:
					initMain();
					break;
					
				case R.id.CheckProducts_nav:
					// Sets the fragment's static flag each time this tab is chosen, before the
					// transaction shows the fragment.
					CheckProductsFragment.isFirst=true;
					if(mCheckProductsFragment==null)
						mCheckProductsFragment=new CheckProductsFragment();
					fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.main_frame_layout, mCheckProductsFragment,"mCheckProductsFragment");
					fragmentTransaction.commit();	
					break;
					
				case R.id.IndustryData_nav:
					if(mIndustryDataFragment==null)
						mIndustryDataFragment=new IndustryDataFragment();
					fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.main_frame_layout, mIndustryDataFragment,"mIndustryDataFragment");
					fragmentTransaction.commit();	
					break;
					
				case R.id.MySelf_nav:
					if(mMySelfFragment==null)
						mMySelfFragment=new MySelfFragment();
					fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.main_frame_layout, mMySelfFragment,"mMySelfFragment");
					fragmentTransaction.commit();	
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always exceed the 3000 ms window.
	 */
	private long firstime = 0;;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			long secondtime = System.currentTimeMillis();

			// Example: firstime is 0 and back is pressed at t=10000, so the gap of 10000 is over
			// 3000. The toast shows, firstime becomes 10000, and the event is consumed. A second
			// press at t=11500 gives a gap of 1500, so finish runs and the event then falls
			// through to super.onKeyDown.
			if (secondtime - firstime > 3000) {
				Toast.makeText(this, "再按一次返退出程序",Toast.LENGTH_SHORT).show();
				firstime = System.currentTimeMillis();

				// Sends a broadcast with the close-popup action, so any receiver for it can
				// dismiss its popup on the first press.
				sendBroadcast();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private void sendBroadcast() {
		Intent in=new Intent();
		in.setAction("com.close.main.popwindow.action");
		sendBroadcast(in);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
	}
	
	
}
