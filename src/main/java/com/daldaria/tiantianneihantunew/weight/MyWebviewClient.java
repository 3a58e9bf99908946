/*
 * A WebViewClient that forwards page start, page finish, load errors and every link the page
 * follows to one listener. The first three pass on no arguments. The listener must be set before
 * the client sees a page, because each callback calls it without a null check.
 */
package com.daldaria.tiantianneihantunew.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebviewClient extends WebViewClient {
    private WebLoadListenter pageLoadListenter;

    public MyWebviewClient(Context context) {
    }

    public void setPageLoadListenter(WebLoadListenter pageLoadListenter) {
        this.pageLoadListenter = pageLoadListenter;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageLoadListenter.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        pageLoadListenter.onPageFinished();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        pageLoadListenter.onReceivedError();
    }

    // gotoNext opens the link itself
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the web view from loading the URL, so a link opens only if gotoNext
        // loads it.
        pageLoadListenter.gotoNext(view, url);
        return true;
    }

    /**
     * gotoNext gets the view and the URL so that the implementer can load the link, replace it or
     * drop it.
     */
    public interface WebLoadListenter {
        void onPageStarted();

        void onPageFinished();

        void onReceivedError();

        void gotoNext(WebView view, String url);
    }
}
