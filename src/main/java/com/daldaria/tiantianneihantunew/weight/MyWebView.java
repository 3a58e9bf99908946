/*
 * A web view with JavaScript turned on that passes each page title it receives, through a chrome
 * client set in its constructor, to the listener given by setWebLoadListenter. That listener must
 * be set before the first title arrives, because the callback calls it without checking for null.
 */
package com.daldaria.tiantianneihantunew.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebView extends WebView {
    private WebLoadListenter webLoadListenter;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                webLoadListenter.onReceivedTitle(view, title);
            }
        });
    }

    public void setWebLoadListenter(WebLoadListenter webLoadListenter) {
        this.webLoadListenter = webLoadListenter;
    }

    public interface WebLoadListenter {
        void onReceivedTitle(WebView view, String title);
    }
}
