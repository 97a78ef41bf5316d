/*
 * Hosts a single Android WebView inside a custom layout, exposes commands that load pages, run
 * JavaScript, resize, show, hide and tear it down, and carries JavaScript-to-native calls back to
 * registered callbacks. Public commands post their work through runOnUiThread, which resolves the
 * activity from the SDK platform or a static fallback. Init must run first: it builds the WebView,
 * the clients and the layout, and creates the custom header table. Page loads report to an
 * optional IListener through onWebviewEvent. JavaScript reaches native code through call on the
 * "AndroidNative" interface, which looks up callbacks by the IDs that registerJsNativeCallBack
 * returns.
 */
package com.mg.usercentersdk.assi.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.UrlInvariant;
import com.mg.usercentersdk.platform.payment.PaymentView;
import com.mg.usercentersdk.util.android.AndroidUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgWebview implements MgWebViewProxy {

    /**
     * JSON keys shared by genCodeJsNativeCallback, which writes them, and call, which reads them
     * back, so the two must stay in step.
     */
    public final static String NATIVE_CALL_BACK_ID_NAME = "nativeCallBackID";//回调函数名字
    public final static String PARAMS_NAME = "params";//参数
    /**
     * Name under which Init registers this object as a JavaScript interface;
     * addJavascriptInterface refuses this name so it cannot be replaced.
     */
    public final static String  ANDROID_NATIVE_NAME = "AndroidNative"; //默认的名字
    /**
     * Set in shouldOverrideUrlLoading before the payment-app branches use it for their install
     * dialogs and the links those dialogs open.
     */
    private Context webViewContext;


    /**
     * Root view that holds the web view container and close button; created in addWebviewToLayout
     * and set to null by Dispose, after which the resize and close-button methods have no layout
     * to work on.
     */
    private MgWebviewCustomView layout = null;
    private int progress;                // 当前加载进度
    private boolean canGoBack;           // 是否可以向回爬
    private boolean canGoForward;        // 是否可以向前爬
    /**
     * Set by Clear and by the about:blank load finishing, consumed once by doUpdateVisitedHistory,
     * and reset by SetVisibility(true) so that showing the view again cancels a pending wipe.
     */
    boolean isNeedClearHistory = false;  // 标记：是否需要清除历史记录

    /**
     * Keys are the IDs built in registerJsNativeCallBack; call and callJsNativeCallback look
     * entries up by the ID that JavaScript sends back.
     */
    HashMap<String,IJsNativeCallBack> nativeCallbackMap = new HashMap<String,IJsNativeCallBack>();//存放回调函数的池子
    /**
     * Static, so the counter is shared by every instance and an ID stays unique across them for as
     * long as the process lives.
     */
    static int nativeCallBackID = 0;//用于ID生成

    IListener listener;

    public MgWebviewCustomView getWebviewRoot() {
        return layout;
    }

    //js 调用 native 时的回调
    public interface IJsNativeCallBack {
        /**
         * The name becomes part of the generated ID, so two callbacks may share a name and still
         * get distinct IDs.
         */
        public String getName();               //获取native回调的函数名称
        public String getID();                 //获取native回调的函数ID(本函数为获取)
        public void setID(String ID);          //生成的native回调的函数ID(设置ID)
        /**
         * Receives the params array from the JavaScript message as strings, on the UI thread.
         */
        public void onCallInJs(String ... params);
    }

    //基本的回调类
    public class JsNativeCallBackBase {
        protected String id;             //本类的ID号
        public void setID(String ID){ this.id = ID;}
        public String getID() {return  this.id;}
    }

    private WebView mWebView;
    /**
     * Created inside Init's UI runnable, so header calls made before that runnable has run find it
     * null and do nothing. Hashtable rejects null keys and values with a NullPointerException.
     */
    private Hashtable<String, String> mCustomHeaders;
    /**
     * Default user agent captured in configWebViewSetting before any page loads;
     * shouldInterceptRequest copies it into the header map it builds.
     */
    private String mWebViewUA;                           // get默认的 UA

    public WebView getWebview()
    {
        return mWebView;
    }

    public void setParent(final ViewGroup parent)
    {
        // A view can have only one parent, so the layout is detached from any current parent
        // before addView, which would otherwise throw.
        if (layout.getParent() != null) {
            ViewParent currentParent = layout.getParent();
            if (currentParent instanceof ViewGroup) {
                ((ViewGroup) currentParent).removeView(layout);
            }
        }
        parent.addView(layout);
    }

    /**
     * Test-constructs a WebView on the UI thread and blocks the caller until the result is ready.
     * If the calling thread is already the UI thread, Activity.runOnUiThread runs the task at
     * once, so get returns without waiting. Any failure while constructing, or while waiting for
     * the result, yields false.
     */
    public static boolean IsWebViewAvailable()
    {
        final Activity activity = getCurrentActivity();
        FutureTask<Boolean> task  = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception {
                boolean isAvailable = false;
                try
                {
                    new WebView(activity);
                    isAvailable = true;
                } catch (Exception e)
                {
                }
                return isAvailable;
            }
        });
        activity.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }

    public void Show()
    {
        IsInitialized();
    }

    /**
     * True only once Init's UI runnable has finished, because mWebView is assigned as its last
     * step, and false again after Destroy or Dispose.
     */
    public boolean IsInitialized()
    {
        return mWebView != null;
    }

    /**
     * Expects Init to have completed, because the runnable uses mWebView without a null check.
     */
    public void setMultiWindowSupport(final boolean isSupportMultiWindow){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.getSettings().setSupportMultipleWindows(isSupportMultiWindow);
            }
        });
    }

    /**
     * Builds the web view once on the UI thread; later calls return early inside the runnable
     * because mWebView is already set. The x and y place the container, width and height size it,
     * and the scale factors apply to the container and not to the WebView.
     */
    public void Init(final int x, final int y, final int width, final int height, final float initialScaleX, final float initialScaleY, final boolean isSupportMultiWindow)
    {
        final Activity activity = getCurrentActivity();
        final MgWebview self = this;



        runOnUiThread(new Runnable() {
            public void run() {
                // Guard that makes repeated Init calls a no-op for the web view; the layout
                // listener further down is still added on every call.
                if (mWebView != null) return;
                mCustomHeaders = new Hashtable<String, String>();
                final WebView webView = new WebView(activity);
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);

                webView.setWebChromeClient(new WebChromeClient() {
                    // Remembers the full-screen view added in onShowCustomView so that
                    // onHideCustomView can remove that same view.
                    View videoView = null;

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        progress = newProgress;
                    }

                    // Handles window.open and target=_blank when multiple windows are enabled. A
                    // fresh WebView is handed back through the WebViewTransport in resultMsg and
                    // sendToTarget completes the request; returning true tells WebView that a
                    // window was supplied.
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        WebView newWebView = new WebView(view.getContext());
                        newWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // When the app info flag equals "1", links in the new window are
                                // sent to an external ACTION_VIEW activity and the load is
                                // consumed. Any other value, including null, lets the new WebView
                                // load the URL itself.
                                String isNeedToOpenBrowser = MGSdkPlatform.getInstance().getAppInfo().getPreventOpenWindow();
                                if (isNeedToOpenBrowser != null && isNeedToOpenBrowser.equals("1")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    // This is MgWebview.startActivity, which launches through the
                                    // main web view's context, not through the popup's.
                                    startActivity(intent);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                        return true;
                    }

                    @Override
                    public void onShowCustomView(View view, CustomViewCallback callback) {
                        super.onShowCustomView(view, callback);
                        if (layout != null) {
                            videoView = view;
                            layout.setBackgroundColor(Color.BLACK);//全屏视频时使用黑色背景
                            layout.addView(view);
                        }
                    }

                    @Override
                    public void onHideCustomView() {
                        super.onHideCustomView();
                        if (layout != null) {
                            layout.removeView(videoView);
                            layout.setBackgroundColor(Color.TRANSPARENT);//退出全屏后恢复透明背景
                            videoView = null;
                        }
                    }
                });
                // All page, error, scheme and header handling for the main view goes through
                // MgWebviewClient below.
                webView.setWebViewClient(new MgWebviewClient());

                //注册 js 调用 native 的入口
                webView.addJavascriptInterface(self, ANDROID_NATIVE_NAME);

                //返回键先交给client处理,未处理且web可以后退时才后退
                webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-down half of a back press is handled, so one press triggers
                        // at most one GoBack.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))//表示按返回键
                        {
                            //是否需要 enable 的完全交由client处理.
                            if (listener!=null?!listener.onGoback():true) {
                                // Reached when no listener is set or its onGoback returns false.
                                // Returning true consumes the key; in every other case false lets
                                // the back press go on to the activity.
                                if (webView.canGoBack())//如果enable 且web可以goback
                                {
                                    GoBack();
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });

                // Runs before the view is attached and before any load, so the user agent read
                // there is still the default.
                configWebViewSetting(webView,isSupportMultiWindow);

                addWebviewToLayout(webView, activity, x, y, width, height, initialScaleX, initialScaleY);

                CookieManager cookieManager = CookieManager.getInstance();
                // Third-party cookies are a per-WebView setting, so this must run on the new
                // instance; the next line only reads the setting back.
                cookieManager.setAcceptThirdPartyCookies(webView, true);
                cookieManager.acceptThirdPartyCookies(webView);

                // Assigned last so IsInitialized and the null-checked commands see the view only
                // after it is fully configured and attached.
                mWebView = webView;
            }
        });


        // 获取键盘高度
        final View activityRootView = activity.getWindow().getDecorView().getRootView();
        // 注册监听器，获取键盘高度
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                Display disp = activity.getWindowManager().getDefaultDisplay();

                int screenHeight;
                try {
                    // 获取屏幕高
                    Point point = new Point();
                    // Display.getSize is not present on very old platforms; there the
                    // NoSuchMethodError is caught and the older getHeight is used.
                    disp.getSize(point);
                    screenHeight = point.y;
                } catch (java.lang.NoSuchMethodError ignore) {
                    screenHeight = disp.getHeight();
                }

                // 以下数值目前计算后并未使用
                int rootHeight = activityRootView.getRootView().getHeight();
                int bottom = r.bottom;
                int statusHeight = r.top;
                int keyboardHeightMin = screenHeight / 3;
            }
        });

    }


    /**
     * Every callback refreshes canGoBack and canGoForward from the view, so those fields reflect
     * the state at the last page event.
     */
    class MgWebviewClient extends WebViewClient
    {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();
            // Fields are tab-joined, for example -2, a description and a URL become
            // "-2\tdesc\turl". onWebviewEvent has no branch for this event name, so it currently
            // leads to no action.
            onWebviewEvent("CallOnError", errorCode + "\t" + description + "\t" + failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();
            onWebviewEvent("CallOnHttpError", Integer.toString(errorResponse.getStatusCode()));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Clear loads about:blank, so events for that URL are dropped to keep the blank load
            // from reaching the listener as a real page.
            if ("about:blank".equals(url))return;//过滤掉 clear auto call
            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();
            onWebviewEvent("CallOnStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // A finished about:blank load arms the history wipe, so the blank page itself and
            // everything before it are removed on the next doUpdateVisitedHistory.
            if ("about:blank".equals(url)) {//过滤掉 clear auto call
                isNeedClearHistory = true;
                return;
            }

            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();

            onWebviewEvent("CallOnLoaded", url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            if ("about:blank".equals(url))return;//过滤掉 clear auto call
            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request)
        {
            request.getUrl().toString();
            // Copies each custom header and puts the captured default user agent under
            // "User-Agent". The put sits inside the loop, so with an empty header table the map
            // stays empty. The wrapped request changes only getRequestHeaders and passes every
            // other property through.
            final Map headers = new HashMap();
            Iterator iter = mCustomHeaders.entrySet().iterator();
            while (iter.hasNext()){
                Map.Entry entry = (Map.Entry) (iter.next());
                headers.put(entry.getKey(),entry.getValue());
                headers.put("User-Agent",mWebViewUA);
            }
            return super.shouldInterceptRequest(view, new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return request.getUrl();
                }
                @Override
                public boolean isForMainFrame() {
                    return request.isForMainFrame();
                }
                @Override
                public boolean isRedirect() {
                    return request.isRedirect();
                }
                @Override
                public boolean hasGesture() {
                    return request.hasGesture();
                }
                @Override
                public String getMethod() {
                    return request.getMethod();
                }
                @Override
                public Map<String, String> getRequestHeaders() {
                    return headers;
                }
            });
        }


        /**
         * Returning false lets the WebView load the URL itself; returning true means the URL was
         * handled here or deliberately consumed. The first branch is the only one that returns
         * false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            System.out.println("webviewURL:"+url);

            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();
            webViewContext = view.getContext();

            if (url.startsWith("http://")  || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("javascript:"))
            {
                // Ordinary web loads are scanned for the order key before loading continues.
                findMgOrderKey(url);
                return false;//正常逻辑
            } else if (url.startsWith("unity:"))
            {
                // "unity:" is six characters, so substring(6) leaves only the payload, for example
                // "unity:{...}" becomes "{...}", which call then parses as JSON.
                onWebviewEvent("CallFromJS", url.substring(6));
                return true;
            } else if (url.startsWith("intent://")){ // 用于处理支付宝协议

                try {
                    // 替换字符串
                    String alipaysUrl = url.replace("intent://", "alipays://");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alipaysUrl));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // 防止没有安装的情况
                        new AlertDialog.Builder(webViewContext)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        webViewContext.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消",null).show();
                                // Closes the shared payment view right after the prompt is shown,
                                // while the dialog itself stays up on the activity.
                                PaymentView.instance.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }else if (url.startsWith("weixin://")){ // 微信也不一定能唤起App，需要判断。
                try {
                    // The weixin URL is launched unchanged; as in the branch above, a missing
                    // handler raises an exception that leads to the install prompt and to closing
                    // the payment view.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // 防止没有安装的情况
                        new AlertDialog.Builder(webViewContext)
                                .setMessage("未检测到微信客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri weixinUrl = Uri.parse("https://weixin.qq.com/");
                                        webViewContext.startActivity(new Intent(Intent.ACTION_VIEW, weixinUrl));
                                    }
                                }).setNegativeButton("取消",null).show();
                                PaymentView.instance.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }else{
                // Any other scheme is offered to apps as a browsable intent. Clearing component
                // and selector means only the data and category pick the target. The intent is
                // started only when queryIntentActivities finds at least one match; otherwise the
                // URL is dropped, and in both cases true stops the WebView from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if(view.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    view.getContext().startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            super.doUpdateVisitedHistory(view, url, isReload);

            if (isNeedClearHistory)
            {
                // Runs after the visited entry is recorded, so clearing here also removes the
                // about:blank entry that Clear just added.
                view.clearHistory();
                //isNeedClearHistory 只负责清除一次
                isNeedClearHistory = false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            Log.e("MgWebview", error.toString());
            // Every SSL error cancels the load after logging, so pages with certificate problems
            // are never shown.
            handler.cancel();
        }

        /**
         * Maps the primary SSL error to a message and lets the user decide: the positive button
         * calls proceed and the negative one calls cancel. Each branch settles the handler exactly
         * once.
         */
        void showSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            String message;
            switch (error.getPrimaryError())
            {
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                default:
                    message = "Certificate error.";
                    break;
            }
            message += " Do you want to continue anyway?";

            AndroidUtil.showDialog(view.getContext(), "SSL Certificate Error", message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("CHECK","Button ok pressed");
                            handler.proceed();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("CHECK","Button cancel pressed");
                            handler.cancel();
                        }
                    }
            );

        }
    }

    public interface IListener
    {
        /**
         * onBeginLoad and onLoaded are delivered on the UI thread through onWebviewEvent. onClose
         * fires when SetVisibility hides a visible view. onGoback returning true stops the key
         * listener from going back.
         */
        void onBeginLoad(String url);
        void onLoaded(String url);
        void onClose();
        boolean onGoback();
    }

    public void setListener(IListener listener)
    {
        this.listener = listener;
    }

    void configWebViewSetting(WebView webView,boolean isSupportMultiWindow)
    {
        WebSettings settings = webView.getSettings();
        mWebViewUA = settings.getUserAgentString();

        // Pinch zoom needs both support and built-in controls; hiding the display controls keeps
        // the gesture and removes the on-screen buttons.
        settings.setSupportZoom(true);          //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        settings.setLoadWithOverviewMode(true);  //缩放至屏幕的大小
        settings.setUseWideViewPort(true);       //将图片调整到适合webview的大小

        settings.setSupportMultipleWindows(isSupportMultiWindow); // 设置支持多窗口

        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//cache model to use
        // Under this mode an https page never loads http sub-resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        settings.setDomStorageEnabled(true);
        //允许跨域
        settings.setAllowUniversalAccessFromFileURLs(true);

        //允许自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);

        // 设置数据库路径
        settings.setDatabaseEnabled(true);
        // getDir creates the app-private "databases" directory if it does not exist and returns
        // it.
        settings.setDatabasePath(webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        //视图字体缩放比例
        settings.setTextZoom(100);
    }

    /**
     * Percentages are fractions of the screen, for example 0.5 on a 1080-pixel-wide screen gives
     * 540; the cast truncates.
     */
    public void resizeByPercent(float widthPercent, float heightPercent)
    {
        DisplayMetrics displayMetrics = AndroidUtil.getDisplayMetrics(getCurrentActivity());

        int _width = (int)(displayMetrics.widthPixels * widthPercent);
        int _height = (int)(displayMetrics.heightPixels * heightPercent);

        resize(_width, _height);
    }

    //TODO:若webviewlayout 已经存在则需要清除再加入
    void addWebviewToLayout(WebView webView, Activity activity, float x, float y, int width, int height, float initialScaleX, float initialScaleY)
    {
        // The existing layout is reused only while it is attached to a parent; a null or detached
        // layout is replaced by a new one.
        if (layout == null || layout.getParent() == null)
        {
            layout = new MgWebviewCustomView(activity);
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
        }

        // Casting to RelativeLayout.LayoutParams assumes the container sits inside a
        // RelativeLayout in MgWebviewCustomView.
        RelativeLayout.LayoutParams mgParams = (RelativeLayout.LayoutParams)layout.mgWebviewContainer.getLayoutParams();
        mgParams.width = width;
        mgParams.height = height;

        layout.mgWebviewContainer.setLayoutParams(mgParams);
        layout.mgWebviewContainer.setScaleX(initialScaleX);
        layout.mgWebviewContainer.setScaleY(initialScaleY);
        layout.mgWebviewContainer.setX(x);
        layout.mgWebviewContainer.setY(y);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        // The web view fills the container and is centred in it, so the container's size, position
        // and scale decide where the page appears.
        layout.mgWebviewContainer.addView(webView, params);
        // Called after addView because the web view was added last and would otherwise be drawn
        // over the close button.
        layout.bringCloseBtnToFront();
        layout.mgWebview = this;
    }


    /**
     * Removes and destroys only the web view; the layout and its close button stay, so Init can
     * build a new view in it afterwards.
     */
    public void Destroy()
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                // Safe to call repeatedly or before Init, because the runnable returns when there
                // is no view.
                if (mWebView == null) return;

                mWebView.stopLoading();
                // The view is detached from the container before destroy, so the hierarchy never
                // holds a destroyed WebView.
                layout.mgWebviewContainer.removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
        });
    }

    public void LoadURL(final String url)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView == null) return;
                if (mCustomHeaders != null && !mCustomHeaders.isEmpty()) {
                    // A non-empty header table goes with the first request of this load; with an
                    // empty table the plain overload is used.
                    mWebView.loadUrl(url, mCustomHeaders);
                } else {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    //回收webview 以及相关的布局
    public void Dispose() {
        // Tears down both layout and web view. The layout's children are cleared first, then the
        // remaining web view is paused, stripped, destroyed and set to null. Does nothing when the
        // layout is already null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    layout.removeAllViews();
                    layout = null;
                    // Destroy may have released the web view already
                    if (mWebView != null) {
                        mWebView.onPause();
                        mWebView.removeAllViews();
                        mWebView.clearHistory();
                        mWebView.clearCache(false);
                        mWebView.getSettings().setJavaScriptEnabled(false);
                        // 清除资源缓存
                        mWebView.destroyDrawingCache();
                        mWebView.destroy();
                        mWebView = null;
                    }
                }
            }
        });
    }

    /**
     * Clear and SetVisibility each post a runnable, and the UI thread runs them in that order, so
     * the blank page is queued before the view is hidden.
     */
    public void Close()
    {
        Clear();
        SetVisibility(false);
    }

    /**
     * Expects Init to have completed, because the runnable calls mWebView without a null check.
     * The flag is set here as well as on page finish, so a history update arriving first still
     * clears.
     */
    public void Clear()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                //加载空白页,历史记录在之后的 doUpdateVisitedHistory 中清除
                mWebView.loadUrl("about:blank");
                isNeedClearHistory = true;
            }
        });
    }

    public void LoadHTML(final String html, final String baseURL)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if (mWebView == null) return;
                // A null baseURL is allowed by loadDataWithBaseURL, and relative links in the HTML
                // resolve against baseURL when one is given.
                mWebView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF8", null);
            }
        });
    }

    public void EvaluateJS(final String js, final ValueCallback<String> resultReceiver)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if (mWebView == null) return;
                // Runs the script in the current page; the result arrives as a JSON-encoded string
                // on the UI thread, and a null receiver discards it.
                mWebView.evaluateJavascript(js, resultReceiver);
            }
        });
    }

    public void executeJS(String js, ValueCallback<String> resultReceiver)
    {
        EvaluateJS(js, resultReceiver);
    }

    public boolean IsMainThread()
    {
        // Compares the main looper with this thread's looper, which is null on a thread without
        // one, so such threads report false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void GoBack()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView == null) return;
                mWebView.goBack();
            }
        });
    }

    public void GoForward()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView == null) return;
                mWebView.goForward();
            }
        });
    }

    public void SetMargins(int left, int top, int right, int bottom)
    {
        // The params object is built on the caller's thread and only applied on the UI thread, so
        // a FrameLayout parent is assumed.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);

        runOnUiThread(new Runnable() {
            public void run()
            {
                if (mWebView == null) return;
                mWebView.setLayoutParams(params);
            }
        });
    }

    /**
     * Needs a live layout, so it must run after Init and before Dispose.
     */
    public void SetIsNeedCloseButton(final boolean isNeed){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.SetIsNeedCloseButton(isNeed);
            }
        });
    }

    public void SetVisibility(final boolean visibility)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView == null) return;
                // Showing requests focus on both layout and web view so the back key reaches the
                // web view's key listener.
                if (visibility) {
                    {
                        isNeedClearHistory = false;//有需求显示的时候这边先把互斥规避
                        layout.setVisibility(View.VISIBLE);
                        if(layout.isNeedCloseButton)
                            layout.SetCloseButtonVisibility(true);
                        layout.requestFocus();//需要获取焦点才可以处理按键事件
                        mWebView.requestFocus();//需要获取焦点才可以处理按键事件
                    }
                } else {
                    // The GONE check makes hiding idempotent, so listener.onClose fires once per
                    // transition from shown to hidden.
                    if (layout.getVisibility() != View.GONE){//已经隐藏时不再重复触发关闭
                        layout.setVisibility(View.GONE);
                        if(layout.isNeedCloseButton)
                            layout.SetCloseButtonVisibility(false);
                        if (listener != null)
                            listener.onClose();
                    }
                }
            }
        });
    }

    /**
     * pauseTimers and resumeTimers act on every WebView in the process, not just this one.
     */
    public void OnApplicationPause(final boolean paused) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView == null) return;
                if (paused) {
                    mWebView.onPause();
                    mWebView.pauseTimers();//可以暂停jscript类型定时器
                } else {
                    mWebView.onResume();
                    mWebView.resumeTimers();//恢复jscript类型定时器
                }
            }
        });
    }

    /*
    Custom header for webview
     */
    public void AddCustomHeader(final String headerKey, final String headerValue) {
        // Dropped silently before Init has created the table. An existing key is replaced, and the
        // new value applies to later LoadURL calls.
        if(mCustomHeaders == null) return;
        mCustomHeaders.put(headerKey,headerValue);
    }

    public String GetCustomHeaderValue(final String headerKey) {
        // The containsKey test is redundant with get returning null, and both paths yield null for
        // a missing header.
        if(mCustomHeaders == null) return null;
        if(!mCustomHeaders.containsKey(headerKey)) return null;
        return mCustomHeaders.get(headerKey);
    }

    public void RemoveCustomHeader(final String headerKey) {
        if(mCustomHeaders == null) return;
        if(mCustomHeaders.containsKey(headerKey))
            mCustomHeaders.remove(headerKey);
    }

    public void ClearCustomHeader() {
        if(mCustomHeaders == null) return;
        mCustomHeaders.clear();
    }


    //需要保证webview所创建的layout只占到用户硬性规定的比例大小
    public void resize(final int width, final int height) {

        // Changes only the container's size and keeps the position and scale set in
        // addWebviewToLayout; needs a live layout.
        runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams mgParams = (RelativeLayout.LayoutParams) layout.mgWebviewContainer.getLayoutParams();
                mgParams.width = width;
                mgParams.height = height;

                layout.mgWebviewContainer.setLayoutParams(mgParams);
            }
        });
    }

    public void resizeFullScreen() {
        runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams mgParams = (RelativeLayout.LayoutParams) layout.mgWebviewContainer.getLayoutParams();

                // MATCH_PARENT fills the layout, though the container keeps any x, y and scale
                // from Init.
                mgParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                mgParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

                layout.mgWebviewContainer.setLayoutParams(mgParams);
            }
        });
    }

    public void ClearCookies()
    {
        // Clears the process-wide cookie store, shared by all WebViews in the app; flush then
        // writes the change to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }


    /**
     * Returns the Cookie header value for Url, or null when no cookie matches.
     */
    public String GetCookies(String Url) { return CookieManager.getInstance().getCookie(Url); }


    /**
     * CallFromJS is handled on the calling thread; the start and load events are sent to the
     * listener on the UI thread. Names with no matching branch have no effect, and the ==
     * comparison relies on callers passing the same string literals.
     */
    public void onWebviewEvent(String eventName, final String message)
    {
        if (eventName == "CallFromJS")
        {
            call(message);
        }
        else if (eventName == "CallOnStarted")
        {
            if (listener != null)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onBeginLoad(message);
                    }
                });
            }
        }
        else if (eventName == "CallOnLoaded")
        {
            if (listener != null)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onLoaded(message);
                    }
                });
            }
        }
    }


    /**
     * json数组转数组
     *
     * @param jsonArray
     * @return
     */
    String[] convertJSONArrayToString(JSONArray jsonArray) throws JSONException {

        // Each element is read with getString, so an array such as [1,"a"] becomes {"1","a"}; an
        // empty array gives an empty result.
        String[] array;
        array = new String[jsonArray.length()];

        for (int i = 0; i < array.length; i++) {
            array[i] = jsonArray.getString(i);
        }

        return array;
    }


    //js 调用入口: 解析 json 中的回调ID与参数,再执行对应的 native 回调
    @JavascriptInterface
    public void call(final String message) {
        // JavaScript interface methods run on a WebView background thread, so the parsing and
        // dispatch are moved to the UI thread. The message must be an object such as
        // {"nativeCallBackID":"nativeCallBack_pay_0","params":["x"]}. A missing key, a non-array
        // params value or malformed JSON is printed and no callback runs.
        Log.i(MgWebview.class.getName(), "call:" + message);
        runOnUiThread(new Runnable() {
            public void run() {
                if (!IsInitialized()) return;
                try {
                    JSONObject _jsonObj = new JSONObject(message);
                    String _nativeCallBackID = _jsonObj.getString(NATIVE_CALL_BACK_ID_NAME);
                    JSONArray _dataJsonArray = _jsonObj.getJSONArray(PARAMS_NAME);

                    String[] _arg = convertJSONArrayToString(_dataJsonArray);
                    callJsNativeCallback(_nativeCallBackID, _arg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reserves ANDROID_NATIVE_NAME for this object's call entry. Needs Init to have completed; an
     * interface added this way becomes visible to pages loaded after it.
     */
    public void addJavascriptInterface(final Object object, final String name) {
        if(ANDROID_NATIVE_NAME.equals(name)) throw new RuntimeException("don't support name:"+ANDROID_NATIVE_NAME);
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.addJavascriptInterface(object, name);
            }
        });
    }

    public void callJsNativeCallback(final String _nativeCallBackID, final String[] params) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!IsInitialized()) return;
                // An ID with no registered callback is ignored; registered callbacks are never
                // removed from the map.
                IJsNativeCallBack cb = nativeCallbackMap.get(_nativeCallBackID);
                if (cb != null)
                    cb.onCallInJs(params);
            }
        });
    }


    /**
     * Builds JavaScript source that calls back into call. Each param is inserted as a JavaScript
     * expression between string pieces, so it is evaluated in the page. For ID "cb_1" and params a
     * and b the output is
     * AndroidNative.call("{'nativeCallBackID':'cb_1','params':['"+a+"','"+b+"']}"); and a newline.
     * The org.json parser in call accepts the single-quoted keys and values.
     */
    public static String genCodeJsNativeCallback(String _nativeCallBackID,String...params){
        StringBuilder sb = new StringBuilder();
        sb.append(ANDROID_NATIVE_NAME+".call(\"{'"+NATIVE_CALL_BACK_ID_NAME+"':'").append(_nativeCallBackID).append("','"+PARAMS_NAME+"':[");
        int iParams = 0;
        for (String param : params) {
            // The param text is written outside the quotes, so the page substitutes the
            // expression's runtime value into the message.
            sb.append("'\"+").append(param).append("+\"'");
            iParams++;
            if(iParams!=params.length) {
                sb.append(",");
            }
        }
        sb.append("]}\");\n");
        return sb.toString();
    }



    //注册js调用后的回调函数,返回生成的ID
    public String registerJsNativeCallBack(IJsNativeCallBack nativeCallBack) {
        // For a callback named "pay" while the counter is 0 the ID is "nativeCallBack_pay_0"; the
        // counter then becomes 1.
        String _ID = "nativeCallBack_" + nativeCallBack.getName() + "_" + nativeCallBackID;
        if (nativeCallbackMap.containsKey(_ID)) throw new RuntimeException("MgWebview.registerNativeCallBack.键值重复="+_ID);
        nativeCallbackMap.put(_ID, nativeCallBack);
        // The ID is also stored on the callback so that it can embed the ID in
        // genCodeJsNativeCallback output.
        nativeCallBack.setID(_ID);//回传给回调类
        nativeCallBackID++;//生成新的ID
        return _ID;
    }


    public void SetJsObject(final String jsObjChain, String objDefine) {
        // Assigns objDefine to the path in jsObjChain in the page, for example "window.cfg" and
        // "{a:1}" become window.cfg={a:1}; the result is not returned.
        System.out.println(jsObjChain+"="+objDefine);

        EvaluateJS(jsObjChain+"="+objDefine, null);
    }

    public void setScale(final float scaleX, final float scaleY) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Scales the WebView itself inside its container, on top of any container scale
                // set in Init; needs Init to have completed.
                mWebView.setScaleX(scaleX);
                mWebView.setScaleY(scaleY);
            }
        });
    }

    //可通过 setCurrentActivity 设置的主activity
    public static Activity currentActivityResolver;// def -> null

    void UnitySendMessage(String mGameObject, String method, String message) {
    }



    /**
     * If no activity can be found the action is dropped without running, so every command that
     * uses this helper silently does nothing.
     */
    void runOnUiThread(Runnable action) {
        Activity activity = getCurrentActivity();
        if(activity != null) activity.runOnUiThread(action);
    }

    /**
     * An instance method that writes a static field, so the fallback activity is shared by all
     * instances.
     */
    public void setCurrentActivity(Activity currentActivityResolver) {
        MgWebview.currentActivityResolver = currentActivityResolver;
    }

    static Activity getCurrentActivity() {
        // The platform's activity takes precedence; currentActivityResolver is consulted only when
        // the platform returns null.
        Activity activity = MGSdkPlatform.getInstance().getActivity();
        return activity != null ? activity :currentActivityResolver;
    }

    void onClick_closeBtn() {
        // Reached from the close button path; Close blanks the page and then hides the layout,
        // which notifies listener.onClose.
        Close();
    }


    //根据屏幕宽度计算 WebView 的初始缩放比例
    int getInitialScale( float initialScaleX,  float initialScaleY) {
        // Gives the starting width as a percentage of screen width, for example 540 on a
        // 1080-pixel screen gives 50; the cast truncates any fraction.
        return (int) ( initialScaleX * 100 / AndroidUtil.getDisplayMetrics(getCurrentActivity()).widthPixels);
    }


    void startActivity(Intent intent)
    {
        // Uses the main web view's context, so it needs mWebView to be non-null when called.
        mWebView.getContext().startActivity(intent);
    }

    /**
     * Static and shared by all instances; each matching URL overwrites the previous key, and it
     * stays empty until one matches.
     */
    public static String MG_ORDER_KEY = "";//记录最新订单key

    /**
     * 找到 redirect_url 返回的订单号
     *
     * @param toFind
     */
    private void findMgOrderKey(String toFind) {
        // Only URLs containing the query-order URL are used. The key is the last "/"-separated
        // segment, so ".../order/abc" gives "abc". String.split drops trailing empty strings, so a
        // trailing slash still yields "abc".
        if (toFind.equals("") || !toFind.contains(UrlInvariant.GetQueryOrderUrl()))
            return;
        String data[] = toFind.split("/");//以   /   切分字符串
        MG_ORDER_KEY = data[(data.length - 1)];
    }
}
