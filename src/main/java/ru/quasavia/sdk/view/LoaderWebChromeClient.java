/*
 * Passes an AuthWebView's load progress, from 0 to 100, to the owner's callback, and drops it when
 * no callback is set.
 */
package ru.quasavia.sdk.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class LoaderWebChromeClient extends WebChromeClient {

    LoaderWebChromeClient(AuthWebView webView) {
        this.owner = webView;
    }

    final AuthWebView owner;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (owner.callback != null) {
            owner.callback.onProgress(newProgress);
        }
    }

}
