package ru.quasavia.sdk;

import ru.quasavia.sdk.view.PaymentTaskListener;

/**
 * One-stage payment (charge), with 3-D Secure when the gateway asks for it.
 */
public interface IPayment {
    void run(PaymentTaskListener listener);
}
