/*
 * JavaScript bridge whose processHTML receives page HTML from the injected script and passes it to
 * the owning ChallengeWebView's handleHtml.
 */
package ru.quasavia.sdk.view;

import android.webkit.JavascriptInterface;

class ChallengeJsInterface {

    ChallengeJsInterface(ChallengeWebView webView) {
        this.owner = webView;
    }

    final ChallengeWebView owner;

    @JavascriptInterface
    public void processHTML(String html) {
        owner.handleHtml(owner, html);
    }
}
