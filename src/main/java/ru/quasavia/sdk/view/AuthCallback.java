/*
 * Events an AuthWebView reports: readiness, load progress, success with paRes and md, or error.
 */
package ru.quasavia.sdk.view;

interface AuthCallback {
    void onWebViewReady(AuthWebView webView);
    void onProgress(int progress);
    void onSuccess(String paRes, String md);
    void onError(int code, String message, String failingUrl);
}
