/*
 * Collects a custom product's name and five detail values and sends them to the server under a
 * parent classification given by the launching Intent. onBaseCreate reads ps_ID, ps_From and
 * companyId from the Intent and the sales ID from SalesUtil, then initViews binds the fields and
 * buttons. Saving goes through addProduct, which checks the name, the network, the sales ID and
 * then the company and classification IDs before it builds and sends the request tagged
 * "addProduct". A missing sales ID opens login instead, and onActivityResult rereads it on return.
 * OnHttpTaskSuccess handles the matching reply and closes the screen with result code 8888 when
 * the server reports a positive result.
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
 * 添加自定义分类产品
 */
public class AddNewProductActivity extends AbsActivity implements
        View.OnClickListener {

    private Button btn_back, btn_save;// 返回、保存
    /**
     * The first field is the product name, and the second through sixth fill the nested detail
     * object in addProduct.
     */
    private EditText et_text1, et_text2, et_text3, et_text4, et_text5, et_text6, et_text7, et_text8,
            et_text9, et_text10, et_text11, et_text12, et_text13, et_text14, et_text15,
            et_text16, et_text17, et_text18, et_text19, et_text20,et_text21,et_text22,
            et_text23,et_text24,et_text25,et_text26;// 输入的产品信息
    private String salesId, companyId;
    /**
     * Replaced in onBaseCreate by the "ps_ID" extra, which is null when that extra is absent;
     * addProduct sends nothing while it is null or empty.
     */
    private String ps_ID = "";// 上一级分类中点击的分类，把该分类的id传入作为添加产品后产品的分类id
    /**
     * Compared against "sy" when sortIDStr is built; every other value gives the "sa-" prefix.
     */
    private String ps_From = "";// 上级是否为系统,sy:系统，sa:自定义

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up the fields and buttons.
        setContentView(R.layout.compareproducts_add_newproduct);

        ps_ID = getIntent().getStringExtra("ps_ID");
        ps_From = getIntent().getStringExtra("ps_From");
        companyId = getIntent().getStringExtra("companyId");
        // Read once here and refreshed only when login returns through onActivityResult.
        salesId = SalesUtil.getSalesId(this);
        initViews();

    }

    @Override
    protected void initViews() {

        View view = findViewById(R.id.txt_title);
        showView(view, getString(R.string.compareproducts_add_Product), 0);

        btn_back = (Button) findViewById(R.id.btn_head_return);
        btn_save = (Button) findViewById(R.id.btn_head_save);
        // Each field is bound to the layout id with the same number, so et_text1 is the view whose
        // id ends in add1.
        et_text1 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add1);
        et_text2 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add2);
        et_text3 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add3);
        et_text4 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add4);
        et_text5 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add5);
        et_text6 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add6);
        et_text7 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add7);
        et_text8 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add8);
        et_text9 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add9);
        et_text10 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add10);
        et_text11 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add11);
        et_text12 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add12);
        et_text13 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add13);
        et_text14 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add14);
        et_text15 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add15);
        et_text16 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add16);
        et_text17 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add17);
        et_text18 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add18);
        et_text19 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add19);
        et_text20 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add20);
        et_text21 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add21);
        et_text22 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add22);
        et_text23 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add23);
        et_text24 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add24);
        et_text25 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add25);
        et_text26 = (EditText) findViewById(R.id.et_compareproducts_add_newproduct_add26);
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
                // All checks before sending happen inside addProduct, not here.
                addProduct();
                break;

            default:
                break;
        }
    }

    /**
     * 添加自定义产品
     *
     * @method addProduct
     */
    private void addProduct() {

        // The name is checked first and without trimming, so an empty name shows its toast even
        // when there is no network, while a name of only spaces passes.
        if (!et_text1.getText().toString().equals("")) {
            if (NetworkUtil.checkNet(this)) {
                if (salesId != null && !"".equals(salesId)) {
                    // Both the company ID and the classification ID must be non-empty; if either
                    // is missing, the click ends with no message and no request.
                    if (companyId != null && !companyId.equals("")
                            && ps_ID != null && !ps_ID.equals("")) {

                        JSONObject params = new JSONObject();
                        String sortIDStr;
                        // For example, ps_From "sy" with ps_ID "12" gives "sy-12", and any other
                        // ps_From with the same ID gives "sa-12".
                        if (ps_From.toString().equals("sy")) {

                            sortIDStr = "sy-" + ps_ID;

                        } else {
                            sortIDStr = "sa-" + ps_ID;
                        }

                        try {
                            params.put("salesID", salesId);
                            params.put("name", et_text1.getText().toString());
                            params.put("companyID", companyId);
                            params.put("sortIDStr", sortIDStr);
                            params.put("city", "000000");

                            // The five detail values are sent as a nested object under "detail",
                            // not as top-level keys, and each is sent untrimmed, empty text
                            // included.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("base_sex",
                                    et_text2.getText().toString());
                            jsonObject.put("base_term",
                                    et_text3.getText().toString());
                            jsonObject.put("base_methods",
                                    et_text4.getText().toString());
                            jsonObject.put("base_insured",
                                    et_text5.getText().toString());
                            jsonObject.put("base_wait",
                                    et_text6.getText().toString());

                            params.put("detail", jsonObject);

                            // The "addProduct" tag must equal the string OnHttpTaskSuccess checks,
                            // or the reply is ignored.
                            new Action(getHttpTaskHandler(), "addProduct")
                                    .action(Constants.SALES_ADD_PRODUCT,
                                            params);
                        } catch (JSONException e) {
                            // If building the JSON fails, no request is sent and the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Login is opened with request code 888, which onActivityResult matches; the
                    // user has to press save again after logging in.
                    Intent intent = new Intent(this, LoginActivity.class);
                    // 传一个等待登录成功后
                    // 重新获取SalesID的选项值
                    startActivityForResult(intent, 888);
                }
            } else {
                ToastUtil.toastshow(this, "无网络");
            }
        } else {
            ToastUtil.toastshow(this, "请输入产品名称");
        }
    }

    /**
     * 从登录界面登录成功后带信息回来
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only result code 8888 from the login screen counts; any other result leaves salesId
        // unchanged.
        if (requestCode == 888 && resultCode == 8888) {
            // 重新读取一下sales数据
            salesId = SalesUtil.getSalesId(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnHttpTaskSuccess(HttpTaskResult result) {
        // Replies to other requests on the shared handler are skipped by this tag check.
        if ("addProduct".equals(result.type)) {
            String response = result.response;
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // getJSONObject throws when "c" is missing, which sends control to the catch
                    // below.
                    JSONObject item = jsonobject.getJSONObject("c");

                    if (item != null && !item.equals("")) {

                        int results = item.getInt("result");
                        // The value is not kept, but a reply without "userKey" throws here and is
                        // handled as a parse failure.
                        item.getString("userKey");

                        // For example, a result of 1 shows success and closes with 8888, while 0
                        // or a negative value keeps the screen open.
                        if (results > 0) {
                            ToastUtil.toastshow(this, "添加成功");
                            // The caller receives 8888 here, where the classification screen
                            // returns 9999.
                            setResult(8888);
                            finish();
                        } else {
                            ToastUtil.toastshow(this, "添加失败");
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure here only prints the stack trace and shows no toast, unlike
                    // an empty response.
                    e.printStackTrace();
                }
            } else {
                ToastUtil.toastshow(this, "返回数据失败");
            }
        }

    }

}
