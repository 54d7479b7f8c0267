/*
 * Lets a sales user change their password. The save button sends the sales id, the current
 * password and the new password as JSON through an Action tagged updatePassword. OnHttpTaskSuccess
 * reads the reply's c.result to report success and close the screen, or to report failure. The
 * sales id comes from the SalesID intent extra; when it is missing, save opens LoginActivity
 * instead, and onActivityResult reloads the id from SalesUtil after login returns.
 */
package com.lorletix.insurance.view.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.view.login.LoginActivity;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends AbsActivity implements View.OnClickListener {

	private EditText etPassword,etNewPassword;

    /**
     * salesId is null or empty when the intent carries no SalesID extra, which sends the save
     * button to login first.
     */
    private String salesId, newPassword;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.update_password);
        initViews();
    }


    @Override
    protected void initViews() {
    	View v=findViewById(R.id.txt_title);
    	showView(v,getString(R.string.update_password),0);
    	etPassword=(EditText) findViewById(R.id.etPassword);
    	etNewPassword=(EditText) findViewById(R.id.etNewPassword);
        salesId = getIntent().getStringExtra("SalesID");
    }


    @Override
    public void OnHttpTaskSuccess(HttpTaskResult result) {
        // Only replies tagged updatePassword are handled here; a null or empty body shows no
        // message at all.
        if ("updatePassword".equals(result.type)) {
            String re = result.response;
            if (re != null && !"".equals(re)) {
                try {
                    JSONObject json = new JSONObject(re);
                    if (json != null) {
                        JSONObject c = json.getJSONObject("c");
                        if (c != null) {
                            // Success means c.result parses to a number above zero: "1" toasts
                            // success and closes the screen, while "0" toasts failure. A
                            // non-numeric value or a missing c object throws and lands in the
                            // catch, which also toasts failure.
                            int i = Integer.valueOf(c.getString("result"));
                            if (i > 0) {
                                ToastUtil.toastshow(this, "修改成功");
                                finish();
                            } else {
                                ToastUtil.toastshow(this, "修改失败");
                            }
                        } else {
                            ToastUtil.toastshow(this, "修改失败");
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.toastshow(this, "修改失败");
                }
            }
        }
    }

    /**
     * Request code 888 matches the login launch in onClick, and the id is reloaded only when login
     * returns result code 8888. Any other result leaves salesId empty, so the next save opens
     * login again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 888 && resultCode == 8888) {
            salesId = SalesUtil.getSalesId(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_return:
                finish();
                break;
            case R.id.btn_head_save:
            	// The network is checked before the sales id, so a user with no network gets a
            	// toast instead of the login screen.
            	if(NetworkUtil.checkNet(this) == false) {
            		ToastUtil.toastshow(this, "无网络");
            		break;
            	}
                if (salesId == null || salesId.equals("")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 888);
                } else {
                    try {
                        String password = etPassword.getText().toString().trim();
                        newPassword = etNewPassword.getText().toString().trim();
                        // If the current and new passwords are identical, the click ends here with
                        // no request and no message.
                        if(password.equals(newPassword)){
                        	break;
                        }
                        if (NetworkUtil.checkNet(this) == false) {
                            ToastUtil.toastshow(this, "网络异常，保存失败");
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("salesID", salesId);
                            json.put("password", password);
                            json.put("newPassword", newPassword);
                            // The "updatePassword" tag is the type that OnHttpTaskSuccess checks
                            // for the reply.
                            new Action(getHttpTaskHandler(), "updatePassword").action(Constants.SALES_UPDATE_PASSWORD, json);
                        }
                    } catch (Exception e) {

                    }

                }
                break;

        }
    }
}
