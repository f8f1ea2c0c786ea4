/*
 * Sends a card authorization request on a background thread and turns the reply into listener
 * calls on the UI thread. run stores the listener and starts the task. onPreExecute shows a loader
 * dialog, authorize calls BillingConnector.auth off the UI thread, and handleResult reports
 * success or error, or opens ThreeDsDialog when the reply carries a paReq. ConfirmPayTask reads
 * this task's activity, progressDialog and listener, so those fields are package-visible and
 * shared.
 */
package ru.quasavia.sdk.view;

import android.app.Activity;
import android.os.AsyncTask;

import ru.quasavia.sdk.ICharge;
import ru.quasavia.sdk.PaymentWidget;
import ru.quasavia.sdk.business.connector.ConnectorException;
import ru.quasavia.sdk.business.connector.billing.BillingConnector;
import ru.quasavia.sdk.business.domain.model.BaseResponse;
import ru.quasavia.sdk.business.domain.model.billing.CardsAuthResponse;
import ru.quasavia.sdk.utils.Logger;

/**
 * Запрос к серверу
 * & обработка ответа
 */
@Deprecated
public class ChargeTask extends AsyncTask implements ICharge {
    /**
     * Set by the constructor and replaced by run; while it is null, outcomes go nowhere.
     */
    ChargeTaskListener listener;

    private String accountId;
    private String currency;
    private String description;
    private String cardholderName;
    private double amount;
    private String invoiceId;
    private String email;
    String publicId;
    private String termUrl;
    /**
     * Created lazily in onPreExecute and also shown and hidden by ConfirmPayTask, so both steps
     * use one loader.
     */
    LoaderDialog progressDialog;
    Activity activity;

    private ChargeTask() {
        super();
    }

    public ChargeTask(Activity activity, String publicId, String accountId, String currency, String description, String cardholderName, double amount, String invoiceId, String email, String termUrl, ChargeTaskListener listener) {
        super();
        this.activity = activity;
        this.accountId = accountId;
        this.publicId = publicId;
        this.currency = currency;
        this.description = description;
        this.cardholderName = cardholderName;
        this.amount = amount;
        this.invoiceId = invoiceId;
        this.email = email;
        this.termUrl = termUrl;
        this.listener = listener;
    }

    /**
     * The params argument is ignored, and all request data comes from fields. A ConnectorException
     * is printed and swallowed, leaving null, which handleResult then reports with the message
     * "result is null".
     */
    protected BaseResponse authorize(Object ... params) {
        BaseResponse result = null;

        try {
            result = new BillingConnector().auth(activity, publicId, accountId, currency, description, cardholderName, amount, invoiceId, email);
        } catch (ConnectorException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs on the UI thread. A response carrying a paReq needs 3-D Secure, so ThreeDsDialog opens
     * instead of the listener being notified, and the outcome arrives through ChargeAuthListener.
     */
    protected void handleResult(BaseResponse aResult) {
        if(progressDialog != null) {
            progressDialog.hide();
        }

        Logger.log("ChargeTask.onPostExecute " + aResult);

        // A non-null message means failure whatever else the reply holds. For example, a reply
        // with message "Declined" reaches listener.error as new BaseResponse(false, "Declined").
        if (aResult != null && aResult.message == null) {
            if (aResult instanceof CardsAuthResponse && ((CardsAuthResponse)aResult).auth != null && ((CardsAuthResponse)aResult).auth.paReq != null) {

                CardsAuthResponse auth = (CardsAuthResponse)aResult;
                // The numeric transaction id is passed as text, for example 123 becomes "123", and
                // termUrl becomes the dialog's return URL.
                ThreeDsDialog.create(activity, auth.auth.acsUrl, String.valueOf(auth.auth.transactionId), auth.auth.paReq, termUrl, new ChargeAuthListener(ChargeTask.this)).show();

            } else if (aResult.success) {
                if (listener != null) {
                    this.listener.success(aResult);
                }
            } else {
                if (listener != null) {
                    listener.error(aResult);
                }
            }
        } else {
            if (listener != null) {
                listener.error(new BaseResponse(false, aResult != null ? aResult.message : "result is null"));
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return authorize(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((BaseResponse)o);
    }

    @Override
    protected void onPreExecute() {
        Logger.log("ChargeTask.onPreExecute");

        // Created only on the first pass; a dialog already set is reused.
        if(progressDialog == null) {
            progressDialog = LoaderDialog.create(activity);
        }

        try {
            // Shown only while the activity is a PaymentWidget that is not destroyed. Any
            // exception from showing it is ignored, so the request still runs.
            if (activity != null && activity instanceof PaymentWidget && !((PaymentWidget)activity).isDestroyed) {
                progressDialog.show();
            }
        } catch (Exception e) {}
    }

    @Override
    public void run(ChargeTaskListener aListener) {
        this.listener = aListener;
        // AsyncTask allows one execute per instance, so calling run a second time on the same task
        // throws IllegalStateException.
        execute();
    }
}
