package ru.quasavia.sdk.view;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

/**
 * Result of a PaymentTask, delivered on the UI thread.
 */
public interface PaymentTaskListener {
    void success(BaseResponse response);
    void error(BaseResponse response);
}
