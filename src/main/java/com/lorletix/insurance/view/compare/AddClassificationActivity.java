/*
 * Lets the user type a classification name and sends it to the server with the stored sales ID and
 * the company ID from the launching Intent. A save click checks the network, then the sales ID,
 * the company ID and the name, in that order. A missing sales ID opens the login screen instead,
 * and onActivityResult rereads the ID when login returns. addClassify sends the request through
 * Action tagged "addClassify". OnHttpTaskSuccess matches that tag, reads the result under the "c"
 * object and closes the screen with result code 9999 when the result is positive.
 */
package com.lorletix.insurance.view.compare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加分类Activity
 */
public class AddClassificationActivity extends AbsActivity implements View.OnClickListener {

    private Button btn_back, btn_save;// 返回、保存
    private EditText et_name;// 输入的分类名称
    /**
     * salesId comes from SalesUtil at creation and again after a successful login; companyId comes
     * only from the launching Intent's "companyId" extra.
     */
    private String salesId, companyId;
    /**
     * Set from the trimmed field text on each save click; addClassify reads it from here, so it
     * must be filled before the request is built.
     */
    private String name;// 分类名称
    private JSONObject jsonUser;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views by id.
        setContentView(R.layout.compareproducts_add_newsort);
        salesId = SalesUtil.getSalesId(this);
        companyId = getIntent().getStringExtra("companyId");
        initViews();

    }

    @Override
    protected void initViews() {

        View view = findViewById(R.id.txt_title);
        showView(view, getString(R.string.compareproducts_add_sort), 0);

        btn_back = (Button) findViewById(R.id.btn_head_return);
        btn_save = (Button) findViewById(R.id.btn_head_save);
        et_name = (EditText) findViewById(R.id.et_compareproducts_add_newsort_name);

        // Both buttons share this activity as listener, and onClick tells them apart by view id.
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_return:
                finish();
                break;

            case R.id.btn_head_save:
                // Trimming makes a name of only spaces count as empty.
                name = et_name.getText().toString().trim();
                if (NetworkUtil.checkNet(this)) {
                    if (salesId != null && !"".equals(salesId)) {
                        // When the company ID is null or empty, the click ends here with no
                        // message and no request.
                        if (companyId != null && !companyId.equals("")) {
                            if (name != null && !name.equals("")) {
                                // 添加分类请求
                                addClassify();

                            } else {
                                ToastUtil.toastshow(this, "请先输入分类名称...");
                            }
                        }

                    } else {
                        // Login is opened with request code 888, which onActivityResult matches;
                        // the new sales ID is only stored, so the user has to press save again.
                        Intent intent = new Intent(this, LoginActivity.class);
                        // 传一个等待登录成功后
                        // 重新获取SalesID的选项值
                        startActivityForResult(intent, 888);
                    }
                } else {
                    ToastUtil.toastshow(this, "无网络");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 添加分类请求
     *
     * @method addClassify
     */
    private void addClassify() {
        JSONObject params = new JSONObject();
        try {

            params.put("salesID", salesId);
            params.put("companyID", companyId);
            params.put("name", name);
            // The "addClassify" tag must equal the string OnHttpTaskSuccess checks, or the reply
            // is ignored.
            new Action(getHttpTaskHandler(), "addClassify")
                    .action(Constants.SALES_ADD_PRODUCT_SORT, params);
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * 从登录界面登录成功后带信息回来
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only result code 8888 from the login screen counts; any other result leaves salesId as
        // it was.
        if (requestCode == 888 && resultCode == 8888) {
            // 重新读取一下sales数据
            salesId = SalesUtil.getSalesId(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnHttpTaskSuccess(HttpTaskResult result) {

        // Replies to other requests on the shared handler are skipped by this tag check.
        if ("addClassify".equals(result.type)) {
            String response = result.response;
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // getJSONObject throws when "c" is missing, which lands in the catch and shows
                    // the failure toast.
                    JSONObject item = jsonobject.getJSONObject("c");

                    if (item != null && !item.equals("")) {

                        int results = item.getInt("result");
                        // The value is not kept, but a reply without "userKey" throws here and is
                        // treated as a parse failure.
                        item.getString("userKey");

                        // For example, a result of 1 shows success and returns 9999 to the caller,
                        // while 0 or a negative value keeps the screen open for another try.
                        if (results > 0) {
                            ToastUtil.toastshow(this, "添加成功");
                            // The result code is set before finish so that the calling screen
                            // receives it.
                            setResult(9999);
                            finish();
                        } else {
                            ToastUtil.toastshow(this, "添加失败");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toastshow(this, "返回数据失败");
                }
            } else {
                ToastUtil.toastshow(this, "返回数据失败");
            }
        }
    }

}
