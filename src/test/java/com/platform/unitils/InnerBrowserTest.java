/*
 * Drives the in-game browser through engine calls sent with EngineRunner.call. It then checks the
 * activity's content frame, the web view's loads and client callbacks, and the answers kept in
 * ShadowAndroidNDKHelper.sent. Each test opens the page with OPEN and reads the latest answer's
 * params.
 */
package com.platform.unitils;

import static gameengine.EngineRunner.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.platform.main.sdk.src.MainActivity;
import com.platform.sdklib.R;

import gameengine.ShadowAndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InnerBrowserTest {
    /**
     * The page address carries tab=news and id=7, which the open answer is expected to echo as
     * fields of their own.
     */
    private static final String OPEN = "{\"url\":\"https://example.com/notice?tab=news&id=7\",\"webW\":800,"
            + "\"webH\":600,\"webPx\":10,\"webPy\":20,\"showCloseBtn\":\"1\",\"showBg\":\"1\"}";
    private MainActivity activity;
    private FrameLayout root;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
        call("closeCustomWebView", "{}"); // the browser outlives each test's activity
        // Cleared after the close, so neither the close's own answer nor an earlier test's
        // messages reach answer().
        ShadowAndroidNDKHelper.sent.clear();
    }

    private static JSONObject answer() throws Exception {
        // Reads params of the newest message; with none sent, get(-1) throws.
        return new JSONObject(ShadowAndroidNDKHelper.sent.get(ShadowAndroidNDKHelper.sent.size() - 1)).getJSONObject("params");
    }

    private WebView open() throws Exception {
        call("openCustomWebView", OPEN);
        // Null when no page is open, since the view is looked up in this activity by id.
        return activity.findViewById(R.id.system_webview);
    }

    @Test
    public void openShowsThePageAndReportsIt() throws Exception {
        WebView web = open();
        // MainActivity sets no content view, so the browser's view is the frame's only child.
        assertEquals(1, root.getChildCount());
        assertEquals("https://example.com/notice?tab=news&id=7", shadowOf(web).getLastLoadedUrl());
        JSONObject answer = answer();
        assertEquals("29", answer.getString("ActionType"));
        assertEquals("open", answer.getString("sdkAction"));
        assertEquals("news", answer.getString("tab"));
        assertEquals("7", answer.getString("id"));
    }

    @Test
    public void badOpenOpensNothingAndBlocksNoLaterOpen() throws Exception {
        // Dropping url or showBg must each leave the frame empty and send no answer.
        for (String missing : new String[] {"url", "showBg"}) {
            JSONObject prms = new JSONObject(OPEN);
            prms.remove(missing);
            call("openCustomWebView", prms.toString());
            assertEquals(missing, 0, root.getChildCount());
            assertTrue(missing, ShadowAndroidNDKHelper.sent.isEmpty());
        }
        // An open with an extra exclusive key is expected to open nothing, yet the plain open
        // after it must still succeed.
        call("openCustomWebView", new JSONObject(OPEN).put("exclusive", "x").toString());
        assertEquals(0, root.getChildCount());
        open();
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void pageDialogsAreAnsweredAndCertificateErrorsRefused() throws Exception {
        WebView view = open();
        // The JsResult's receiver ignores the outcome; the test asks only that the alert is
        // handled and confirmed with no user.
        JsResult alert = new JsResult(result -> { });
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "https://example.com/", "hi", alert));
        assertTrue(alert.getResult());

        // Set to 1 only for the certificate error and back to 0 before the click, so the static
        // value reaches no other test.
        PlatformType.platformType = 1;
        boolean[] proceeded = {false};
        shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        PlatformType.platformType = 0;
        // Even the dialog's positive button, once the main looper runs its posted work, must not
        // lead to proceed().
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
    }

    @Test
    public void pageLinksTakeTheirBranches() throws Exception {
        WebView view = open();
        ShadowWebView web = shadowOf(view);
        // A reload=1 link loads in the same view, which stays open.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/list?reload=1");
        assertEquals("https://example.com/list?reload=1", web.getLastLoadedUrl());
        assertEquals(1, root.getChildCount());

        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/out?t_jumpBrowser=1");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The outside browser gets the link with t_jumpBrowser removed and a bare ? left behind,
        // while the web view keeps its page.
        assertEquals(Uri.parse("https://example.com/out?"), browser.getData());
        assertEquals("https://example.com/list?reload=1", web.getLastLoadedUrl());

        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/done?close=1");
        // A close=1 link removes the view, answers close and opens no outside browser.
        assertEquals(0, root.getChildCount());
        assertEquals("close", answer().getString("sdkAction"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
