/*
 * Shows one knowledge entry picked by the caller (title, image, HTML body) and lets the user share
 * it through WeChat. onBaseCreate sets up the WeChat API and stores the isInstallWx check. It then
 * calls initViews, which finds the views and calls init. init reads the K_Name, K_ID and K_Photo
 * extras, loads the image and, when online, requests the body through KnowledgeBean tagged "data".
 * OnHttpTaskSuccess renders that body and keeps it in content for sharing. The header button opens
 * a bottom popup, and its buttons route through onClick to onwxshow, which builds the share link
 * and chooses a thumbnail.
 */
package com.lorletix.insurance.view.kownlegde;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorletix.insurance.R;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.bean.KnowledgeBean;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.ImageLoader;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.PhotoUtil;
import com.lorletix.insurance.view.wedget.SystemUtil;
import com.lorletix.insurance.view.wedget.WXUtil;

import java.util.Map;

/*
 * @说  明： 行业数据具体内容
 */
public class IndustryDateActivity extends AbsActivity implements OnClickListener,IWXAPIEventHandler{
	
	private TextView tvTitle;   //标题
	private TextView tvContent;  //内容
	private String k_ID;  //知识ID
	private String path;  //图片路径
    private ImageView ivPhoto; //图片
    private Button btn_shwo_wx;   //分享微信
	private Button btn_shwo_fd;   //分享朋友圈
	private Button btn_show_edit;
	private Button btn_show_detele;
	private String url;
	private String title;
	private String content;
	/**
	 * Holds what isInstallWx returned; onwxshow shares only when it is true.
	 */
	private boolean result;
	private PopupWindow popupWindow;
	
	/********微信***********/
	private IWXAPI api;
	
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.industrydata_list_click_item);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// handleIntent hands the launching intent to onReq and onResp, which here do nothing.
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WX_APP_ID");
		result = new SystemUtil(this)
				.isInstallWx("com.lorletix.insurance");
		initViews();   //初始化Views
	    // initListeners must follow initViews because it attaches to btn_shwo_wx, which initViews
	    // assigns.
	    initListeners();  //初始化监听器
	}
	/**
	 * 获得控件赋值
	 */
	private void init(){
	    Intent in = getIntent(); 
	    ImageLoader mImageLoader = new ImageLoader();
		// getExtras returns null when the intent carries no extras, so callers must supply K_Name,
		// K_ID and K_Photo.
		Bundle mBundle = in.getExtras();   //获取跳转界面传递过来的数据
		title = mBundle.getString("K_Name");
		tvTitle.setText(title);   //获取标题的值
		k_ID = mBundle.getString("K_ID");  //获取所传递的K_ID
		path = mBundle.getString("K_Photo");
		//加载图片
	    if(path != null && !"".equals(path)){
	    	// The image is requested only when K_Photo is non-empty.
	    	mImageLoader.loadImage(path, ivPhoto);
	     }
	    //加载内容
	    if(k_ID != null && !"".equals(k_ID)){
	    	//判断是否连接网络
	    	if(NetworkUtil.checkNet(this)){
	    		KnowledgeBean kb =new KnowledgeBean(getHttpTaskHandler(),"data");
	    		// K_ID must be a decimal integer string for parseInt; when offline no request is
	    		// sent, and this class never sets the body text.
	    		kb.getKnowledgeInfo(Integer.parseInt(k_ID));
	    	}
	    }
	}

	@Override
	protected void initViews() {
		View v = findViewById(R.id.txt_title);   //标题
		// The header's save button is relabeled and used to open the share popup.
		btn_shwo_wx = (Button) v.findViewById(R.id.btn_head_save);
		btn_shwo_wx.setText(getString(R.string.IndustryData_listitem_show));
		TextView txt_title = (TextView) v.findViewById(R.id.txt_head_content);
		txt_title.setText(getString(R.string.IndustryData));
	    tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		// init runs last because it writes into tvTitle and ivPhoto, which must already be found.
		init();
	}

	private void initListeners() {
		btn_shwo_wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   showPopupWindow();
			}
		});
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// Only replies tagged "data", the tag given to KnowledgeBean in init, are handled, and
		// only the first row is read.
		if("data".equals(result.type)){
			if(result.getResultDatas().size() > 0){
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) result
				.getResultDatas().get(0);
				try{
					// content is also the share description, so it stays null if the user shares
					// before this reply arrives.
					content = (String) map.get("KC_Content");
					if(content == null || "".equals(content)){
				        tvContent.setText("没有数据内容");
				    }else{
				       tvContent.setText(Html.fromHtml(content));
				    }
			      }catch(Exception e){
			         // Any exception, such as KC_Content not being a String, falls back to the
			         // same no-content text.
			         tvContent.setText("没有数据内容");
			      }
			}
		}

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
		case R.id.popup_show_cancle:
			// These popup buttons exist only after showPopupWindow has created popupWindow, so it
			// is non-null here.
			popupWindow.dismiss();
			break;
		case R.id.btn_head_return:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 显示popupWindow并赋予监听
	 */
	public void showPopupWindow(){
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_click_show, null);
		Button bt_clear = (Button) linearLayout.findViewById(R.id.popup_show_cancle);
		bt_clear.setOnClickListener(this);
		btn_shwo_wx = (Button) linearLayout.findViewById(R.id.btn_show_wx);
		btn_shwo_wx.setOnClickListener(this);
		btn_shwo_fd = (Button) linearLayout.findViewById(R.id.btn_show_fd);
		btn_shwo_fd.setOnClickListener(this);
		btn_show_detele = (Button) linearLayout.findViewById(R.id.btn_show_delete);
		// Delete and edit are hidden, leaving only the two share choices and cancel.
		btn_show_detele.setVisibility(View.GONE);
		btn_show_edit = (Button) linearLayout.findViewById(R.id.btn_show_edit);
		btn_show_edit.setVisibility(View.GONE);
		// The window is configured on the first call only and reused after that.
		if(popupWindow == null){
			popupWindow = new PopupWindow(this);
			// A background is set together with outside-touchable so that touches outside the
			// popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(linearLayout);
			popupWindow.setWidth(LayoutParams.FILL_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		popupWindow.showAtLocation(btn_shwo_wx, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}
	
	@Override
	public void onResp(BaseResp resp) {
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent before it goes to the WeChat
		// handler.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	public void onwxshow(int Send){
	      url = "http://share.example/knowledge/" + Integer.parseInt( k_ID) + "/";
	      // A thumbnail is looked up by K_ID, and a null result falls back to the app logo.
	      Bitmap bt = PhotoUtil.getSaleBitmap(k_ID);    
	      if(result){
	    	  // Send 1 comes from btn_show_wx and Send 2 from btn_show_fd; any other value does
	    	  // nothing.
	    	  switch(Send){
	    	  case 1:
	    		  if(bt != null){
	    			  new WXUtil(this, api).uploadUrlPic(url, bt, 1, title, content);
	    		  }else{
	    			  Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
	    			  // With the logo fallback, the title argument is empty and the description is
	    			  // title and content joined.
	    			  new WXUtil(this, api).uploadUrlPic(url, bmp, 1, "", title + content);
	    		  }
	    		  break;
	    	  case 2:
	    		  if(bt != null){
	    			  // This choice passes the title with an empty description, whichever
	    			  // thumbnail is used.
	    			  new WXUtil(this, api).uploadUrlPic(url, bt, 2, title,"");
	    		  }else{
	    			  Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
	    			  new WXUtil(this, api).uploadUrlPic(url, bmp, 2, title,"");
	    		  }
	    		  break;
	    	  }
	      }else{
	    	  // Reached whenever the install check in onBaseCreate returned false.
	    	  Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
	      }
	}
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
