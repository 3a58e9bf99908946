/*
 * A manual run rather than a check: it launches the app as MainActivityTest does and prints the
 * toolbar title, the web view's URL and whether the loading overlay and the error text show. It
 * asserts nothing, so it fails only if the launch throws.
 */
package com.daldaria.tiantianneihantunew;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric as the launcher does and prints its screen: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = MainActivityTest.launch().get();
        WebView webView = activity.findViewById(R.id.webview);
        boolean loading = activity.findViewById(R.id.fl_loading).getVisibility() == View.VISIBLE;
        System.out.println("toolbar title: " + activity.getSupportActionBar().getTitle());
        System.out.println("web view opened: " + webView.getUrl());
        System.out.println("loading overlay: " + (loading ? "shown" : "hidden"));
        // The error text is reported as shown whenever the web view is not visible, since an error
        // hides the page.
        System.out.println("error text: " + (webView.getVisibility() == View.VISIBLE ? "hidden" : "shown"));
    }
}
