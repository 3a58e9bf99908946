/*
 * Gathers share data from the loaded page into a ShareParam. initParam replaces the object, then
 * each load method injects a javascript: URL that reads an element's innerHTML and passes it back
 * through window.getshare to the matching setter. The setters write into whichever ShareParam is
 * current, so initParam must run first.
 */
package com.daldaria.tiantianneihantunew.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daldaria.tiantianneihantunew.wxapi.ShareParam;

public class MyJSInterfaceGetShareParma {
    private WebView view;
    /**
     * Stays null until initParam runs.
     */
    private ShareParam shareParam = null;

    public MyJSInterfaceGetShareParma(WebView view) {
        this.view = view;
    }

    @JavascriptInterface
    public void loadDesc() {
        view.loadUrl("javascript:(function(){ " +
                "window.getshare.setDesc(document.getElementById(\"sz_descdesc\").innerHTML);})()");
    }

    @JavascriptInterface
    public void loadImgUrl() {
        view.loadUrl("javascript:(function(){ " +
                "window.getshare.setImageUrl(document.getElementById(\"sz_shareimgshareimg\").innerHTML);})()");
    }

    @JavascriptInterface
    public void loadLink() {
        view.loadUrl("javascript:(function(){ " +
                "window.getshare.setLink(document.getElementById(\"sz_linklink\").innerHTML);})()");
    }

    public void initParam() {
        // A new object is created first so that the previous page's values are not carried over;
        // the three replies arrive later from the page.
        shareParam = new ShareParam();
        loadDesc();
        loadImgUrl();
        loadLink();
    }

    @JavascriptInterface
    public void setTitle(String title) {
        shareParam.setTitle(title);
    }

    @JavascriptInterface
    public void setDesc(String msg_desc) {
        shareParam.setDescription(msg_desc);
    }

    @JavascriptInterface
    public void setImageUrl(String imgurl) {
        shareParam.setImageUrl(imgurl);
        // The image is downloaded in the background only when isExist returns null.
        if (DownloadWebImgTask.isExist(view.getContext(), imgurl) == null) {
            new DownloadWebImgTask(view.getContext()).execute(imgurl);
        }
    }

    @JavascriptInterface
    public void setLink(String msg_link) {
        shareParam.setUrl(msg_link);
    }

    public ShareParam getShareParam() {
        return shareParam;
    }

    public void setShareParam(ShareParam shareParam) {
        this.shareParam = shareParam;
    }
}
