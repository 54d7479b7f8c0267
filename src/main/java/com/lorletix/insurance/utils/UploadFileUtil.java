/*
 * Uploads one file as a multipart POST through HttpFileUpTool on a background thread, with a
 * progress dialog shown while it runs. The file is found by adding the title to Constants.SD_PHAT,
 * and the request carries the stored sales ID and the given record ID as JSON. The reply's
 * "c.result" decides which message the caller's Handler gets: 99 when the result is above zero,
 * and 88 when it is zero or less or the reply is empty. Parse errors and other exceptions show a
 * toast and send no Handler message.
 */
package com.lorletix.insurance.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.http.HttpFileUpTool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileUtil {
	
	/**
	 * Used for the sales ID lookup, the progress dialog and the failure toasts.
	 */
	private Context context;
	/**
	 * Receives message 99 or 88 from the worker thread when an upload ends.
	 */
	private Handler mHandler;
	
	public UploadFileUtil(Context context,Handler mHandler){
		
		this.context = context;
		this.mHandler = mHandler;
		
	}
	
	/**
	 * 上传文件
	 * @param title
	 * @param RecordID
	 */
	public void uploadFile(final String title,final String RecordID){
		
		// With no stored sales ID the method returns before any dialog or thread exists, so the
		// Handler gets nothing.
		final String salesId = SalesUtil.getSalesId(context);
		
		if (salesId == null ||salesId.equals("")){
			
			return;
			
		}
		
		// Created and shown on the calling thread, then dismissed from the worker thread in each
		// branch below.
		final ProgressDialog progressDialog = new ProgressDialog(context); 
	    
	    progressDialog.setMessage("正在上传..."); 
	    progressDialog.show();
		
	    new Thread(new Runnable() 
        { 
            public void run() 
            { 

            	// The title is both the file name added to the SD_PHAT prefix and the multipart
            	// field name used below.
            	String pathUrl = Constants.SD_PHAT+title;
	        	
				try{
					
					String paramsStrig;

					JSONObject json = new JSONObject();

					json.put("salesID", salesId);

					json.put("recordID", RecordID);

					// The "p" form field carries this JSON text, with the keys salesID and
					// recordID.
					paramsStrig = json.toString();

					// 上传图片的集合（通常用于有多个图片上传时，封装的集合）

					Map<String, File> files = new HashMap<String, File>();

					files.put(title, new File(pathUrl));

					// 上传的表单参数

					Map<String, String> params = new HashMap<String, String>();

					params.put("t", "sales_SalesAPI");

					params.put("a", "uploadMedia");

					params.put("p", paramsStrig);

					// 发送post请求

					String s = HttpFileUpTool.post(params,files);
					
					// A null or empty reply counts as failure and sends 88.
					if (s != null && !s.equals("")){
						
						JSONObject jsObj = null;
						
						try {
							
							jsObj = new JSONObject(s);
							
							// The reply must hold an object "c" with an int "result", or
							// JSONException jumps to the toast and no Handler message is sent.
							JSONObject jsEntity = jsObj.getJSONObject("c");
							
							int results = jsEntity.getInt("result");
							
							// For example, result 1 sends 99, while result 0 or -1 sends 88.
							if (results > 0) {

								Message msg = new Message();

								msg.what = 99;

								mHandler.sendMessage(msg);
								
								progressDialog.dismiss();

							} else {


								Message msg = new Message();

								msg.what = 88;

								mHandler.sendMessage(msg);
								
								progressDialog.dismiss();

							}
							
						} catch (JSONException e) {
							
							e.printStackTrace();
							
							progressDialog.dismiss();
							
							ToastUtil.toastshow(context, "上传失败");
							
						}
						
					} else {
						
						Message msg = new Message();

						msg.what = 88;

						mHandler.sendMessage(msg);
						
						progressDialog.dismiss();
						
					}
					

				} catch (JSONException e) {

					e.printStackTrace();

					ToastUtil.toastshow(context, "上传失败");

					progressDialog.dismiss();

			
				} catch (Exception e) {

					e.printStackTrace();

					ToastUtil.toastshow(context, "上传失败");

					progressDialog.dismiss();

				}


            } 
        }).start(); 
		
		
	}

}
