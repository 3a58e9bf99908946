/*
 * Hosts a single WebView that starts at a fixed home URL and keeps its own list of visited URLs in
 * step with the WebView's back stack, with location as the index of the current entry. Callbacks
 * from MyWebviewClient show and hide a loading overlay, refresh the share data through the
 * JavaScript bridge, and switch the toolbar's up arrow and the share menu on or off through isBack
 * and invalidateOptionsMenu. gotoNext either pushes a new URL or rewinds to an earlier entry,
 * while goBack pops one entry. A parallel list of page titles lets the toolbar show the previous
 * title after a back step. The hardware back key never navigates pages; pressing it twice within
 * two seconds ends the process.
 */
package com.daldaria.tiantianneihantunew;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldaria.tiantianneihantunew.utils.MyJSInterfaceGetShareParma;
import com.daldaria.tiantianneihantunew.weight.LoadingViewUtil;
import com.daldaria.tiantianneihantunew.weight.MyWebView;
import com.daldaria.tiantianneihantunew.weight.MyWebviewClient;
import com.daldaria.tiantianneihantunew.wxapi.WXUitls;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MainActivity extends AppCompatActivity {


    private MyWebView mWebView;
    /**
     * Visited URLs with the home page at index 0; every push, rewind and pop in this class leaves
     * location pointing at the last entry.
     */
    private Vector<String> historys = new Vector<>();
    private String homeUrl = "http://app.portal.example/index.php/article/";
    private int location = 0;
    /**
     * True on content pages; onCreateOptionsMenu builds the share menu only when this is set.
     */
    private boolean isBack = false;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private MyJSInterfaceGetShareParma jsInterface;
    private WXUitls wxUitls;

    /**
     * One title per history entry, trimmed to location before each new title is appended.
     */
    private List<String> titles = new ArrayList<>();
    private LoadingViewUtil loadingViewUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        wxUitls = new WXUitls(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        mWebView = findViewById(R.id.webview);
        // The home URL is seeded as history entry 0 so that location 0 refers to it from the
        // start.
        mWebView.loadUrl(homeUrl);
        historys.add(homeUrl);
        loadingViewUtil = new LoadingViewUtil(this, findViewById(R.id.fl_loading));
        // Retries the current history entry and makes the WebView visible again after
        // onReceivedError has hidden it.
        findViewById(R.id.tv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(historys.get(location));
            }
        });

        jsInterface = new MyJSInterfaceGetShareParma(mWebView);

        // Exposed to page scripts as window.getshare; the javascript: snippets in the bridge call
        // back through this same name.
        mWebView.addJavascriptInterface(jsInterface, "getshare");


        MyWebviewClient mMyWebviewClient = new MyWebviewClient(this);
        mMyWebviewClient.setPageLoadListenter(new MyWebviewClient.WebLoadListenter() {
            @Override
            public void onPageStarted() {
                loadingViewUtil.show();
            }

            @Override
            public void onPageFinished() {

                loadingViewUtil.dismiss();

                // Starts a fresh share object and asks the finished page for its description,
                // image and link, so sharing uses this page's data.
                jsInterface.initParam();
                String currentUrl = mWebView.getUrl();
                // With no URL, the toolbar and menu state stay as they were.
                if (currentUrl == null || "".equals(currentUrl)) {
                    return;
                }
                // Any URL outside these six counts as a content page and turns on the share menu
                // and the up arrow; an article detail URL, for example, sets isBack to true.
                if (!"http://app.portal.example/index.php/article/".equals(currentUrl)
                        && !"http://app.portal.example/index.php/income/index".equals(currentUrl)
                        && !"http://app.portal.example/index.php/account/alipay".equals(currentUrl)
                        && !"http://app.portal.example/index.php/withdraw/alipay".equals(currentUrl)
                        && !"http://app.portal.example/index.php/account/login".equals(currentUrl)
                        && !"http://app.portal.example/index.php/article/index".equals(currentUrl)
                        ) {
                    isBack = true;
                    // Rebuilds the menu so that onCreateOptionsMenu reads the new isBack.
                    invalidateOptionsMenu();
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    //是否在actionBar上显示那个返回按钮
                    actionBar.setDisplayShowHomeEnabled(true);
                } else {
                    // On the listed pages the share menu is off, and the up arrow is hidden only
                    // on the two article list URLs; income/index, for example, gives isBack false
                    // but still shows the arrow.
                    isBack = false;
                    invalidateOptionsMenu();
                    if (!"http://app.portal.example/index.php/article/index".equals(currentUrl)
                            && !"http://app.portal.example/index.php/article/".equals(currentUrl)) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        //是否在actionBar上显示那个返回按钮
                        actionBar.setDisplayShowHomeEnabled(true);
                    } else {
                        actionBar.setDisplayHomeAsUpEnabled(false);
                        //是否在actionBar上显示那个返回按钮
                        actionBar.setDisplayShowHomeEnabled(false);
                    }
                }


            }

            @Override
            public void onReceivedError() {
                // Hides the WebView; the tv_error click handler restores it and reloads the page.
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void gotoNext(WebView view, String url) {
                // Sets the bridge for the target URL before it is loaded.
                setShareBridge(url);

                // For a new URL, location advances and the URL is appended, so both still point at
                // the last entry.
                if (!historys.contains(url)) {
                    if (!isBack) {
                        isBack = true;
                        invalidateOptionsMenu();
                        //设置actionBar返回按钮是否显示
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        //是否在actionBar上显示那个返回按钮
                        actionBar.setDisplayShowHomeEnabled(true);

                    }
                    location = location + 1;
                    historys.add(url);
                    mWebView.loadUrl(url);

                } else {
                    //已访问过的页面：把历史记录截回到该页面
                    int indexOf = historys.indexOf(url);
                    // Steps back by the distance to the earlier entry; with history [home, a, b],
                    // location 2 and url a, indexOf is 1, the step is -1, index 2 is removed and
                    // location becomes 1.
                    mWebView.goBackOrForward(indexOf - location);
                    // Removing from the top down keeps the indexes of entries still to be removed
                    // from shifting.
                    for (int i = location; i > indexOf; i--) {
                        historys.remove(i);
                    }
                    location = indexOf;

                    // Back at the home entry, so the arrow and the share menu are turned off.
                    if (indexOf == 0) {
                        isBack = false;
                        invalidateOptionsMenu();
                        //设置actionBar返回按钮是否显示
                        actionBar.setDisplayHomeAsUpEnabled(false);
                        //是否在actionBar上显示那个返回按钮
                        actionBar.setDisplayShowHomeEnabled(false);
                    }

                }

            }
        });
        mWebView.setWebViewClient(mMyWebviewClient);

        mWebView.setWebLoadListenter(new MyWebView.WebLoadListenter() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
                // Drops titles at index location and above, then appends; with titles [home, a, b]
                // and location 1 this gives [home, new]. Math.min keeps the start index valid when
                // the list is shorter than location.
                titles.subList(Math.min(location, titles.size()), titles.size()).clear();
                titles.add(title);
            }
        });


    }


    /**
     * Undoes one page: it drops the last title and restores the one before it, removes the current
     * history entry, and then moves the WebView back. Nothing happens to the history or the
     * WebView when location is already 0.
     */
    private void goBack() {

        if (titles != null && titles.size() > 0) {
            titles.remove(titles.size() - 1);
            if (titles.size() > 0) {
                toolbar.setTitle(titles.get(titles.size() - 1));
            }
        }

        if (location > 0) {
            // Leaving entry 1 returns to the home page, which shows no arrow and no share menu.
            if (location == 1) {
                isBack = false;
                invalidateOptionsMenu();
                //设置actionBar返回按钮是否显示
                actionBar.setDisplayHomeAsUpEnabled(false);
                //是否在actionBar上显示那个返回按钮
                actionBar.setDisplayShowHomeEnabled(false);

            }
            historys.remove(location);
            location = location - 1;
            // Sets the bridge to match the page being returned to.
            setShareBridge(historys.get(location));
            mWebView.goBack();

        }
    }

    /**
     * The bridge is registered only for URLs on the app's own host and is removed for any other
     * URL.
     */
    private void setShareBridge(String url) {
        if (url.startsWith("http://app.portal.example/")) {
            mWebView.addJavascriptInterface(jsInterface, "getshare");
        } else {
            mWebView.removeJavascriptInterface("getshare");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds one overflow submenu with two share items.
        if (isBack) {
            SubMenu subMenu = menu.addSubMenu("");
            subMenu.add("分享到好友").setIcon(R.mipmap.share_icon_friends).setOnMenuItemClickListener(new MenuItem
                    .OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // When the page supplied no link, the WebView's current URL is shared instead;
                    // the toolbar title is used as the share title.
                    if (jsInterface.getShareParam().getUrl() == null || "".equals(jsInterface
                            .getShareParam().getUrl())) {
                        jsInterface.getShareParam().setUrl(mWebView.getUrl());

                    }
                    wxUitls.share(jsInterface.getShareParam(), false, toolbar
                            .getTitle().toString());
                    return true;
                }
            });
            subMenu.add("分享到朋友圈").setIcon(R.mipmap.share_icon_moments).setOnMenuItemClickListener(new MenuItem
                    .OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (jsInterface.getShareParam().getUrl() == null || "".equals(jsInterface
                            .getShareParam().getUrl())) {
                        jsInterface.getShareParam().setUrl(mWebView.getUrl());
                    }
                    // Differs from the friends item only in passing true.
                    wxUitls.share(jsInterface.getShareParam(), true, toolbar.getTitle().toString());
                    return true;
                }
            });

            // The submenu's own item carries the more icon and shows in the toolbar when there is
            // room.
            MenuItem subMenuItem = subMenu.getItem();
            subMenuItem.setIcon(R.mipmap.ic_more);
            subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            return super.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }


    }

    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press only
     * warns.
     */
    private long exitTime = 0;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // A press more than 2000 ms after the last warning warns again, and one within 2000 ms
            // exits; a press at t+1500 exits, while one at t+2500 shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出应用",
                        Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }

        } else {
            // Keys other than back go to the default handling.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


    //菜单被选择是会调动此方法
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow steps back; super's result is still returned afterwards.
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can time the session.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
