/*
 * Sends a text message to a WeChat chat through the WeChat Open SDK. The only outcome reported
 * here is a missing WeChat app, which goes to the listener.
 */
package com.jaldanor.inspect.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a text to WeChat friends through the WeChat SDK.
 */
public class WXShare {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private final IWXAPI api;
    private OnResponseListener listener;

    public WXShare(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Registers the app id with WeChat; call this before share.
     */
    public void register() {
        api.registerApp(APP_ID);
    }

    public void unregister() {
        api.unregisterApp();
    }

    public void share(String text) {
        // This is the only place this class calls the listener, so setListener must come first
        // whenever WeChat may be missing.
        if (!api.isWXAppInstalled()) {
            listener.onFail("未安装微信app");
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives the request a distinct transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // WXSceneSession sends the message to a chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
