/*
 * Watches navigation inside an AuthWebView. On the first load whose URL contains the owner's
 * returnUrl, it injects JavaScript that sends the page HTML to the bridge registered under
 * AuthWebView.JS_INTERFACE_NAME. The owner's htmlRequested and pageHandled flags are shared
 * between both hooks and stop the injection from repeating. Load errors on other URLs go to the
 * owner's callback.
 */
package ru.quasavia.sdk.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AuthWebViewClient extends WebViewClient {

    AuthWebViewClient(AuthWebView webView) {
        this.owner = webView;
    }

    final AuthWebView owner;


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Once either flag is set, nothing runs here, not even the superclass call.
        if (!owner.pageHandled && !owner.htmlRequested) {
            if (url.toLowerCase().contains(owner.returnUrl.toLowerCase())) {
                owner.htmlRequested = true;
                view.loadUrl(String.format("javascript:window.%s.processHTML(document.getElementsByTagName('html')[0].innerHTML);", AuthWebView.JS_INTERFACE_NAME));
                owner.pageHandled = true;
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from loading the intercepted URL itself.
        boolean result = true;
        if (!owner.htmlRequested && url.toLowerCase().contains(owner.returnUrl.toLowerCase())) {
            owner.htmlRequested = true;
            view.loadUrl(String.format("javascript:window.%s.processHTML(document.getElementsByTagName('html')[0].innerHTML);", AuthWebView.JS_INTERFACE_NAME));
        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("PC", "onReceivedSslError");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This is a case-sensitive prefix test, unlike the case-insensitive contains used above;
        // errors on the return URL are not reported.
        if (!failingUrl.startsWith(owner.returnUrl)) {
            owner.callback.onError(errorCode, description, failingUrl);
        }
    }
}
