/*
 * Dismisses the ThreeDsDialog, then gives its AuthListener the result.
 */
package ru.quasavia.sdk.view;

class SuccessRunnable implements Runnable {
    final ThreeDsDialog dialog;
    final String paRes;
    final String md;
    SuccessRunnable(ThreeDsDialog dialog, String paRes, String md) {
        this.dialog = dialog;
        this.paRes = paRes;
        this.md = md;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (dialog.listener != null) {
            // md fills the transactionId slot of AuthListener.onSuccess, and paRes fills the
            // second slot.
            dialog.listener.onSuccess(md, paRes);
        }
    }

}
