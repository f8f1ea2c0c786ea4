/*
 * Collects a phone number, validates it for the "RU" region and asks the backend to send a
 * confirmation code, opening the code entry screen when the reply is a success. Two paths reach
 * requestSMS: the PhoneEditText callback for a fully entered number and the keyboard Done action,
 * and both prefix the digits with "+7". A failed validation shows the invalid-number label, and
 * any later text change hides it again. The request runs in an AsyncTask with the input disabled;
 * the validated phone stays in clientPhone so showPinScreen can pass it on.
 */
package com.selmetec.palmtaxi.client.auth;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.view.PhoneEditText;
import com.selmetec.palmtaxi.sdk.ClientPhone;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;

public final class AuthActivity extends BaseActivity implements PhoneEditText.OnPhoneEnteredListener {

    /**
     * Left package-private because the view binder assigns these fields directly.
     */
    @Bind(R.id.phone_number_editText)
    PhoneEditText phoneEditText;

    @Bind(R.id.invalid_number_text_view)
    TextView invalidNumberTextView;

    private boolean pinSend = false;

    private boolean skipInputInvalidNumber = false;

    private static final String REGION = "RU";
    private static final int PHONE_MAX_LENGTH = 13;

    /**
     * Set only when validation succeeds, and read afterwards by showPinScreen to hand the same
     * number to the confirmation screen.
     */
    private ClientPhone clientPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);
        // Binding has to come before the listener setup below, because phoneEditText is null until
        // then.
        ButterKnife.bind(this);

        phoneEditText.setOnPhoneEnteredListener(this);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The raw field text gets the "+7" prefix, so typing 9001234567 and pressing
                    // Done validates "+79001234567"; returning true consumes the action.
                    requestSMS("+7" + phoneEditText.getText());
                    return true;
                }
                return false;
            }
        });
    }

    private void requestSMS(String phoneNumber) {
        // Validate phone number
        try {
            // validateAndCreate throws NumberParseException for a number it cannot accept, which
            // skips the task entirely and lands in the catch block.
            clientPhone = ClientPhone.validateAndCreate(phoneNumber, REGION);
            new AsyncTask<ClientPhone, Void, PalmTaxiResponse>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Disabling the field while the request is pending keeps a second entry or
                    // Done action from starting another request.
                    phoneEditText.setEnabled(false);
                }

                @Override
                protected PalmTaxiResponse doInBackground(ClientPhone... params) {
                    return palmTaxi.authClientByPhone(params[0]);
                }

                @Override
                protected void onPostExecute(PalmTaxiResponse palmTaxiResponse) {
                    super.onPostExecute(palmTaxiResponse);
                    phoneEditText.setEnabled(true);
                    // The response detail is shown for every outcome, success or failure, before
                    // deciding whether to move on.
                    showSnackbar(phoneEditText, palmTaxiResponse.getDetail(getResources()));
                    // Moves on only when the response is both not an error and a success; any
                    // other combination leaves the user here with the snackbar text.
                    if(!palmTaxiResponse.isError() && palmTaxiResponse.isSuccess()) showPinScreen();
                }
            }.execute(clientPhone);
        } catch (NumberParseException npe) {
            npe.printStackTrace();
            skipInputInvalidNumber = true;
            // Shows the invalid-number label; onTextChanged hides it again as soon as the user
            // edits.
            invalidNumberTextView.setVisibility(View.VISIBLE);
        }
    }

    private void showPinScreen() {
        ConfirmActivity.start(this, clientPhone);
    }

    @Override
    public void onPhoneEntered(String phoneNumber) {
        // Same "+7" prefixing as the Done action, so both paths validate identical strings.
        requestSMS("+7" + phoneNumber);
    }

    @Override
    public void onTextChanged(CharSequence charSequence) {
        // Called on every edit, so the invalid-number hint disappears once the user starts
        // correcting the number.
        invalidNumberTextView.setVisibility(View.INVISIBLE);
    }

}
