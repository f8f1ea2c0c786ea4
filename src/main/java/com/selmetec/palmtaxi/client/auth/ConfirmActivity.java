/*
 * Confirms a phone login by sending the entered PIN to the backend and, on success, restarts the
 * app at SplashActivity in a fresh task. The phone arrives as a Parcelable extra through start()
 * and is shown at the top of the screen. Resending the code is limited to once per
 * SEND_AGAIN_DELAY seconds, measured from the moment the screen opened or from the last resend.
 * Both network calls run in AsyncTasks and report their result through the snackbar.
 */
package com.selmetec.palmtaxi.client.auth;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.splash.SplashActivity;
import com.selmetec.palmtaxi.pinenterview.PinCodeView;
import com.selmetec.palmtaxi.sdk.ClientPhone;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;

public final class ConfirmActivity extends BaseActivity implements PinCodeView.OnPinEnteredListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.phone_number_text_view)
    TextView phoneNumberTextView;

    @Bind(R.id.wrong_code_text_view)
    TextView wrongCodeTextView;

    @Bind(R.id.pin_code_view)
    PinCodeView pinCodeView;

    /**
     * Measured in seconds, because timestamp and the current time are both divided down to whole
     * seconds.
     */
    private static final int SEND_AGAIN_DELAY = 30;

    /**
     * Used by start() to put the phone and by onCreate to read it back, so the two must match.
     */
    private static final String KEY_CLIENT_NUMBER = "cnumber";

    private ClientPhone clientPhone;

    /**
     * Time of the last code request in epoch seconds; it starts when the screen is created.
     */
    private long timestamp;

    public static void start(Context context, ClientPhone clientPhone){
        final Intent intent = new Intent(context, ConfirmActivity.class);
        intent.putExtra(KEY_CLIENT_NUMBER, clientPhone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm);
        // Expects the extra put by start(); the phone is then used to fill the label and in every
        // request below.
        clientPhone = getIntent().getParcelableExtra(KEY_CLIENT_NUMBER);
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pinCodeView.setOnPinEnteredListener(this);
        phoneNumberTextView.setText(clientPhone.getPhoneNumber());
        // Starts the resend cooldown at screen creation, since AuthActivity has just requested a
        // code.
        timestamp = System.currentTimeMillis()/1000;
    }

    @OnClick(R.id.send_again_textView)
    public void sendAgain(){
        final long now = System.currentTimeMillis()/1000;
        // If the screen opened at second 100 and the user taps at 112, then 12 < 30 and the
        // message says 30 - 12 = 18 seconds remain.
        if(now - timestamp < SEND_AGAIN_DELAY){
            String message = String.format("Повторно получить код можно через %d секунд", SEND_AGAIN_DELAY - (now - timestamp));
            showSnackbar(toolbar, message);
            return;
        }

        // Restarts the cooldown before the request goes out, so taps during the request are
        // throttled too.
        timestamp = now;
        // Clears any partly entered PIN, since a new code is coming.
        pinCodeView.reset();
        new AsyncTask<ClientPhone, Void, PalmTaxiResponse>(){
            @Override
            protected PalmTaxiResponse doInBackground(ClientPhone... params) {
                return palmTaxi.authClientByPhone(params[0]);
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse palmTaxiResponse) {
                super.onPostExecute(palmTaxiResponse);
                showSnackbar(toolbar, palmTaxiResponse.getDetail(getResources()));
            }
        }.execute(clientPhone);
    }

    @Override
    public void onPinEntered(final String pin) {
        new AsyncTask<ClientPhone, Void, PalmTaxiResponse>(){
            @Override
            protected PalmTaxiResponse doInBackground(ClientPhone... params) {
                // Any exception from confirmClientAuth is caught and reported as a null response,
                // which onPostExecute turns into the generic runtime error message.
                PalmTaxiResponse response = null;
                try {
                    response = palmTaxi.confirmClientAuth(ConfirmActivity.this, params[0], pin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse palmTaxiResponse) {
                super.onPostExecute(palmTaxiResponse);
                if(palmTaxiResponse != null){
                    if(palmTaxiResponse.isSuccess()){
                        startMap();
                    }else {
                        showSnackbar(toolbar, palmTaxiResponse.getDetail(getResources()));
                        // The wrong-code label is shown only for a reply that failed without being
                        // flagged as an error; error replies get just the snackbar.
                        if(!palmTaxiResponse.isError()) wrongCodeTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    showSnackbar(toolbar, R.string.palmtaxi_error_runtime);
                }
            }
        }.execute(clientPhone);
    }

    private void startMap(){
        final Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK with NEW_TASK starts SplashActivity as the root of a fresh task, removing the
        // login screens from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
