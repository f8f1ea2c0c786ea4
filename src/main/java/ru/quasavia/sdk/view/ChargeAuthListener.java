/*
 * Links the 3-D Secure step to the charge. A failure reaches the owner's listener as a failed
 * BaseResponse, and a success starts ConfirmPayTask.
 */
package ru.quasavia.sdk.view;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

class ChargeAuthListener implements AuthListener {
    ChargeAuthListener(ChargeTask owner) {
        this.owner = owner;
    }

    final ChargeTask owner;

    @Override
    public void onError(int resultCode, String message, String url) {
        // With no listener set, the error is dropped.
        if (owner.listener != null) {
            owner.listener.error(new BaseResponse(false, "AuthorizationFailed: " + message));
        }
    }

    @Override
    public void onSuccess(String transactionId, String paRes) {
        // Arguments follow the order in which ConfirmPayTask.confirm reads params.
        new ConfirmPayTask(owner).execute(owner.publicId, transactionId, paRes);
    }
}
