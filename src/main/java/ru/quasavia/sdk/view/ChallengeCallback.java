/*
 * Events a ChallengeWebView reports to its host: readiness, load progress, success with paRes and
 * md, or an error.
 */
package ru.quasavia.sdk.view;

interface ChallengeCallback {
    void onWebViewReady(ChallengeWebView webView);
    void onProgress(int progress);
    void onSuccess(String paRes, String md);
    void onError(int code, String message, String failingUrl);
}
