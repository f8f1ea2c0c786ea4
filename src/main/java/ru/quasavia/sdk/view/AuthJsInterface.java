/*
 * Bridge whose processHTML, called from page JavaScript, hands the received HTML to the owning
 * AuthWebView's handleHtml.
 */
package ru.quasavia.sdk.view;

import android.webkit.JavascriptInterface;

class AuthJsInterface {

    AuthJsInterface(AuthWebView webView) {
        this.owner = webView;
    }

    final AuthWebView owner;

    @JavascriptInterface
    public void processHTML(String html) {
        owner.handleHtml(owner, html);
    }
}
