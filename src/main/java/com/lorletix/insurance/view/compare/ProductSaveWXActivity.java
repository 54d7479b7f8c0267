/*
 * Shares one insurance product, or a pair of compared products, to WeChat as a link card with a
 * company logo image. onBaseCreate registers the WeChat API and reads the product fields from the
 * launching intent's extras. The two buttons call onwxshow with 1 or 2, which builds the share URL
 * and picks the bitmap by company id, then hands both to WXUtil when WeChat is reported installed.
 * Replies from WeChat arrive through onNewIntent, which passes the new intent to the API so that
 * onResp can show a toast for the result code.
 */
package com.lorletix.insurance.view.compare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorletix.insurance.R;
import com.lorletix.insurance.base.BaseVActivity;
import com.lorletix.insurance.view.wedget.SystemUtil;
import com.lorletix.insurance.view.wedget.WXUtil;

public class ProductSaveWXActivity extends BaseVActivity implements
		IWXAPIEventHandler, View.OnClickListener {
	private IWXAPI api;
	private Bitmap bmp;
	private Button btn_show_wx, btn_show_fd;
	private String p1_id, p2_id, p1_name, p2_name, p1_company, p2_company,
			p1_from, p2_from, type, content, url;

	/**
	 * Company id of the first product for single-product shares; the pair branch declares a local
	 * of the same name instead.
	 */
	private int c1_ID;
	/**
	 * Whether WeChat is installed, read once in getData; onwxshow only shares when this is true.
	 */
	private boolean result;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.compareproducts_wx_show);
		// The same app id is used to create and to register the API. handleIntent runs on the
		// launching intent so that a reply delivered at start also reaches onResp.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.handleIntent(getIntent(), this);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		getData();
	}

	public void getData() {
		result =  new SystemUtil(this).isInstallWx("com.lorletix.insurance");
		Intent intent = getIntent();
		p1_id = intent.getStringExtra("p1_id");
		p2_id = intent.getStringExtra("p2_id");
		p1_name = intent.getStringExtra("p1_name");
		p2_name = intent.getStringExtra("p2_name");
		p1_company = intent.getStringExtra("p1_company");
		p2_company = intent.getStringExtra("p2_company");
		// The sources are read under the keys p1_form and p2_form, so the sender must use those
		// spellings.
		p1_from = intent.getStringExtra("p1_form");
		p2_from = intent.getStringExtra("p2_form");
		type = intent.getStringExtra("type");
		content = intent.getStringExtra("content");
	}

	public void onwxshow(int Send) {

		// type is required: "p" means a single product and any other value means a pair. A null
		// type throws here.
		if (type.equals("p")) {
			// A missing or empty company falls back to 1; a non-numeric one throws
			// NumberFormatException.
			if ((p1_company != null) && !("".equals(p1_company))) {
				c1_ID = Integer.parseInt(p1_company);
			} else {
				c1_ID = 1;
			}
			// p1_id must be numeric. parseInt drops leading zeros, so p1_from "a" with p1_id "007"
			// gives .../product/a7/.
			url = "http://mbx.sharehost.example/product/" + p1_from + Integer.parseInt(p1_id)
					+ "/";
			// Company ids 1 to 5 each pick a logo. Any other id leaves bmp as it was, which is
			// null on the first share.
			if (c1_ID == 1) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_life_logo);
			} else if (c1_ID == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_ping_logo);
			} else if (c1_ID == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_ala_logo);
			} else if (c1_ID == 4) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_cpic_logo);
			} else if (c1_ID == 5) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_xc_logo);
			}
		} else {
			// Both company ids must be numeric here, with no fallback to 1 as in the
			// single-product branch.
			int c1_ID = Integer.parseInt(p1_company);
			int c2_ID = Integer.parseInt(p2_company);
			// For example, sources "a" and "b" with ids "12" and "034" give
			// .../product/pk/a12-b34/.
			url = "http://mbx.sharehost.example/product/pk/" + p1_from
					+ Integer.parseInt(p1_id) + "-" + p2_from
					+ Integer.parseInt(p2_id) + "/";
			// The outer switch picks the first product's company and the inner chain picks the
			// second's, choosing one of 25 pair images. Ids outside 1 to 5 on either side leave
			// bmp unchanged.
			switch (c1_ID) {
			case 1:
				if (c2_ID == 1) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_life_life);
				} else if (c2_ID == 2) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_life_ping);
				} else if (c2_ID == 3) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_life_ala);
				} else if (c2_ID == 4) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_life_cpic);
				} else if (c2_ID == 5) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_life_xc);
				}
				break;
			case 2:
				if (c2_ID == 1) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ping_life);
				} else if (c2_ID == 2) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ping_ping);
				} else if (c2_ID == 3) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ping_ala);
				} else if (c2_ID == 4) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ping_cpic);
				} else if (c2_ID == 5) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ping_xc);
				}
				break;
			case 3:
				if (c2_ID == 1) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ala_life);
				} else if (c2_ID == 2) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ala_ping);
				} else if (c2_ID == 3) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ala_ala);
				} else if (c2_ID == 4) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ala_cpic);
				} else if (c2_ID == 5) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_ala_xc);
				}
				break;
			case 4:
				if (c2_ID == 1) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_cpic_life);
				} else if (c2_ID == 2) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_cpic_ping);
				} else if (c2_ID == 3) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_cpic_ala);
				} else if (c2_ID == 4) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_cpic_cpic);
				} else if (c2_ID == 5) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_cpic_xc);
				}
				break;
			case 5:
				if (c2_ID == 1) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_xc_life);
				} else if (c2_ID == 2) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_xc_ping);
				} else if (c2_ID == 3) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_xc_ala);
				} else if (c2_ID == 4) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_xc_cpic);
				} else if (c2_ID == 5) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.pk_xc_xc);
				}
				break;
			default:
				break;
			}
		}

		// Send 1 (btn_show_wx) puts the product name, or both names joined by "pk", in the title,
		// with content as the description. Send 2 (btn_show_fd) leaves the title empty and puts
		// the name followed by the bracketed content in the description.
		if (result) {
			switch (Send) {
			case 1:
				if (type.equals("p")) {
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send, p1_name,
							content);
				} else {
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send,
							p1_name + "pk" + p2_name, content);
				}
				break;
			case 2:
				if (type.equals("p")) {
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send, "",
							p1_name + "[" + content + "]");
				} else {
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send, "",
							p1_name + "pk" + p2_name + "[" + content + "]");
				}
				break;

			default:
				break;
			}
		} else {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initViews() {
		View v = findViewById(R.id.txt_title);
		showView(v, getString(R.string.compareproducts_wx_show_title),
				2);
		btn_show_wx = (Button) findViewById(R.id.btn_show_wx);
		btn_show_fd = (Button) findViewById(R.id.btn_show_fd);
		btn_show_wx.setOnClickListener(this);
		btn_show_fd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_wx:
			onwxshow(1);
			break;
		case R.id.btn_show_fd:
			onwxshow(2);
			break;
		case R.id.btn_head_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current for later calls. getData is not run again, so the
		// product fields stay those of the first launch.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		// Success, user cancel and auth denied each get their own message; every other code gets a
		// generic one.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
			break;
		default:
			result = "出现异常";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
}
