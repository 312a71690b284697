/*
 * Shows a web payment page in a WebView and routes every page navigation through the payment SDK's
 * PayTask, which may take over the URL and report a result code later. Depending on that code, the
 * activity opens PaymentSuccessActivity with the order id, asks for the order to be cancelled and
 * closes, or stays open. The cancel path is also reached from the back control and from WebView
 * load errors. It contacts the server only when the "typrEnter" value in the "APP" preferences
 * equals "enter". onDestroy wipes the WebView's history, form data and database files before
 * destroying it.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

/**
 * 支付宝网页支付
 */
public class SchemeAlipayActivity extends BaseActivity {

    /**
     * First page to load, read from the "url" Intent extra in onCreate; null if the extra is
     * absent.
     */
    private String url;
    private WebView webview_adinfo;
    private ProgressBar webview_progress;
    /**
     * Read from the "orderId" extra and passed both to PaymentSuccessActivity and to the cancel
     * request.
     */
    private String OrderId;
    private LinearLayout mImageView_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra("url");
        OrderId = getIntent().getStringExtra("orderId");
        setTitle("正在打开支付宝");
        initView();
    }

    private void initView() {
        webview_adinfo = (WebView) findViewById(R.id.webview_adinfo);
        webview_progress = (ProgressBar) findViewById(R.id.webview_progress);
        mImageView_back = (LinearLayout) findViewById(R.id.id_image_back);
        mImageView_back.setOnClickListener(listener);
        webview_adinfo.getSettings().setUseWideViewPort(true);//很重要：设置可以被显示的屏幕控制

        webview_adinfo.getSettings().setJavaScriptEnabled(true);
        webview_adinfo.getSettings().setSupportZoom(true);
        webview_adinfo.getSettings().setAllowFileAccess(true);
        webview_adinfo.getSettings().setBuiltInZoomControls(true);
        webview_adinfo.getSettings().setDomStorageEnabled(true);//另一个缓存机制。
        webview_adinfo.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview_adinfo.loadUrl(url);

        //客户端控制
        webview_adinfo.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // PayNative always returns true, so the WebView never follows a link on its own; a
                // URL not starting with "http" is not loaded at all.
                return PayNative(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error is handled like abandoning the payment: the order may be cancelled,
                // but the page stays open.
                cancelOrder();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The cache is emptied after each finished page, not only on destroy.
                view.clearCache(true);
            }
        });

        webview_adinfo.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webview_progress.setProgress(newProgress);
                webview_progress.postInvalidate();
                // Once the bar reaches 100 it is hidden, and nothing here makes it visible again
                // for later loads.
                if (newProgress == 100) {
                    webview_progress.setVisibility(View.GONE);
                }
            }
        });
    }


    private boolean PayNative(WebView webView, String url){

        if(url.startsWith("http") || url.startsWith("https")){
            // A new PayTask is built for each navigated URL.
            PayTask task = new PayTask(this);

            // The return value says whether the SDK took over this URL; the outcome arrives later
            // through onPayResult.
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {

                    final String urlCode = result.getResultCode();
                    // "9000" opens the success screen. "8000" matches no branch and leaves the
                    // page open. "4000" and "6001" both cancel and finish. Any other code does
                    // nothing.
                    if(urlCode.equals("9000")){

                        //支付成功
                        Intent intent = new Intent(SchemeAlipayActivity.this, PaymentSuccessActivity.class);
                        intent.putExtra("orderId", OrderId);
                        startActivity(intent);
                        finish();

                    }else if(!urlCode.equals("8000")){

                        //判断支付失败和用户取消支付

                        if(urlCode.equals("4000")) {

                            cancelOrder();
                            finish();

                        } else if(urlCode.equals("6001")) {

                            cancelOrder();
                            finish();
                        }
                    }
                }
            });
            // If the SDK declines the URL it is loaded here, because returning true from
            // shouldOverrideUrlLoading stopped the default load.
            if(!isIntercepted){
                webView.loadUrl(url);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除历史、表单数据和缓存
        webview_adinfo.clearHistory();
        deleteDatabase("WebView.db");
        deleteDatabase("WebViewCache.db");
        webview_adinfo.clearFormData();
        getCacheDir().delete();
        // destroy comes last because the calls above still use the WebView.
        webview_adinfo.destroy();

    }


    /**
     * 返回键监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_image_back:
                    // The back control takes the same cancel-then-close path as a failed payment.
                    cancelOrder();
                    finish();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 取消订单
     */
    private void cancelOrder() {
        //取消订单
        SharedPreferencesUtil mSharedPreferencesUtil = new SharedPreferencesUtil(this,"APP");
         String typrEnter = mSharedPreferencesUtil.getStringValue("typrEnter","");

        // A missing key yields "" and skips the request; the request's reply is ignored whether it
        // succeeds or fails.
        if(typrEnter.equals("enter")){
            NetworkRequest.cancallOrder(OrderId, new EZCallback() {
                @Override
                public void onOk(Object retData) {

                }

                @Override
                public void onError(String result) {

                }
            });
        }
    }
}
