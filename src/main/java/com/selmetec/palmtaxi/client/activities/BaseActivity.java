/*
 * Base for screens that take the shared service, location and sound objects from the application
 * and show pushed messages. A receiver created in onCreate is registered only between onResume and
 * onPause, so only the foreground activity reacts to a push. Each push becomes a full-screen
 * overlay on the layout root, filled according to its numeric type, and a tap removes it. The
 * class also offers snackbars, keyboard control, a single progress dialog, dp-to-pixel conversion
 * and a price-range string.
 */
package com.selmetec.palmtaxi.client.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selmetec.palmtaxi.client.Manifest;
import com.selmetec.palmtaxi.client.PalmTaxiApplication;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.utils.LocationManager;
import com.selmetec.palmtaxi.client.utils.SoundManager;
import com.selmetec.palmtaxi.client.view.NotificationView;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.PalmTaxi;
import com.google.gson.Gson;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {
    public static final String PAYLOAD_TYPE_KEY = "type";
    public static final String PAYLOAD_MESSAGE_KEY = "message";
    public static final String PAYLOAD_DATA_KEY = "data";

    /**
     * Codes compared with the payload's "type" value in displayPush; any other value only shows an
     * "Invalid push type" snackbar.
     */
    public static final int TYPE_ACCEPTED = 6;
    public static final int TYPE_PAYMENT_FAILED = 5;
    public static final int TYPE_GIFT = 7;
    public static final int TYPE_ORDER_CANCELED = 8;
    public static final int TYPE_DRIVER_LATE = 9;
    public static final int TYPE_QUEUE_TIMEOUT = 10;
    public static final int TYPE_CAR_WAITING = 11;

    public static final float DEFAULT_ZOOM_LEVEL = 17;
    public static final long ANIMATION_DURATION = 350;

    /**
     * Copied from the application in onCreate, so every activity holds the same instances.
     */
    public PalmTaxi palmTaxi;
    public LocationManager locationManager;
    public SoundManager soundManager;

    private ProgressDialog progressDialog;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.palmTaxi = ((PalmTaxiApplication) this.getApplication()).getService();
        this.locationManager = ((PalmTaxiApplication) this.getApplication()).getLocationManager();
        this.soundManager = ((PalmTaxiApplication) this.getApplication()).getSoundManager();
        this.progressDialog = null;

        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                displayPush(intent);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Receives broadcasts with action "INTENT_GCM" only from senders holding the C2D_MESSAGE
        // permission; the registration must stay paired with the unregister in onPause, because
        // unregistering a receiver that is not registered throws.
        this.registerReceiver(this.broadcastReceiver, new IntentFilter("INTENT_GCM"),
                Manifest.permission.C2D_MESSAGE, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.unregisterReceiver(this.broadcastReceiver);
    }

    /**
     * Returns the first child of the android.R.id.content frame, which is the root of the layout
     * given to setContentView; overlays are added to it and removed from it, so that root must be
     * a ViewGroup.
     */
    protected ViewGroup getContentView() {
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Reads the map stored under "INTENT_DATA_KEY"; a missing or non-numeric type makes parseInt
     * throw, before any view is built.
     */
    protected void displayPush(Intent intent) {
        HashMap<String, String> payload = (HashMap<String, String>) intent.getSerializableExtra("INTENT_DATA_KEY");
        int type = Integer.parseInt(payload.get(PAYLOAD_TYPE_KEY));

        final NotificationView view = new NotificationView(this);
        view.setSoundManager(this.soundManager);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContentView().removeView(view);
            }
        });

        // Order stays null if the data field is missing or cannot be parsed, because the exception
        // is discarded; only the accepted type passes it on.
        Order order = null;

        try {
            order = new Gson().fromJson(payload.get(PAYLOAD_DATA_KEY), Order.class);
        } catch (Exception e){

        }

        // Example: type "9" sets the late-driver caption and text, then the overlay is added and
        // the push sound plays. TYPE_QUEUE_TIMEOUT sets no text but still shows the overlay and
        // plays the sound, while TYPE_CAR_WAITING returns and shows nothing.
        switch (type) {
            case BaseActivity.TYPE_ACCEPTED:
                view.setAssignedDisplayStyle(order);
                break;
            case BaseActivity.TYPE_PAYMENT_FAILED:
                view.setCaption("Ошибка оплаты");
                view.setMessage("Не удалось списать денежные средства с Вашей банковской карты.\nПожалуйста оплатите наличными водителю");
                break;
            case BaseActivity.TYPE_GIFT:
                view.setCaption("Повезло");
                view.setMessage("Сегодня Вы поедете на автомобиле класса «комфорт» по тарифу «эконом»");
                break;
            case BaseActivity.TYPE_ORDER_CANCELED:
                view.setCaption("Отмена заказа");
                view.setMessage("Водитель отменил заказ\n\nМы страшно извиняемся, и дарим Вам 100 бонусов, закажите машину еще раз.");
                break;
            case BaseActivity.TYPE_DRIVER_LATE:
                view.setCaption("Опоздание");
                view.setMessage("Водитель задерживается на 10 минут\n\nВ награду за Ваше терпение мы дарим Вам 50 бонусов");
                break;
            case BaseActivity.TYPE_QUEUE_TIMEOUT:
                break;
            case BaseActivity.TYPE_CAR_WAITING:
                return;
            default:
                this.showSnackbar(this.getContentView(), "Invalid push type");
                return;
        }

        // Runs only for cases that break out of the switch, so the cases that return neither add a
        // view nor play a sound.
        this.getContentView().addView(view);
        this.soundManager.play(R.raw.push);
    }

    public void showSnackbar(@NonNull View view, @StringRes int stringResId) {
        showSnackbar(view, getString(stringResId));
    }

    public void showSnackbar(@NonNull View view, @NonNull CharSequence text) {
        // Raises the text limit to five lines so that long messages are not cut off.
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
        snackbar.show();
    }

    public void displayNotification(@NonNull String text) {
        this.showSnackbar(this.getContentView(), text);
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = this.getCurrentFocus();

        // With no focused view there is no window token to pass, so nothing is hidden.
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(EditText editText) {
        if (editText != null) {
            ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        }
    }

    public void showProgressDialog() {
        // Keeps at most one dialog: a second call while it is shown does nothing, and
        // hideProgressDialog clears the field so the next call builds a new one.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
            this.progressDialog.setCancelable(false);
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Set after show(), so the dialog's own layout, applied when it is created, does not
            // replace this custom one.
            this.progressDialog.setContentView(R.layout.dialog_progress);
        }
    }

    public void hideProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    public PalmTaxi getService(){
        return this.palmTaxi;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Scales by the density bucket (dpi over 160): at 320 dpi, 10 dp gives 20 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Spans 95% to 105% of value, truncating each bound: 200 gives "~ 190 - 210", and 1000 gives
     * "~ 950 - 1 050". Only commas become spaces, so a locale whose grouping separator is not a
     * comma keeps its own separator.
     */
    public String getPriceString(float value) {
        int minPrice = (int) (value * 0.95);
        int maxPrice = (int) (value * 1.05);

        return String.format("~ %,d - %,d", minPrice, maxPrice).replace(',', ' ');
    }
}
