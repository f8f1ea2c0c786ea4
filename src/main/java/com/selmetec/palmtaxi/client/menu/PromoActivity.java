/*
 * Lets the user redeem a promo code. Pressing Done on the keyboard calls next(), which sends the
 * code and the last known location in a background task and shows the server's answer in a
 * snackbar. A successful redemption also closes the screen through back(). The bound views are
 * filled by ButterKnife.bind in onCreate, so nothing may touch them before that call.
 */
package com.selmetec.palmtaxi.client.menu;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.selmetec.palmtaxi.sdk.PromoResponse;

public class PromoActivity extends BaseActivity {
    @Bind(R.id.promoEditText)
    EditText promoEditText;

    @Bind(R.id.toolbar)
    RelativeLayout toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo);
        ButterKnife.bind(this);

        // Only IME_ACTION_DONE is handled; returning false for any other action leaves it to the
        // default handling.
        promoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.backButton)
    public void back() {
        finish();
    }

    public void next() {
        final Location location = locationManager.getLastLocation();
        final String promo = promoEditText.getText().toString();
        // With no location fix or an empty field, next() returns quietly, with no dialog and no
        // message. Both values are read here on the main thread and captured as finals for the
        // background step.
        if (location != null && promo.length() != 0) {
            new AsyncTask<Void, Void, PalmTaxiResponse<PromoResponse>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    showProgressDialog();
                }

                @Override
                protected PalmTaxiResponse<PromoResponse> doInBackground(Void... voids) {
                    // Any exception from the request is printed and turned into a null result,
                    // which onPostExecute treats as a silent failure once the dialog is hidden.
                    try {
                        return palmTaxi.firePromo(PromoActivity.this, promo, location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(PalmTaxiResponse<PromoResponse> promoResponse) {
                    super.onPostExecute(promoResponse);

                    hideProgressDialog();
                    // Запрос завершился исключением
                    if (promoResponse == null)
                        return;
                    if (promoResponse.isSuccess()) {
                        // For example, a promo_sum of 150 shows "Вам начислено 150 бонусов" just
                        // before the screen closes.
                        showSnackbar(toolbar, "Вам начислено " + promoResponse.getData().promo_sum + " бонусов");
                        back();
                    }
                    else {
                        showSnackbar(toolbar, promoResponse.getDetail(getResources()));
                    }
                }
            }.execute();

        }
    }
}
