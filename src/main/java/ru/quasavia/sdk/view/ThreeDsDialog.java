/*
 * Hosts a ChallengeWebView in a loader-styled dialog for a card challenge and relays the outcome
 * to an AuthListener. create stores acsUrl, paReq, transactionId, the return URL and the listener.
 * Showing the dialog runs onCreate, which builds the web view, registers the dialog as its
 * ChallengeCallback and posts the page load. Every callback is posted through a Handler made in
 * onCreate, so the small Runnable classes touch the dialog's views on that handler's thread.
 */
package ru.quasavia.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import ru.quasavia.sdk.R;

/**
 * Диалог для 3ds авторизации
 */
class ThreeDsDialog extends LoaderDialog implements ChallengeCallback {
    public static ThreeDsDialog create(
            Context context,
            String acsUrl,
            String transactionId,
            String paReq,
            String termUrl,
            AuthListener listener) {

        ThreeDsDialog dialog = new ThreeDsDialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.progress_dialog);

        dialog.acsUrl = acsUrl;
        dialog.paReq = paReq;
        dialog.transactionId = transactionId;
        dialog.returnUrl = termUrl;
        dialog.listener = listener;

        return dialog;
    }

    String acsUrl;
    String paReq;
    String transactionId;
    String returnUrl;

    ChallengeWebView webView;
    View progressBar;
    AuthListener listener;

    /**
     * Set only in onCreate, and all four callbacks use it, so they assume the dialog has already
     * been shown.
     */
    private Handler handler;

    public ThreeDsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onProgress(int progress) {
        handler.post(new ProgressRunnable(this, progress));
    }

    @Override
    public void onError(int resultCode, String message, String url) {
        handler.post(new ErrorRunnable(this, resultCode, message, url));
    }

    @Override
    public void onSuccess(String paRes, String md) {
        handler.post(new SuccessRunnable(this, paRes, md));
    }

    @Override
    public void onWebViewReady(ChallengeWebView webView) {
        handler.post(new ShowBarRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new ChallengeWebView(getContext());
        webView.setCallback(this);

        ((FrameLayout) findViewById(R.id.main)).addView(webView, 0);

        // The bar starts visible, and ProgressRunnable hides it once progress reaches 0 or 100.
        progressBar = findViewById(R.id.bar);
        progressBar.setVisibility(View.VISIBLE);

        // Created on the thread running onCreate, which for a Dialog is the UI thread, so posted
        // work runs there.
        handler = new Handler();

        // Posting defers the load until after onCreate has returned and the view is in place.
        handler.post(new LoadUrlRunnable(this));
    }
}
