/*
 * Posted through ThreeDsDialog's handler so the dialog is dismissed before its AuthListener hears
 * the error. The code, message and URL pass through unchanged.
 */
package ru.quasavia.sdk.view;

class ErrorRunnable implements Runnable {
    final int resultCode;
    final String message;
    final String url;
    final ThreeDsDialog dialog;
    ErrorRunnable(ThreeDsDialog dialog, int resultCode, String message, String url) {
        this.dialog = dialog;
        this.resultCode = resultCode;
        this.message = message;
        this.url = url;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onError(resultCode, message, url);
        }
    }

}
