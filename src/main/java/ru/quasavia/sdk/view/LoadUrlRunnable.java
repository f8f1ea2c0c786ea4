/*
 * Loads the challenge into the ThreeDsDialog's ChallengeWebView using the dialog's stored fields.
 */
package ru.quasavia.sdk.view;

import android.text.TextUtils;

class LoadUrlRunnable implements Runnable {
    final ThreeDsDialog dialog;
    LoadUrlRunnable(ThreeDsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // A null or empty returnUrl selects the overload without it.
        if (TextUtils.isEmpty(dialog.returnUrl)) {
            dialog.webView.loadChallenge(dialog.acsUrl, dialog.transactionId, dialog.paReq);
        } else {
            dialog.webView.loadChallenge(dialog.acsUrl, dialog.transactionId, dialog.paReq, dialog.returnUrl);
        }
    }
}
