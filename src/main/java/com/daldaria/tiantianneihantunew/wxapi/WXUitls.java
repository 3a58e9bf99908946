/*
 * Sends a web page link to WeChat through its open SDK, as a chat message or a timeline post. The
 * constructor creates and registers the API for each instance. share then builds the message from
 * a ShareParam and an explicit title, and adds a thumbnail only when the page image is already in
 * the download cache, so sharing never waits for a download.
 */
package com.daldaria.tiantianneihantunew.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldaria.tiantianneihantunew.utils.DownloadWebImgTask;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXUitls {
    // placeholder: the app's own id from the WeChat open platform goes here
    public static final String APP_ID = "wx0000000000000000";
    /**
     * Edge of the thumbnail in pixels; any cached image is stretched to 120 by 120, ignoring its
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    private Context context;
    private IWXAPI api;

    public WXUitls(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public void share(ShareParam param, boolean timeline, String title) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(param.getUrl()));
        msg.title = title;
        msg.description = param.getDescription();
        // A null image URL, a missing cache file or a file that does not decode all leave the
        // message without a thumbnail.
        File image = param.getImageUrl() == null ? null : DownloadWebImgTask.isExist(context, param.getImageUrl());
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeFile(image.getPath());
        if (bitmap != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
