package ru.quasavia.sdk.view;

import android.content.Context;

/**
 * Older name of ChallengeWebView, used by the Auth* helpers.
 */
class AuthWebView extends ChallengeWebView {
    AuthWebView(Context context) {
        super(context);
    }
}
