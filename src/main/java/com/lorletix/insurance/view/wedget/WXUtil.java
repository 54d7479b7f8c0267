/*
 * Builds a webpage share message with a title, a description and an optional thumbnail, and sends
 * it through the injected IWXAPI either to a chat or to the timeline.
 */
package com.lorletix.insurance.view.wedget;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享网页
 */
public class WXUtil {

	private IWXAPI api;

	public WXUtil(Context context, IWXAPI api) {
		this.api = api;
	}

	/**
	 * @param thumb 缩略图, 可为 null
	 * @param send 1 发送给好友, 2 分享到朋友圈
	 */
	public void uploadUrlPic(String url, Bitmap thumb, int send, String title, String description) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			// 微信缩略图不能超过32K
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes each request's transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only 2 selects the timeline; 1 and any other value send the message to a chat session.
		req.scene = send == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
