package ru.quasavia.sdk.view;

import android.app.Dialog;
import android.content.Context;

import ru.quasavia.sdk.R;

/**
 * Progress dialog on layout progress_dialog: the bar inside the main frame.
 */
class LoaderDialog extends Dialog {

    LoaderDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builds the dialog without showing it. Returns null for a null context.
     */
    static LoaderDialog create(Context context) {
        if (context == null) {
            return null;
        }
        LoaderDialog dialog = new LoaderDialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.progress_dialog);
        return dialog;
    }
}
