/*
 * Hosts a BaseWebView that loads the "url" argument, and drives it through the fragment lifecycle.
 * onCreate reads the arguments, onViewCreated finds the views, and onActivityCreated binds
 * listeners, sets up the toolbar, configures the WebView and then loads the page. Each step relies
 * on the ones before it. The WebViewClient keeps http and https pages in the WebView, passes other
 * schemes to Android intents, and tracks a per-load error flag that shows or hides the retry view.
 * The WebChromeClient updates the title and progress and starts the file chooser. That chooser's
 * callback is held until onActivityResult. Messages from page scripts are routed through
 * jsCallback, and protected hooks let subclasses change behaviour.
 */
package com.cynolio.webview.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.cynolio.ImageLoader;
import com.cynolio.base.util.Logger;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.common.link.UriRouter;
import com.cynolio.common.ui.title.CompatToolbar;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.webview.BaseWebView;
import com.cynolio.webview.JsMessage;
import com.cynolio.webview.R;
import com.cynolio.webview.settings.WebSettingsHelper;

import java.util.List;

import org.json.JSONObject;

public class WebPageFragment extends TitleBarFragment {

    public static final String TAG = "WebViewFragment";
    /**
     * This request code is matched in onActivityResult to route the file chooser result back to
     * the page.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x12;
    /**
     * Item type of the single "save to phone" entry in the image action sheet; handleItemClick
     * compares item.type against it.
     */
    public static final int DEFAULT_FLAG = 0x01;

    public BaseWebView webView;
    protected ProgressBar progressBar;
    protected View loadFailView;
    protected CompatToolbar toolbar;
    /**
     * Set in onShowFileChooser and answered once, then cleared: either at once when no picker app
     * exists, or in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ActionSheetDialog actionSheet;
    private String pageTitle;
    /**
     * When true, the next visited-history update clears the WebView's back history and resets this
     * flag.
     */
    private boolean clearHistoryPending = false;
    protected String pageUrl;
    /**
     * Read from the "MORE" argument, with a default of true when the argument is missing.
     */
    protected boolean showMenu;

    /**
     * Turns a non-web URL into an Intent and tries to start it. It returns false when the activity
     * is gone or finishing, when nothing resolves the intent, or when the start fails. It returns
     * true when the URL cannot be parsed or the activity was started.
     */
    private boolean handleSpecialScheme(String url) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }

        Intent intent = null;
        try {
            // With URI_INTENT_SCHEME, an "intent:" URL is decoded into its parts. Any other URL,
            // for example "tel:123", becomes an ACTION_VIEW intent with that URL as its data.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            Logger.log(TAG, "parserSpecialSchema", e);
            // A URL that cannot be parsed is reported as handled, so the caller does not try
            // anything further with it.
            return true;
        }
        if (intent == null) {
            return false;
        }
        // Resolution is checked on the intent exactly as parsed, before the component and selector
        // are cleared.
        ResolveInfo info = getActivity().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return false;
        } else {
            // After these changes the intent carries no explicit component or selector. It must be
            // matched by action, data and categories, including BROWSABLE.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // setFlags replaces any flags that came from the URL with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                return getActivity().startActivityIfNeeded(intent, -1);
            } catch (Throwable t) {
                Logger.log(TAG, "parserSpecialSchema", t);
                return false;
            }
        }
    }

    public static WebPageFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        return createFragment(args, WebPageFragment.class);
    }

    public static WebPageFragment newInstance(Bundle args) {
        return createFragment(args, WebPageFragment.class);
    }

    /**
     * Instantiates the given class by reflection, which requires a public no-argument constructor.
     * If that fails, the stack trace is printed and null is returned, so both newInstance methods
     * can return null.
     */
    protected static WebPageFragment createFragment(Bundle args, Class<? extends WebPageFragment> clazz) {
        try {
            WebPageFragment fragment = clazz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view exists, so pageUrl and showMenu are ready by the time
        // onActivityCreated loads the page. Subclasses can override readArguments to read extra
        // keys.
        readArguments();
    }

    protected void readArguments() {
        if (getArguments() != null) {
            // Without arguments, pageUrl stays null and showMenu stays false.
            pageUrl = getArguments().getString("url");
            showMenu = getArguments().getBoolean("MORE", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and the toolbar need the views from initViews. setupWebView must run before
        // loadPage so the first load already uses the configured settings, clients and JS
        // callback.
        bindListeners();
        initToolbar();
        setupWebView();
        loadPage();
    }

    @Override
    public void onTitleRightClicked() {

    }

    /*
     * 初始化视图
     * */
    protected void initViews(View rootView) {
        webView = rootView.findViewById(R.id.web_view);
        loadFailView = rootView.findViewById(R.id.load_fail);
        progressBar = rootView.findViewById(R.id.webview_content_progress);
        toolbar = rootView.findViewById(R.id.tool_bar);
    }

    private void bindListeners() {
        // Tapping the failure view retries the current page.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onWebViewLongClick();
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // A download is not saved in place; its URL is opened with an ACTION_VIEW intent.
                // If no app handles it, the error is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(TAG, "onDownloadStart", e);
                }
            }
        });
    }

    protected void initToolbar() {
        TitleOptions titleOptions = new TitleOptions();
        titleOptions.darkTheme = true;
        initTitleBar(toolbar, titleOptions);
        // With the menu enabled, the title bar actions stay hidden until the chrome client reports
        // 100% progress. With the menu disabled, the right-hand text view is hidden.
        if (showMenu) {
            setActionVisible(false);
        } else {
            getRightTextView().setVisibility(View.GONE);
        }
    }

    public void callJs(String function, JsonObject json) {
        // Builds a call expression from the function name and the JSON. For example, ("onResult",
        // {"ok":"1"}) evaluates onResult({"ok":"1"}).
        webView.evaluateJs(String.format(function + "(%s)", json.toString()));
    }

    /**
     * Wraps a single string property in a JSON object. For example, ("cb", "status", "done")
     * evaluates cb({"status":"done"}).
     */
    public void callJsWithProperty(String function, String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        webView.evaluateJs(String.format(function + "(%s)", json.toString()));
    }

    /**
     * Consumes the long press only for an image hit with a non-empty URL. Otherwise it returns
     * false so the WebView's default long-press handling still runs.
     */
    private boolean onWebViewLongClick() {
        final WebView.HitTestResult result = webView.getHitTestResult();
        final int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE ||
                type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String imageUrl = result.getExtra();
            if (TextUtils.isEmpty(imageUrl)) {
                return false;
            } else {
                onImageLongClick(imageUrl);
                return true;
            }
        }
        return false;
    }

    private void onImageLongClick(String imageUrl) {
        showImageMenu(imageUrl);
    }

    /**
     * 目前只实现保存图片
     */
    private void showImageMenu(final String imageUrl) {
        // The sheet is created once and reused. clear() runs before adding the item so repeated
        // long presses do not stack duplicate entries. The listener is replaced each time so it
        // captures the current image URL.
        if (actionSheet == null) {
            actionSheet = new ActionSheetDialog(getActivity());
        }
        actionSheet.clear();
        actionSheet.addItem(DEFAULT_FLAG, getString(R.string.save_to_phone));
        actionSheet.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                handleItemClick(view, position, (ActionSheetDialog.ActionSheetItem) item);
            }

            public void handleItemClick(View view, int position, ActionSheetDialog.ActionSheetItem item) {
                actionSheet.dismiss();
                if (item.type == DEFAULT_FLAG) {
                    saveImage(imageUrl);
                }
            }
        });
        actionSheet.show();
    }

    /**
     * An empty URL shows the failure toast. Any other URL is passed to ImageLoader.preload with
     * the host activity.
     */
    private void saveImage(final String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtils.show(getActivity(), getString(R.string.picture_save_fail));
            return;
        }

        ImageLoader.preload(getActivity(), imgUrl);
    }

    private void setupWebView() {
        WebSettingsHelper.configure(getContext(), webView.getSettings());
        WebSettingsHelper.enableThirdPartyCookies(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setJsCallback(jsCallback);
    }

    /**
     * Dispatches page messages by method name. Null data is replaced by an empty object, so
     * optString returns "" instead of failing. A setTitle message with empty text leaves the title
     * unchanged. Unrecognised commands go to handleJsMessage with the original message.
     */
    BaseWebView.JsCallback jsCallback = new BaseWebView.JsCallback() {
        @Override
        public void onJsMessage(JsMessage message) {
            String command = message.getMethodName();
            JSONObject data = message.getJsonData();
            if (data == null) {
                data = new JSONObject();
            }
            if ("setTitle".equals(command)) {
                String title = data.optString("text");
                if (!TextUtils.isEmpty(title)) {
                    setTitleText(title);
                }
            } else if ("closeWindow".equals(command)) {
                finishActivity();
            } else if ("back".equals(command)) {
                goBackIfPossible(data);
            } else {
                handleJsMessage(message);
            }
        }
    };


    private WebViewClient webViewClient = new WebViewClient() {
        // Reset at the start of each load and set by SSL or load errors, so onPageFinished reports
        // whether this particular load failed.
        private boolean hasError;

        // Request-based overload; it applies the same rules as the string overload below. The
        // subclass hook is checked first. http and https URLs load in the WebView. Any other
        // scheme, such as "tel:", is passed to handleSpecialScheme and always consumed, whether or
        // not an app opened it.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.log(TAG, "shouldOverrideUrlLoading");
            String url = request.getUrl().toString();
            if (shouldOverrideUrl(url)) {
                return true;
            }

            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            } else {
                handleSpecialScheme(url);
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (shouldOverrideUrl(url)) {
                return true;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false; //不拦截网页，返回false
            } else {
                handleSpecialScheme(url);
                return true; //拦截native请求，返回true
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            hasError = false;
            // Hides the failure view at the start of every load, because hasError was just reset.
            updateLoadFailView();
            Logger.log(TAG, "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The failure view reflects any error recorded during this load before the subclass
            // hook is notified.
            updateLoadFailView();
            Logger.log(TAG, "onWebViewPageFinished");
            onLoadFinished(hasError);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // The history is cleared from this callback because the entry for the new page must
            // already be recorded, so only that page remains afterwards.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            hasError = true;
            updateLoadFailView();
            handler.cancel();
            Logger.log(TAG, "onReceivedSslError");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failing URL is first offered to UriRouter. If the router returns true, the host
            // activity is closed instead of the failure view being shown.
            if (UriRouter.getInstance().route(getActivity(), failingUrl, true)) {
                finishActivity();
            } else {
                //Not self protocol, show fail layout
                hasError = true;
                updateLoadFailView();
                Logger.log(TAG, "onReceivedError");
            }
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.log(TAG, "onReceivedHttpError");
        }

        private void updateLoadFailView() {
            loadFailView.setVisibility(hasError ? View.VISIBLE : View.GONE);
        }
    };

    // 页面加载完成,title也解析好了，显示菜单
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The raw title is kept even when empty, but the title bar is only updated with a
            // non-empty one.
            pageTitle = title;
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            webView.setLoadProgress(newProgress);
            // At 100% the menu actions become visible and the bar is hidden, even when
            // shouldHideProgress is true. Below 100%, that hook can stop the bar from being shown.
            if (newProgress == 100) {
                setActionVisible(true);
                progressBar.setVisibility(View.GONE);
            } else {
                if (shouldHideProgress()) {
                   return;
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept in the fragment because the result comes back later through
            // onActivityResult.
            WebPageFragment.this.filePathCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            boolean setMimeType = false;
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                    && fileChooserParams.getAcceptTypes().length > 0) {
                for (String acceptType : fileChooserParams.getAcceptTypes()) {
                    if (!TextUtils.isEmpty(acceptType)) {
                        intent.setType(acceptType);
                        setMimeType = true;
                        break;
                    }
                }
            }
            if (!setMimeType) {
                //无法识别内容格式，默认选择图片
                intent.setType("image/*");
            }

            List<ResolveInfo> handlers = getActivity().getPackageManager().queryIntentActivities(intent, -1);
            // If no app can handle the picker intent, the page's callback gets null at once and is
            // cleared, so the page is not left waiting. A toast is shown, and true is still
            // returned because the callback has been answered.
            if (handlers == null || handlers.size() == 0) {
                if (WebPageFragment.this.filePathCallback != null) {
                    WebPageFragment.this.filePathCallback.onReceiveValue(null);
                }
                WebPageFragment.this.filePathCallback = null;
                ToastUtils.show(getActivity(), "文件选择失败");
                return true;
            }
            startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            return true;
        }
    };

    /**
     * The URL comes from getPageUrl so subclasses can supply it without setting pageUrl.
     */
    protected void loadPage() {
        webView.loadUrl(getPageUrl());
    }

    /**
     * Called after every page finish. hasError is true if an SSL or load error happened during
     * that load.
     */
    protected void onLoadFinished(boolean hasError) {

    }

    protected String getPageUrl() {
        return pageUrl;
    }

    protected boolean shouldHideProgress() {
        return false;
    }

    protected void handleJsMessage(JsMessage message) {
    }

    /**
     * 返回true时拦截该url，不再执行默认的页面加载
     */
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback != null) {
                // parseResult turns the result code and data into a Uri array, or null on cancel.
                // The callback is cleared so it is answered once.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            // Detaching the JS callback stops page messages from reaching a fragment that is no
            // longer attached.
            webView.setJsCallback(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true when the WebView's own history consumed the back press. Otherwise it returns
     * false so the host can handle it.
     */
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

         return false;
    }

    /**
     * goback via js
     */
    private void goBackIfPossible(JSONObject data) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * These overloads pass the function name and JSON object to BaseWebView.callJsFunction, and
     * the single-property ones first wrap one string property in a new JsonObject.
     */
    protected void invokeJsWithProperty(String functionName, String property, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(property, value);
        webView.callJsFunction(functionName, object);
    }

    protected void invokeJsWithProperty(String functionName, boolean direct, String property, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(property, value);
        webView.callJsFunction(functionName, direct, object);
    }

    protected void invokeJs(String functionName, JsonObject object) {
        webView.callJsFunction(functionName, object);
    }

    protected void invokeJs(String functionName, boolean direct, JsonObject object) {
        webView.callJsFunction(functionName, direct, object);
    }
}
