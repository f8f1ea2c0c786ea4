/*
 * Shows the dialog's progress bar only while a load is partway done: 0 and 100 hide it, and 45
 * shows it.
 */
package ru.quasavia.sdk.view;

import android.view.View;

class ProgressRunnable implements Runnable {
    final int progress;
    final ThreeDsDialog dialog;
    ProgressRunnable(ThreeDsDialog dialog, int progress) {
        this.dialog = dialog;
        this.progress = progress;
    }

    @Override
    public void run() {
        dialog.progressBar.setVisibility((this.progress > 0 && this.progress < 100) ? View.VISIBLE : View.GONE);
    }
}
