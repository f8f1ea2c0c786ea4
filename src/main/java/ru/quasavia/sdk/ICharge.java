package ru.quasavia.sdk;

import ru.quasavia.sdk.view.ChargeTaskListener;

/**
 * Two-stage authorisation (auth), with 3-D Secure when the gateway asks for it.
 */
public interface ICharge {
    void run(ChargeTaskListener listener);
}
