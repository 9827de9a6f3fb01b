/*
 * Shows a feedback web page inside a WebView: start packs the page URL, a title and a user id into
 * intent extras, and onCreate reads them back into fields before the layout is set up.
 * setupWebView turns on JavaScript and DOM storage, routes link clicks, and sends the first
 * request as a form POST built from the user id and device details. When the page asks for a file,
 * FileChooserClient opens a system picker with request code 1, and onActivityResult turns the
 * chosen content URI into a file URI for the pending WebView callback.
 */
package com.evrovex.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import com.kuxin.puzzle.R;

import helper.AppInfo;
import helper.UriUtil;

import java.io.File;

public class FeedbackActivity extends BaseActivity {
    public FrameLayout backLayout;
    public TextView titleView;
    public WebView webView;
    public String productUrl="";
    public String title="";
    public String userId="";
    /**
     * Holds at most one pending WebView file callback, from the moment the picker opens until
     * onActivityResult answers it.
     */
    public ValueCallback<Uri[]> mFilePathCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initParams() {
        super.initParams();

        backLayout = findViewById(R.id.flBack);

        titleView = findViewById(R.id.tvTitle);
        // title comes from the intent extra read in onCreate, so it is null when the launcher did
        // not pass one.
        titleView.setText(title);

        webView = findViewById(R.id.webView);
        // setupWebView needs webView, so it has to run after findViewById.
        setupWebView();

    }

    public final void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // 设置WebViewClient类；
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                super.shouldOverrideUrlLoading(webView, url);
                // Returning false lets the WebView load the URL itself.
                if (url == null) {
                    return false;
                }
                try {
                    // Links with this scheme are handed to another app through ACTION_VIEW; if no
                    // app can take them, startActivity throws, the catch returns false, and the
                    // WebView tries the URL itself.
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webView.getContext().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // 其他链接直接在WebView中加载
                webView.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new FileChooserClient());

        String deviceInfo = getDeviceName();
        String osVersion = Build.VERSION.RELEASE;
        String clientInfo = deviceInfo + " " + osVersion;
        String clientVersion = AppInfo.INSTANCE.getVersionName(this);
        // userId must be non-null and at least five characters long, or substring throws; the
        // nickname is the fixed prefix followed by the first five characters, and the full id goes
        // in openid.
        String postData = "nickname=游客_" + userId.substring(0, 5)
                + "&avatar=https://txc.qq.com/static/desktop/img/products/def-product-logo.png"
                + "&openid=" + userId;
        postData += "&clientInfo=" + clientInfo + "&os=Android" + "&osVersion=" + osVersion + "&clientVersion=" + clientVersion;
        // The form body is sent as the bytes of the joined string, so the page gets it in the
        // first request rather than as URL parameters.
        webView.postUrl(productUrl,postData.getBytes());
    }

    @Override
    public void initObservers() {
        super.initObservers();

        // A tap on the back area behaves like the system back button.
        backLayout.setOnClickListener(this::onBackClicked);

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public class FileChooserClient extends WebChromeClient {
        public FileChooserClient() {
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still waiting from an earlier request is answered with null first, so
            // each callback gets exactly one answer.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            Intent selectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            selectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

            String acceptType = "*/*";
            if (fileChooserParams!=null && fileChooserParams.getAcceptTypes()!=null && fileChooserParams.getAcceptTypes().length>0) {
                acceptType = fileChooserParams.getAcceptTypes()[0];
            }

            selectionIntent.setType(acceptType);
            Intent chooserIntent = Intent.createChooser(selectionIntent, "File Chooser");
            // Request code 1 is the value onActivityResult checks before it answers the callback.
            startActivityForResult(chooserIntent, 1);
            // Returning true tells the WebView that the stored callback will be answered later.
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (mFilePathCallback == null) {
                    return;
                }
                // A cancelled picker or an empty result gives a null uri, which goes on to the
                // null answer below.
                Uri uri = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (uri != null){
                    String path = UriUtil.getPathFromUri(this, uri);
                    if (!TextUtils.isEmpty(path)){
                        uri = Uri.fromFile(new File(path));
                        Uri[] result = new Uri[1];
                        result[0]= uri;
                        mFilePathCallback.onReceiveValue(result);
                        mFilePathCallback = null;
                        return;
                    }
                }

                mFilePathCallback.onReceiveValue(null);
                // The callback is cleared on every path that answers it, so the next chooser
                // starts with nothing pending.
                mFilePathCallback = null;
                break;
            default:
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are filled before the base class
        // runs its setup.
        productUrl = getIntent().getStringExtra(KEY_PRODUCT_URL);
        Log.i("wk", "productUrl: "+ productUrl);
        title = getIntent().getStringExtra(KEY_TITLE);
        userId = getIntent().getStringExtra(KEY_USER_ID);
        super.onCreate(savedInstanceState);
    }

    private static final String KEY_PRODUCT_URL = "KEY_PRODUCT_URL";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_USER_ID = "KEY_USER_ID";
    /**
     * Keys are private, so this method is the only place shown that fills the extras onCreate
     * reads; openId ends up in userId.
     */
    public static void start(Context context, String productUrl, String title, String openId) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        starter.putExtra(KEY_PRODUCT_URL, productUrl);
        starter.putExtra(KEY_TITLE, title);
        starter.putExtra(KEY_USER_ID, openId);
        context.startActivity(starter);
    }

    //获取设备型号
    public final String getDeviceName() {
        // Brand and model are joined with a single space.
        String model = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "Unknown";
        }

        return model;
    }
}
