/*
 * Shows a web page in a floating, positioned panel over the host activity, reports its events to
 * native code, and can preload pages off-screen. openCustomWebView reads the layout and flag
 * parameters from JSON and calls createFloatView, which inflates the layout, attaches it to the
 * root view, configures the WebView and handles link markers such as close=1. closeCustomWebView
 * detaches the panel and may finish the activity. Events go out through browserCallBack as JSON
 * messages to AndroidNDKHelper under "receiveCallBack" with ActionType "29". The shared
 * WebChromeClient keeps file chooser callbacks until the host forwards onActivityResult here, and
 * swaps the panel for a full-screen video container.
 */
package com.platform.unitils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.platform.sdklib.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import newsdk.base.BTLog;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerBrowser extends FunctionBase  {
    /**
     * View handed over by onShowCustomView for full-screen video; onHideCustomView removes it from
     * videoFull again.
     */
    private View videoCustomView;
    /**
     * Full-screen video container from the inflated layout; it stays GONE until onShowCustomView,
     * so the chrome client needs createFloatView to have run first.
     */
    private FrameLayout videoFull;
    /**
     * Root of the inflated panel; it is what addCustomWebLayout attaches to and
     * removeLastCustomWebLayout detaches from rootView.
     */
    private LinearLayout mFloatLayout;
    /**
     * Visible browser of the panel; it is not cleared on close, so the lifecycle and navigation
     * methods keep acting on the last created view.
     */
    private WebView syswv;
    private ImageView webview_close_imageview;
    private ImageView webborderImageView;
    private FrameLayout rootView = null;
    /**
     * Single shared instance returned by getInstance; its activity reference is replaced on every
     * call.
     */
    private  static InnerBrowser _instance = null;
    /**
     * Single-Uri upload callback from the openFileChooser overloads; onActivityResult answers it
     * and clears it.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * When nonzero, closing from inside the panel (prms == null) also finishes the activity;
     * openCustomWebView sets it from the "exclusive" parameter.
     */
    public int exclusive = 0;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    /**
     * Guards against a second panel: openCustomWebView returns early while true, and
     * closeCustomWebView does nothing while false.
     */
    private boolean isOpenBrowser = false;
    /**
     * Single chrome client shared by every panel; createFloatView attaches it to syswv.
     */
    private  WebChromeClient webChromeClient = new WebChromeClient() {
            /**
             * 文件选择
             * */
            @Override
            public boolean onShowFileChooser(
                    WebView mWebView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // Stored until onActivityResult delivers the picked image or null for
                // REQUEST_CODE_PICK_IMAGE.
                mValueCallback = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                //调起activity
                activity.startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"),
                        REQUEST_CODE_PICK_IMAGE);
                // Returning true tells the WebView that the callback will be answered later,
                // through onActivityResult.
                return true;
            }
            /**
             * 文件选择
             * */
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                mUploadMsg = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"),
                        REQUEST_CODE_PICK_IMAGE);
            }

            /**
             * 文件选择
             * */
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            /**
             * 文件选择
             * */
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // The alert is confirmed at once without showing any dialog, so page scripts
                // continue straight away.
                result.confirm();
                return true;
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Undoes onShowCustomView in reverse: it removes the video view, hides the
                // container and shows the WebView's parent again.
                videoFull.removeView(videoCustomView);
                videoFull.setVisibility(View.GONE);
                ((View) syswv.getParent()).setVisibility(View.VISIBLE);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Hides the WebView's parent rather than the WebView, so the whole browser area
                // gives way to the video container.
                videoCustomView = view;
                videoFull.setVisibility(View.VISIBLE);
                ((View) syswv.getParent()).setVisibility(View.GONE);
                videoFull.addView(videoCustomView);
            }
        };


    /**
     * Creates the instance lazily on first use; later calls only rebind it to the given activity,
     * so dialogs and intents use the latest one.
     */
    public static InnerBrowser getInstance(Activity activity) {
        if(null == _instance) {
            _instance = new InnerBrowser(activity);
        }
        _instance.activity = activity;
        return _instance;
    }

    public InnerBrowser(Activity activity) {
        super(activity);
    }

    /**
     * Opens the panel only if none is open; repeated calls while open are ignored.
     */
    public void openCustomWebView(JSONObject prms) {

        System.out.println("InnerBrowser openCustomWebView");
        if(isOpenBrowser) {
            return;
        }
        // 参数检测
        System.out.println(prms);
        // optString gives "" and optInt gives 0 for missing keys, so absent sizes or offsets still
        // pass the >= 0 checks below.
        String url = prms.optString("url");
        int webW = prms.optInt("webW");
        int webH = prms.optInt("webH");
        int webPx = prms.optInt("webPx");
        int webPy = prms.optInt("webPy");
        String showCloseBtn = prms.optString("showCloseBtn");
        String showBg = prms.optString("showBg");
        String _exclusive = prms.optString("exclusive");
        // Only a non-empty value changes exclusive; a non-numeric value makes parseInt throw
        // NumberFormatException before any panel is created.
        if(!"".equals(_exclusive))
            exclusive = Integer.parseInt(_exclusive);
        // url, showBg and showCloseBtn must all be non-empty, and no size or offset may be
        // negative; otherwise nothing opens and no callback is sent.
        if(!"".equals(url) && webW>=0 && webH>=0 && webPx>=0 && webPy>=0 && !"".equals(showBg) && !"".equals(showCloseBtn)) {
            isOpenBrowser = true;
            createFloatView(url, webW, webH, webPx, webPy, showCloseBtn, showBg);
        }

    }

    /**
     * Internal callers (the close button and close=1 links) pass null, which is what allows the
     * exclusive branch to finish the activity.
     */
    public void closeCustomWebView(JSONObject prms) {

        System.out.println("InnerBrowser closeCustomWebView");
        if(!isOpenBrowser) {
            return;
        }
        removeLastCustomWebLayout();
        // The "close" event is sent before isOpenBrowser is reset and before a possible finish of
        // the activity.
        browserCallBack("close", "0", null);
        isOpenBrowser = false;
        // 结束主activity
        if(this.exclusive != 0 && prms == null){
            System.out.println("InnerBrowser closeCustomWebView finish activity");
            activity.finish();
            this.exclusive = 0;
        }
    }

    /**
     * Loads each comma-separated URL in turn in a hidden WebView and reports completion as a
     * "receiveCallBack" message whose keys are the loaded URLs.
     */
    public void preloadFloatView(JSONObject param) throws JSONException {
        String urls = param.optString("urls");
        // Array wrappers let the anonymous client below update the index and read the URLs.
        final int[] preloadIndex = {0};
        final String[] urlArray = urls.split(",");
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("ActionType", "29");
        jsonObject.put("errornu", 0);
        if(urlArray.length <= 0){
            jsonObject.put("errornu", 1);
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
            return;
        }
        WebView webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        // 禁用文件访问
        webSettings.setAllowFileAccess(false);
        //禁用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 是否可以无限缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //适配https/http混合模式
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Unlike the panel's client, link clicks here are simply loaded in the same hidden view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                BTLog.e("","webview onReceivedHttpError code = " + statusCode);
            }

            @Override
            public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BTLog.i("webview", "preload onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }
            // For "a,b": a loads with index 1; when a finishes, 1 < 2, so a is marked and b loaded
            // with index 2; when b finishes, 2 >= 2, so b is marked and the message is sent with
            // errornu "0".
            @Override
            public void onPageFinished(WebView view, String url) {
                BTLog.i("webview", "preload onPageFinished " + url);
                super.onPageFinished(view, url);
                try {
                    BTLog.i("webview", "urlArray.length="+urlArray.length+" preloadIndex[0]= " + preloadIndex[0]);
                    // Once the index has passed the last URL, every later finished page adds its
                    // URL and sends the message again.
                    if(preloadIndex[0] >= urlArray.length) {
                        //回调
                        jsonObject.put(url, "0");
                        jsonObject.put("errornu", "0");
                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
                    } else {
                        // A URL already marked returns early, so the reload below, which finishes
                        // the same URL again, does not move the index twice.
                        if(jsonObject.optString(url).length() > 0) {
                            return;
                        }
                        BTLog.i("webview", "load url " + urlArray[preloadIndex[0]]);
                        jsonObject.put(url, "0");
                        view.loadUrl(urlArray[preloadIndex[0]]);
                        // 强制刷新页面
                        view.loadUrl("javascript:window.location.reload( true )");
                        preloadIndex[0]++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        BTLog.i("webview", "load url " + urlArray[0]);
        webView.loadUrl(urlArray[0]);
        // The index points at the next URL to load, so it starts at 1 after loading the first one.
        preloadIndex[0]++;

    }

    /**
     * Sizes and offsets are passed as given to the layout params, placing the panel webW by webH
     * with its top-left corner at (webPx, webPy) in the root FrameLayout.
     */
    private void createFloatView(String url, int webW, int webH, int webPx, int webPy, String showCloseBtn, String showBg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.systemweb, null);
        videoFull = mFloatLayout.findViewById(R.id.btwebview_video_full);
        videoFull.setVisibility(View.GONE);
        FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(webW,webH);
        framelayout_params.gravity = Gravity.TOP | Gravity.LEFT;
        framelayout_params.leftMargin = webPx;
        framelayout_params.topMargin = webPy;
        mFloatLayout.setLayoutParams(framelayout_params);

        // Layout params are set first so that the root view receives the margins and gravity when
        // the panel is added.
        addCustomWebLayout();

        syswv = mFloatLayout.findViewById(R.id.system_webview);
        webview_close_imageview = mFloatLayout.findViewById(R.id.webview_close_imageview);
        webborderImageView = mFloatLayout.findViewById(R.id.webborderImageView);
        // Only "0" hides the close button or border; any other non-empty value leaves them
        // visible.
        if("0".equals(showCloseBtn)) {
            webview_close_imageview.setVisibility(View.GONE);
        }
        if("0".equals(showBg)) {
            webborderImageView.setVisibility(View.GONE);
        }
        WebSettings webSettings = syswv.getSettings();
        // 禁用密码保存
        webSettings.setSavePassword(false);
        // 禁用文件访问
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 是否可以无限缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        syswv.setBackgroundColor(Color.TRANSPARENT);
        syswv.removeJavascriptInterface("searchBoxJavaBridge_");
        syswv.removeJavascriptInterface("accessibility");
        syswv.removeJavascriptInterface("accessibilityTraversal");
        //适配https/http混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        syswv.loadUrl(url);
        browserCallBack("open", "0", paramToMap(url));
        // Immersive full-screen flags apply only when the close button is "1" and the device is in
        // landscape; any other value skips them.
        if(showCloseBtn.equals("1") && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int uiOptions = 0;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            syswv.setSystemUiVisibility(uiOptions);
        }
        syswv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is reported first, including ones consumed by the branches
                // below.
                browserCallBack("urlChange", "0", paramToMap(url));
                // Substring checks run in this order, so a URL with both close=1 and reload=1
                // closes the panel.
                if (url.contains("close=1")){
                    closeCustomWebView(null);
                    return true;
                }
                else if (url.contains("reload=1")){
                    view.loadUrl(url);
                    return true;
                }
                else if(url.startsWith("mqqwpa:")) {
                    //跳转qq
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                else if(url.contains("t_jumpBrowser=1")){
                    Uri uri = Uri.parse(url.replace("t_jumpBrowser=1",""));
                    String scheme = uri.getScheme();
                    if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        activity.startActivity(intent);
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view,errorCode,description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                BTLog.e("","webview onReceivedHttpError code = " + statusCode);
            }

            @Override
            public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
                // Only when platformType is 1 is a dialog shown, and both of its buttons cancel
                // the load; otherwise the default WebViewClient handling applies.
                if(PlatformType.platformType != 1){
                    super.onReceivedSslError(view,handler,error);
                }else{
                    AlertDialog.Builder builder	= new AlertDialog.Builder(activity);
                    builder.setMessage("SSL Error");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BTLog.i("webview", "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                BTLog.i("webview", "onPageFinished");
                super.onPageFinished(view, url);
            }
        });
        //点击事件  关闭穿透层
        webview_close_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击关闭按钮去掉
                closeCustomWebView(null);
            }
        });

        // 解决网页中视频的全屏播放问题
        syswv.setWebChromeClient(webChromeClient);
    }

    /**
     * Keeps the root view so removeLastCustomWebLayout can detach the panel from the same parent;
     * if getRootView returns null, the panel is never attached.
     */
    private void addCustomWebLayout() {
        rootView = getRootView();
        if(rootView != null && mFloatLayout != null) {
            rootView.addView(mFloatLayout);
        }
    }

    private void removeLastCustomWebLayout() {
        if(rootView != null && mFloatLayout != null) {
            rootView.removeView(mFloatLayout);
        }
    }

    /**
     * 文件选择回调
     * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel, both callbacks get null and are cleared, so the picker branch below finds
        // nothing left to answer.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mValueCallback != null) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
        }
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            try {
                Uri result = null;
                // A missing intent or a non-OK result leaves result null, which is still delivered
                // to the waiting callback.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                // Only one callback is answered; the single-Uri form wins if both are set, and the
                // array form gets a one-element array.
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(result);
                    mUploadMsg = null;

                } else if (mValueCallback != null) {
                    mValueCallback.onReceiveValue(new Uri[]{result});
                    mValueCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Forwards host lifecycle pauses to the panel's WebView, if a panel was ever created.
     */
    public void onPause() {
        if(syswv != null) {
            syswv.onPause();
        }
    }

    public void onResume() {
        if(syswv != null) {
            syswv.onResume();
        }
    }
    /**
     * Unknown actions are ignored, and nothing happens before the first panel is created.
     */
    public void doCustomWebViewAction(JSONObject prms) {
        String action = prms.optString("action");
        if(syswv == null) {
            return;
        }
        if("goBack".equals(action)) {
            syswv.goBack();
        } else if("reload".equals(action)) {
            syswv.reload();

        } else if("goForward".equals(action)) {
            syswv.goForward();
        }
    }
    /**
     * Returns the query parameters of a URL; for "x?a=1&b&c=2=3" it returns a "1" and c "2",
     * because pairs without a value are skipped and text after a second "=" is dropped.
     */
    public Map<String, String> paramToMap(String paramStr) {
        Map<String, String> resMap = new HashMap<String, String>();
        int index = paramStr.indexOf("?");
        // index > 0 also skips strings that start with "?", which leave the map empty.
        if(index > 0) {
            String[] pairs = paramStr.substring(index+1).split("&");
            for(String s : pairs) {
                String[] kv = s.split("=");
                // Duplicate keys keep the last value, and fragments are not stripped, so "a=1#f"
                // stores "1#f".
                if(kv.length>1)
                    resMap.put(kv[0], kv[1]);
            }
        }
        return resMap;
    }
    /**
     * URL parameters are copied first, so the fixed ActionType, errornu and sdkAction keys
     * overwrite any URL parameters with the same name.
     */
    public void browserCallBack(String action, String errornu, Map<String, String> urlparams)
    {
        JSONObject params=new JSONObject();
        try {
            if(urlparams != null) {
                Iterator<Map.Entry<String, String>> iter = urlparams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey().toString();
                    String value = entry.getValue().toString();
                    params.put(key, value);
                }
            }
            params.put("ActionType", "29");
            params.put("errornu", errornu);
            params.put("sdkAction", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent even if building the JSON failed partway.
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",params);
    }
}
