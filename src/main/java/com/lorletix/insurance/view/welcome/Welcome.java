/*
 * Splash screen. On start it reads the app's versionCode and registers the device IMEI with the
 * server once. After one second it opens MainActivity when the stored version_tag equals the
 * versionCode, or IntroductionActivity otherwise, then closes itself.
 */
package com.lorletix.insurance.view.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.ImeiUtil;
import com.lorletix.insurance.utils.SharedPreUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class Welcome extends Activity {
    private Handler mHandler = new Handler();
    private int soft_versioncode;
    private int version_tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        getPackageInfo();
        welcome();
    }

    private void welcome() {
        isImei();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=null;
                // Both values are set before this runs: soft_versioncode in onCreate (left at 0 if
                // the lookup fails) and version_tag in isImei. For example, a stored 5 and a
                // versionCode of 5 go to MainActivity.
                if (soft_versioncode == version_tag) {
                    intent = new Intent(Welcome.this, MainActivity.class);
                } else {
                    intent = new Intent(Welcome.this, IntroductionActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /**
     * 获取IMEI
     */
    public void isImei() {
        int imei = SharedPreUtil.getFirst(Welcome.this, "imei");
        version_tag = SharedPreUtil.getFirst(Welcome.this, "version_tag");
        // Registration is skipped when the stored imei flag is above zero.
        if (imei > 0) {
            //do nothing
        } else {
            getImei();
        }
    }

    public void getImei() {
        // The flag is written before the request is built, so it is stored even if building the
        // JSON throws.
        SharedPreUtil.setFirst(this, "imei");
        try {
            JSONObject json = new JSONObject();
            json.put("imei", ImeiUtil.getImei(Welcome.this));
            new Action(mHandler, "imei").action(Constants.IMEI_REGISTER, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getPackageInfo() {
        try {
            soft_versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
