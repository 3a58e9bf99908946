/*
 * Robolectric tests that start MainActivity as the launcher does and drive its web view by calling
 * the app's own clients by hand. PageWebView replaces every WebView, records each loadUrl and
 * keeps a back history, so going up and following links behave as on a device. setUp loads the
 * home page before each test. The helpers load, follow and open copy a page load and a link tap,
 * and then idle the main looper. arrow and shareMenu read the toolbar's state. The tests cover
 * titles and history, the loading and error views, caching of the share image, sharing to WeChat
 * and the back key.
 */
package com.daldaria.tiantianneihantunew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldaria.tiantianneihantunew.utils.DownloadWebImgTask;
import com.daldaria.tiantianneihantunew.utils.MyJSInterfaceGetShareParma;
import com.daldaria.tiantianneihantunew.weight.UIHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PageWebView.class)
public class MainActivityTest {
    /**
     * HOME is the start page, which shows no arrow and no menu; P1 and P2 are two article detail
     * pages under it.
     */
    static final String HOME = "http://app.portal.example/index.php/article/";
    static final String P1 = "http://app.portal.example/index.php/article/detail/1";
    static final String P2 = "http://app.portal.example/index.php/article/detail/2";

    /** Keeps a history of the pages it loads, and their URL while javascript: runs, as a web view does. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Every URL passed to loadUrl, javascript: ones included, in call order; tests clear it
         * when they need to count only later loads.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            loads.add(url);
            // javascript: URLs are recorded but not passed on, so they change neither the current
            // URL nor the history, as a script run in a real web view does.
            if (!url.startsWith("javascript:")) {
                super.loadUrl(url, headers);
                // Pushing each real page onto the shadow's history gives the activity a back stack
                // to walk.
                pushEntryToHistory(url);
            }
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private PageWebView web;
    private Toolbar toolbar;

    /** Starts the app as the launcher does. */
    static ActivityController<MainActivity> launch() {
        // Resolving the launcher intent through the package manager makes every test fail if the
        // manifest stops naming MainActivity as the launch activity; setup() then creates, starts,
        // resumes and shows it.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Before
    public void setUp() {
        controller = launch();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // The cast holds because the class-level Config installs PageWebView as the shadow of
        // every WebView.
        web = (PageWebView) shadowOf(webView);
        toolbar = activity.findViewById(R.id.toolbar);
        // Each test starts with the home page fully loaded and titled.
        load(HOME, "首页");
    }

    /** The web view loads a page: it starts, gives its title and finishes. */
    private void load(String url, String title) {
        // Calls the app's clients in the order a real load does; idling the main looper afterwards
        // runs any work the activity posted meanwhile.
        web.getWebViewClient().onPageStarted(webView, url, null);
        web.getWebChromeClient().onReceivedTitle(webView, title);
        web.getWebViewClient().onPageFinished(webView, url);
        shadowOf(getMainLooper()).idle();
    }

    /** The page follows a link, which opens unless the app took it over. */
    private void follow(String url) {
        // A true result means the app took the link over, and only its own loadUrl calls reach the
        // history; otherwise the view loads the URL as a real one would.
        if (!web.getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void open(String url, String title) {
        follow(url);
        load(url, title);
    }

    private void up() {
        // Clicking android.R.id.home acts as a tap on the toolbar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    private boolean arrow() {
        return toolbar.getNavigationIcon() != null;
    }

    private boolean shareMenu() {
        // The share entry counts as present when the toolbar holds exactly one item, which
        // bothMenuItemsShareThePageToWeChat opens as a two-item submenu.
        return toolbar.getMenu().size() == 1;
    }

    private MyJSInterfaceGetShareParma page() {
        // The object registered under the JavaScript name getshare, or null when none is
        // registered, as after following an outside link.
        return (MyJSInterfaceGetShareParma) web.getJavascriptInterface("getshare");
    }

    @Test
    public void startsOnThePortalHome() {
        activity.getSupportActionBar().setTitle("t");
        assertEquals("t", toolbar.getTitle());
        assertEquals(HOME, webView.getUrl());
        assertNotNull(activity.findViewById(R.id.iv_loadview).getAnimation());
        assertNotNull(page());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Pausing and resuming only has to finish without throwing.
        controller.pause().resume();
    }

    @Test
    public void loadingOverlayShowsWhileAPageLoads() {
        View loading = activity.findViewById(R.id.fl_loading);
        web.getWebViewClient().onPageStarted(webView, P1, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        web.getWebViewClient().onPageFinished(webView, P1);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void titlesAndUpArrowWalkTheHistoryBack() {
        assertEquals("首页", toolbar.getTitle());
        // History HOME, P1, P2: two taps on up return to P1 and then to HOME, and each step
        // restores that page's title and URL.
        open(P1, "一");
        open(P2, "二");
        assertEquals("二", toolbar.getTitle());
        up();
        assertEquals("一", toolbar.getTitle());
        assertEquals(P1, webView.getUrl());
        up();
        assertEquals("首页", toolbar.getTitle());
        assertEquals(HOME, webView.getUrl());
        assertFalse(arrow());
    }

    @Test
    public void linksJoinTheHistoryAndAVisitedOneCutsItBack() {
        follow(P1);
        // Following P1 shows the arrow and the share menu at once, before any load callback.
        assertTrue(arrow() && shareMenu());
        load(P1, "一");
        open(P2, "二");
        // With history HOME, P1, P2, following P1 again goes back to the earlier P1 entry instead
        // of adding one, so a single up reaches HOME.
        follow(P1);
        assertEquals(P1, webView.getUrl());
        up();
        assertEquals(HOME, webView.getUrl());
        assertFalse(arrow());
        open(P1, "一");
        // A link off the portal host removes the getshare interface; going up to P1 brings it
        // back.
        follow("http://other.example/");
        assertNull(page());
        up();
        assertNotNull(page());
        // Following HOME from any page lands on the home page with neither arrow nor menu.
        follow(HOME);
        assertEquals(HOME, webView.getUrl());
        assertFalse(arrow() || shareMenu());
    }

    @Test
    public void finishedPagesSetArrowAndMenu() {
        // The finished URL decides the controls: the income page gets the arrow only, the article
        // index gets neither, and an article detail gets both.
        open("http://app.portal.example/index.php/income/index", "收入");
        assertTrue(arrow());
        assertFalse(shareMenu());
        open("http://app.portal.example/index.php/article/index", "首页");
        assertFalse(arrow() || shareMenu());
        open(P1, "一");
        assertTrue(arrow() && shareMenu());
    }

    @Test
    public void errorHidesThePageAndATapReloadsIt() {
        open(P1, "一");
        web.getWebViewClient().onReceivedError(webView, -2, "offline", P1);
        assertEquals(View.GONE, webView.getVisibility());
        // Clearing the record first leaves only the reload caused by the tap, which must be
        // exactly one load of P1.
        web.loads.clear();
        activity.findViewById(R.id.tv_error).performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(List.of(P1), web.loads);
    }

    @Test
    public void finishedPageIsAskedForShareValuesAndTheImageIsCachedOnce() throws Exception {
        open(P1, "一");
        // The scripts sent to the finished page must name each of the three share fields.
        String scripts = String.join("\n", web.loads);
        assertTrue(scripts.contains("sz_descdesc") && scripts.contains("sz_shareimgshareimg")
                && scripts.contains("sz_linklink"));
        File image = File.createTempFile("share", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // The image URL is a file: URI to a three-byte temp file, which URL.openStream reads
        // without a network.
        String imageUrl = image.toURI().toString();
        // AsyncTasks now run inline, so the download finishes inside setImageUrl, before the cache
        // is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        page().setDesc("描述");
        page().setImageUrl(imageUrl);
        page().setLink("http://share.example/1");
        assertEquals("描述", page().getShareParam().getDescription());
        assertEquals("http://share.example/1", page().getShareParam().getUrl());
        File cached = DownloadWebImgTask.isExist(activity, imageUrl);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cached.toPath()));
        // After the source is cut to one byte, the same URL is set again after a reload, and the
        // cache must still hold 1, 2, 3, so an image that is already cached is not fetched again.
        Files.write(image.toPath(), new byte[] {4});
        load(P1, "一");
        page().setImageUrl(imageUrl);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void bothMenuItemsShareThePageToWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm lets the share start an activity there, which
        // the test then catches.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        open(P1, "文章一");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        page().setDesc("描述");
        page().setImageUrl(new File("src/main/res/mipmap-mdpi/loading.png").toURI().toString());
        // An empty link makes the share fall back to the page URL, as the P1 check below shows.
        page().setLink("");
        Menu share = toolbar.getMenu().getItem(0).getSubMenu();
        assertEquals("分享到好友", share.getItem(0).getTitle());
        ((MenuItemImpl) share.getItem(0)).invoke();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", chat.getComponent().getPackageName());
        // The message title is the title the page reported, not the description.
        assertEquals("文章一", chat.getStringExtra("_wxobject_title"));
        assertEquals("描述", chat.getStringExtra("_wxobject_description"));
        assertEquals(P1, chat.getStringExtra("_wxwebpageobject_webpageUrl"));
        // Scene 0 is a chat and scene 1 the timeline, matching the two submenu items in order.
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertNotNull(chat.getByteArrayExtra("_wxobject_thumbdata"));
        // Once the link is not empty, the shared URL becomes that link instead of the page URL.
        page().setLink("http://share.example/1");
        assertEquals("分享到朋友圈", share.getItem(1).getTitle());
        ((MenuItemImpl) share.getItem(1)).invoke();
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://share.example/1", moments.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void firstBackKeyAsksForASecond() {
        // The first back press is consumed and only shows a toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startActivityIgnoresASecondStartWithin300Ms() {
        Intent intent = new Intent(activity, MainActivity.class);
        UIHelper.startactivity(activity, intent);
        // Of two back-to-back calls, only the first starts an activity; the second is dropped.
        UIHelper.startactivity(activity, intent);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
