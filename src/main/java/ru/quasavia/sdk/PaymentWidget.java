package ru.quasavia.sdk;

import android.app.Activity;

/**
 * The SDK's payment screen. The tasks show their loader only over a PaymentWidget that is not
 * destroyed.
 */
public class PaymentWidget extends Activity {
    public boolean isDestroyed;

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }
}
