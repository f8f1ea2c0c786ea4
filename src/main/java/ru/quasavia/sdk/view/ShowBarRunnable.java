/*
 * Makes the ThreeDsDialog's progress bar visible; it is posted when the challenge web view reports
 * it is ready.
 */
package ru.quasavia.sdk.view;

import android.view.View;

class ShowBarRunnable implements Runnable {
    final ThreeDsDialog dialog;
    ShowBarRunnable(ThreeDsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.progressBar.setVisibility(View.VISIBLE);
    }
}
