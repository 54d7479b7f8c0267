package com.lorletix.insurance.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorletix.insurance.constant.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * Downloads sales record files one at a time on a single background thread. Results are posted to
 * the handler as 1 done, 2 failed and 3 already present.
 */
public class LoadRecords {
	
	private List<String> task;
	private boolean isloop;
	private Thread workThread;
	private String salesID1;
	private String salesID2;
	private Handler handler;
	
	public LoadRecords(Context context){
		
		try {
			String salesID= SalesUtil.getSalesId(context);
			StringBuffer sb = new StringBuffer(salesID);
			// The sales ID is split into its first 3 characters and the rest. Both parts must be
			// numeric for parseInt; an ID shorter than 3 characters is only logged here, and then
			// every download fails.
			salesID1 = sb.substring(0, 3);
			salesID2 = sb.substring(3, sb.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String s = "文件下载完成:" + msg.obj;
					break;
				case 2:
					String str ="文件下载失败 :" + msg.obj;
					break;
				case 3:
					String string = "文件已存在 :" + msg.obj;
					break;
				default:
					break;
				}
			}
			
		};
	
		isloop = true;
		task = Collections.synchronizedList(new ArrayList<String>());
		
		workThread = new Thread(){
			@Override
			public void run() {
				while(isloop){
					while(!task.isEmpty()){
						// 获得文件名字
						String path = task.get(0);
						// The file is skipped if it already exists, so a partial earlier save is
						// never downloaded again.
						File file = new File(Constants.SD_PHAT + path);
						task.remove(0);
						if(file.exists()){
							Message msg = Message.obtain(handler, 3, file.getAbsolutePath());
							msg.sendToTarget();
							continue;
						}
						try {
							int id1 = Integer.parseInt(salesID1);
							int id2 = Integer.parseInt(salesID2);;
							
							// Both parts go through parseInt, so leading zeros are dropped from
							// the URL: "007" becomes 7.
							HttpEntity entity = HttpUtils.getEntity(Constants.IMAGE_URL + "/salesRecord/" + id1 + "/" + id2 +"/" + path, null, 1);
							
							Log.i("info", Constants.IMAGE_URL + "/salesRecord/" + Integer.parseInt(salesID1) + "/" + Integer.parseInt(salesID2) +"/" + path);
							InputStream in = HttpUtils.getStream(entity);
							
							StreamUtils.save(in, file);
							Message msg = Message.obtain(handler, 1, path);
							msg.sendToTarget();
							
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException | NumberFormatException e) {
							Message msg = Message.obtain(handler, 2, path);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
					
					try {
						// Sleeps until downLoad calls notify. The list is checked again under the
						// lock downLoad notifies with, so work added since the check above is not
						// left waiting.
						synchronized (workThread) {
							if (task.isEmpty())
								workThread.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		workThread.start();
	}
	
	public void downLoad(String path) {
		// A path already queued is ignored. A path that was removed, even if not yet finished, can
		// be queued again.
		if(!task.contains(path)){
			task.add(path);
			synchronized (workThread) {
				workThread.notify();
			}
		}
	}
	
}
