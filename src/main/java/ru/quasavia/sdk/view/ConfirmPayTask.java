/*
 * Calls BillingConnector.payConfirm on a background thread with three strings and reports the
 * reply on the UI thread. It keeps no state of its own. The activity, loader dialog and listener
 * all belong to the ChargeTask passed in.
 */
package ru.quasavia.sdk.view;

import android.os.AsyncTask;

import ru.quasavia.sdk.PaymentWidget;
import ru.quasavia.sdk.business.connector.billing.BillingConnector;
import ru.quasavia.sdk.business.domain.model.BaseResponse;
import ru.quasavia.sdk.utils.Logger;

/**
 * Second step after 3-D Secure. It confirms the payment and reports through the owning
 * ChargeTask's listener and progress dialog.
 */
class ConfirmPayTask extends AsyncTask {
    ConfirmPayTask(ChargeTask aOwner) {
        owner = aOwner;
    }

    final ChargeTask owner;

    protected BaseResponse confirm(String ... params) {
        BillingConnector connector = new BillingConnector();
        // params must hold at least three strings, and they reach payConfirm in the same order,
        // after the owner's activity.
        return connector.payConfirm(owner.activity, params[0], params[1], params[2]);
    }

    protected void handleResult(BaseResponse aResult) {
        Logger.log("HttpPayConfirmTask.onPostExecute " + aResult);

        if(owner.progressDialog != null) {
            owner.progressDialog.hide();
        }
        // The listener receives the reply object itself, not a rebuilt BaseResponse as in
        // ChargeTask's error path.
        if (aResult.success) {
            if (owner.listener != null) {
                owner.listener.success(aResult);
            }
        } else {
            if (owner.listener != null) {
                owner.listener.error(aResult);
            }
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((String) params[0], (String) params[1], (String) params[2]);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((BaseResponse) o);
    }

    @Override
    protected void onPreExecute() {
        Logger.log("HttpPayConfirmTask.onPreExecute");

        // Creates a loader only if the first step left none, and stores it back on the owner so
        // both tasks share it.
        if(owner.progressDialog == null) {
            owner.progressDialog = LoaderDialog.create(owner.activity);
        }
        try {
            if (owner.activity != null && owner.activity instanceof PaymentWidget && !((PaymentWidget)owner.activity).isDestroyed) {
                owner.progressDialog.show();
            }
        } catch (Exception e) {}
    }
}
