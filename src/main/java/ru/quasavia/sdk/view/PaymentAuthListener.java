/*
 * Routes ThreeDsDialog results back to a PaymentTask. An error becomes a failed BaseResponse for
 * the task's listener, and success starts a PayConfirmTask.
 */
package ru.quasavia.sdk.view;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

class PaymentAuthListener implements AuthListener {
    PaymentAuthListener(PaymentTask owner) {
        this.owner = owner;
    }

    final PaymentTask owner;

    @Override
    public void onError(int resultCode, String message, String url) {
        if (owner.listener != null) {
            // For example, message "timeout" yields "AuthorizationFailed: timeout"; resultCode and
            // url are dropped.
            owner.listener.error(new BaseResponse(false, "AuthorizationFailed: " + message));
        }
    }

    @Override
    public void onSuccess(String transactionId, String paRes) {
        new PayConfirmTask(owner).execute(owner.publicId, transactionId, paRes);
    }
}
