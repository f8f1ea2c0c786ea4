package com.selmetec.palmtaxi.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * Filters only once typing pauses for FILTER_DELAY ms, and shows the loading indicator until the
 * filter completes.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final long FILTER_DELAY = 750;

    private ProgressBar loadingIndicator;
    private Runnable pendingFilter;

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar indicator) {
        this.loadingIndicator = indicator;
    }

    public void showProgress() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        showProgress();
        // Each keystroke replaces the waiting filter, so only the last text is filtered.
        removeCallbacks(pendingFilter);
        pendingFilter = new Runnable() {
            @Override
            public void run() {
                DelayAutoCompleteTextView.super.performFiltering(text, keyCode);
            }
        };
        postDelayed(pendingFilter, FILTER_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
