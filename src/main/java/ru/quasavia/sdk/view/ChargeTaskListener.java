package ru.quasavia.sdk.view;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

/**
 * Result of a ChargeTask, delivered on the UI thread.
 */
public interface ChargeTaskListener {
    void success(BaseResponse response);
    void error(BaseResponse response);
}
