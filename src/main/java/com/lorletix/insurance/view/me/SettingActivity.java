/*
 * Settings screen whose rows open an about dialog with the installed version, run a manual update
 * check, open the feedback screen or log out. Every action is dispatched from the single onClick
 * switch on the clicked view's ID.
 */
package com.lorletix.insurance.view.me;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.lorletix.insurance.R;
import com.lorletix.insurance.base.BaseVActivity;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.UserInfoUtil;

/**
 * 设置：关于、检查更新、用户反馈、退出登录
 */
public class SettingActivity extends BaseVActivity implements View.OnClickListener {

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myself_setting);
	}

	@Override
	protected void initViews() {
		showView(findViewById(R.id.txt_title), getString(R.string.Myself_Setting), 2);
		findViewById(R.id.tvAbout).setOnClickListener(this);
		findViewById(R.id.tvCheckUpdate).setOnClickListener(this);
		findViewById(R.id.tvFactBook).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAbout: // 关于
			View view = getLayoutInflater().inflate(R.layout.setting_about, null);
			// versionName comes from this app's own PackageInfo; if the lookup fails, the dialog
			// still opens with the layout's default text.
			try {
				((TextView) view.findViewById(R.id.txt_Versionnumber)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new AlertDialog.Builder(this).setTitle(getString(R.string.Myself_About)).setView(view).show();
			break;
		case R.id.tvCheckUpdate: // 检查更新
			// The update listener is set on UmengUpdateAgent itself rather than on this screen, so
			// it is installed just before this forced check and removed in its first callback;
			// only a "no update" answer gets a toast here.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					UmengUpdateAgent.setUpdateListener(null); // 启动时的检查不再提示
					if (updateStatus == UpdateStatus.No) {
						ToastUtil.toastshow(SettingActivity.this, "已是最新版本");
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.tvFactBook: // 用户反馈
			FeedbackAgent agent = new FeedbackAgent(this);
			// Feedback is synced before the feedback screen opens.
			agent.sync();
			agent.startFeedbackActivity();
			break;
		case R.id.btnExit: // 退出登录
			UserInfoUtil.LogoutUser(this);
			finish();
			break;
		case R.id.btn_head_return:
			finish();
			break;
		}
	}
}
