/*
 * Drives the product comparison tab: its buttons open the comparison, collection and record
 * screens, and its header button opens a popup that shares a link card to WeChat friends or
 * moments. onCreateView builds the views, asks for the device's company in a dialog when none is
 * stored, and sets up the WeChat API and the sales id. onResume then uses that sales id to show or
 * hide the collection and record panels and requests their counts, which arrive in
 * OnHttpTaskSuccess under the "salesStatus" type. A broadcast receiver, registered once in
 * onResume and removed in onDestroy, dismisses the popup.
 */
package com.lorletix.insurance.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsFragment;
import com.lorletix.insurance.bean.SalesBean;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.CompanyUtil;
import com.lorletix.insurance.utils.ImeiUtil;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.SharedPreUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.User;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.lorletix.insurance.view.adapter.CompanyAdapter;
import com.lorletix.insurance.view.compare.ProductPKcacheActivity;
import com.lorletix.insurance.view.me.CollectionActivity;
import com.lorletix.insurance.view.me.RecordActivity;
import com.lorletix.insurance.view.wedget.SystemUtil;
import com.lorletix.insurance.view.wedget.WXUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareProductsFragment extends AbsFragment implements
		OnClickListener, IWXAPIEventHandler {
	private View rootView;
	private Button btn_start;
	private LinearLayout ll_myCollect, ll_myRecord;
	private TextView tv_myCollect, tv_myRecord;
	private Button btn_head_return;
	private Button btn_head_save;
	private TextView txt_head_content;
	private ListView lvCompanyList;
	private String companyId;
	private PopupWindow ppDetail;
	private IWXAPI api;
	private Bitmap bmp;
	/**
	 * Set in initWeixin from the WeChat install check; onwxshow shares only when it is true.
	 */
	private boolean result;
	/**
	 * Null or empty means no sales user, which hides the collection and record panels in onResume.
	 */
	private String salesId;
	private ClosePopWindowBroadcast mBroadcast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.pk_fragment, null);
		// initCompany may open the company dialog right away; initWeixin has to set salesId here
		// because onResume, which runs afterwards, reads it.
		initViews();
		initCompany();
		initWeixin();
		return rootView;
	}

	private void initReceiver() {
		// 只注册一次，避免每次onResume重复注册
		if (mBroadcast != null) {
			return;
		}
		IntentFilter mFilter = new IntentFilter("com.close.main.popwindow.action");
		mBroadcast = new ClosePopWindowBroadcast();
		getActivity().registerReceiver(mBroadcast, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only what initReceiver registered, and forgets it so that the next
		// initReceiver registers it again.
		if (mBroadcast != null) {
			getActivity().unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	private void initWeixin() {
		// 初始化微信相关
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
		// The hosting activity is passed as the event handler, so the cast throws
		// ClassCastException unless it implements IWXAPIEventHandler.
		api.handleIntent(getActivity().getIntent(), (IWXAPIEventHandler) getActivity());
		api.registerApp("YOUR_WX_APP_ID");
		// 是否有salesId
		salesId = SalesUtil.getSalesId(getActivity());
		// 微信是否装了
		result = new SystemUtil(getActivity()).isInstallWx("com.lorletix.insurance");
	}

	@Override
	public void onResume() {
		// salesId is read only in initWeixin, so an id stored later shows up only after the view
		// is created again.
		if (salesId != null && !salesId.equals("")) {
			getSalesStatus();
			ll_myCollect.setVisibility(View.VISIBLE);
			ll_myRecord.setVisibility(View.VISIBLE);
		} else {
			ll_myCollect.setVisibility(View.GONE);
			ll_myRecord.setVisibility(View.GONE);
		}
		initReceiver();
		super.onResume();
	}

	/**
	 * 获取收藏和记录
	 * */
	private void getSalesStatus() {
		// The answer comes back through the HTTP task handler to OnHttpTaskSuccess, matched by the
		// "salesStatus" type; a non-numeric salesId makes Integer.parseInt throw.
		if (NetworkUtil.checkNet(getActivity())) {
			if (salesId != null && !salesId.equals("")) {
				SalesBean sb = new SalesBean(getHttpTaskHandler(),
						Integer.parseInt(salesId), "salesStatus");
				sb.getSalesStatus();
			}
		} else {
			ToastUtil.toastshow(getActivity(), "无网络");
		}

	}

	private void initViews() {
		btn_head_return = (Button) rootView.findViewById(R.id.btn_head_return);
		btn_head_return.setVisibility(View.GONE);
		btn_head_save = (Button) rootView.findViewById(R.id.btn_head_save);
		btn_head_save.setText(R.string.app_share_friend);
		txt_head_content = (TextView) rootView
				.findViewById(R.id.txt_head_content);
		txt_head_content.setText(R.string.app_name);
		btn_head_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupWindows();
			}
		});

		btn_start = (Button) rootView
				.findViewById(R.id.btn_pk_fragment_start);
		ll_myCollect = (LinearLayout) rootView
				.findViewById(R.id.ll_pk_fragment_mycollect);
		ll_myRecord = (LinearLayout) rootView
				.findViewById(R.id.ll_pk_fragment_myrecord);

		tv_myCollect = (TextView) rootView
				.findViewById(R.id.tv_pk_fragment_mycollect_number);
		tv_myRecord = (TextView) rootView
				.findViewById(R.id.tv_pk_fragment_myrecord_number);

		btn_start.setOnClickListener(this);
		ll_myCollect.setOnClickListener(this);
		ll_myRecord.setOnClickListener(this);
	}

	/**
	 * 弹出窗口
	 */
	public void showPopupWindows() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.popup_click_show, null);
		// 取消
		Button bt_clear = (Button) view.findViewById(R.id.popup_show_cancle);
		bt_clear.setOnClickListener(this);
		// 微信朋友
		Button btn_shwo_wx = (Button) view.findViewById(R.id.btn_show_wx);
		btn_shwo_wx.setOnClickListener(this);
		// 朋友圈
		Button btn_shwo_fd = (Button) view.findViewById(R.id.btn_show_fd);
		btn_shwo_fd.setOnClickListener(this);
		// 删除
		Button btn_show_detele = (Button) view
				.findViewById(R.id.btn_show_delete);
		btn_show_detele.setVisibility(android.view.View.GONE);
		// 编辑
		Button btn_show_edit = (Button) view.findViewById(R.id.btn_show_edit);
		btn_show_edit.setVisibility(android.view.View.GONE);
		// Built once and reused; the empty BitmapDrawable background together with outside touch
		// lets a tap outside the popup dismiss it.
		if (ppDetail == null) {
			ppDetail = new PopupWindow(getActivity());
			ppDetail.setBackgroundDrawable(new BitmapDrawable());
			ppDetail.setTouchable(true);
			ppDetail.setOutsideTouchable(true);
			ppDetail.setContentView(view);
			ppDetail.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			ppDetail.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			ppDetail.setAnimationStyle(R.style.popuStyle);
		}
		ppDetail.showAtLocation(btn_head_save, Gravity.BOTTOM, 0, 0);
		ppDetail.update();
	}

	/*
	 * 微信好友点击分享 Send：1朋友,2朋友圈
	 */
	private void onwxshow(int Send) {
		String url = "http://app-share.example/download";
		String title = getActivity().getResources().getString(
				R.string.app_share_title);
		String content = getActivity().getResources().getString(
				R.string.app_share_content);
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_logo);
		// 微信是否安装
		if (result) {
			// 微信
			switch (Send) {
			case 1:

				new WXUtil(getActivity(), api).uploadUrlPic(url, bmp, Send, title,
						content);
				break;
			case 2:

				new WXUtil(getActivity(), api).uploadUrlPic(url, bmp, Send, "", content
						+ "[" + title + "]");
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化设备所属公司信息
	 */
	private void initCompany() {
		try {
			User jsonUser = UserInfoUtil
					.getUserInfo(getActivity());
			if (jsonUser != null) {
				companyId = jsonUser.getCompanyID();
				if (companyId == null || "".equals(companyId)) {
					showDialogs();
				}
			} else {
				showDialogs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showDialogs();
		}
	}

	/**
	 * The dialog is shown first so its own layout is in place; the custom layout set on its window
	 * afterwards replaces it.
	 */
	private void showDialogs() {
		final AlertDialog dialog = new AlertDialog.Builder(
				getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.company_select);

		lvCompanyList = (ListView) window.findViewById(R.id.lvCompanyList);
		CompanyAdapter ca = new CompanyAdapter(getActivity());
		lvCompanyList.setAdapter(ca);
		lvCompanyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is a map whose "C_ID" is stored on the user, set as the JPush alias,
				// resolved to a company name and, when online, registered with the server together
				// with the IMEI.
				Map<String, String> company = (Map<String, String>) parent
						.getItemAtPosition(position);
				try {
					User jsonUser = UserInfoUtil
							.getUserInfo(getActivity());
					// 设置选择的设备公司信息
					jsonUser.setCompanyID(company.get("C_ID"));
					JPushInterface.setAliasAndTags(getActivity(),
							company.get("C_ID"), null);

					int companyId = Integer.valueOf(company.get("C_ID"));
					jsonUser.setCompanyName(CompanyUtil.getCompanyName(
							getActivity(), companyId));
					UserInfoUtil.setUserInfo(getActivity(), jsonUser);
					if (NetworkUtil.checkNet(getActivity())) {
						JSONObject json = new JSONObject();
						json.put("imei", ImeiUtil.getImei(getActivity()));
						json.put("companyID", companyId);
						new Action(getHttpTaskHandler(), "").action(
								Constants.IMEI_COMPANY_REGISTER,
								json);
					}
					// The hosting activity's overlay image is shown only while the "mainImageView"
					// flag reads 0, and the flag is set at once; tapping the image hides it.
					int mainImageView = SharedPreUtil.getFirst(getActivity(), "mainImageView");
					if(mainImageView == 0){
						final ImageView mainIv = (ImageView) (getActivity().findViewById(R.id.mainImageView));
						mainIv.setVisibility(View.VISIBLE);
						SharedPreUtil.setFirst(getActivity(), "mainImageView");
						mainIv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mainIv.setVisibility(View.GONE);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, since the user info was saved before the JSON
				// step.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		if ("salesStatus".equals(result.type)) {
			List<Map<String, String>> listProductInfo = result
					.getResultDatas();
			if (listProductInfo.size() > 0) {
				Map<String, String> map = listProductInfo.get(0);
				try {
					String FavoriteNum = map.get("SS_FavoriteNum").toString();
					String RecordNum = map.get("SS_RecordNum").toString();
					tv_myCollect.setText(FavoriteNum);
					tv_myRecord.setText(RecordNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * WeChat callbacks go to the hosting activity passed in initWeixin, so these stay empty.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

	}

	/**
	 * Serves the start button, the two panels and the popup buttons; only cancel dismisses the
	 * popup, the share choices leave it open.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_show_wx:
			// 微信朋友
			onwxshow(1);
			break;
		case R.id.btn_show_fd:
			// 朋友圈
			onwxshow(2);
			break;
		case R.id.btn_pk_fragment_start:
			startActivity(new Intent(getActivity(),
					ProductPKcacheActivity.class));
			break;
		case R.id.ll_pk_fragment_mycollect:
			startActivity(new Intent(getActivity(), CollectionActivity.class));
			break;
		case R.id.ll_pk_fragment_myrecord:
			startActivity(new Intent(getActivity(), RecordActivity.class));
			break;
		case R.id.popup_show_cancle:
			ppDetail.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The animation always runs on btn_start with a constant-rate interpolator.
	 */
	public void showAnimation(View view) {
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.start_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		btn_start.startAnimation(operatingAnim);
	}
	
	/**
	 * 接收关闭弹出窗口的广播
	 *
	 */
	private class ClosePopWindowBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.close.main.popwindow.action") && ppDetail != null){
				ppDetail.dismiss();
			}
		}
		
	}
}
