/*
 * Edits a saved favorite place: its address is split into a base address and four detail
 * components, which the user can change before moving on. The favorite travels in and out of
 * activities as a Parcelable extra. Picking a new base address goes through AddressLookupActivity,
 * whose result updates the coordinates and re-parses the address into the fields. next() checks
 * that an address and location are set, rebuilds the full address from the fields and hands the
 * favorite to SaveFavoriteActivity, closing this screen.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.order.AddressLookupActivity;
import com.selmetec.palmtaxi.client.utils.AddressComponents;
import com.selmetec.palmtaxi.sdk.Favorite;
import com.google.android.gms.maps.model.LatLng;

public class EditFavoriteActivity extends BaseActivity {

    /**
     * One key shared by start() and getFavoriteFromIntent, so writing and reading the extra stay
     * in step.
     */
    private static final String INTENT_FAVORITE_KEY = "INTENT_FAVORITE_KEY";
    
    @Bind(R.id.toolbar)
    RelativeLayout toolbar;

    @Bind(R.id.addressTextView)
    TextView addressTextView;

    @Bind(R.id.buildEditText)
    EditText buildEditText;

    @Bind(R.id.partEditText)
    EditText partEditText;

    @Bind(R.id.d1EditText)
    EditText d1EditText;

    @Bind(R.id.d2EditText)
    EditText d2EditText;

    private Favorite favorite;
    private AddressComponents addressComponents;

    public static void start(@NonNull Activity context, @NonNull Favorite favorite){
        Intent intent = new Intent(context, EditFavoriteActivity.class);
        intent.putExtra(INTENT_FAVORITE_KEY, favorite);
        context.startActivity(intent);
    }

    public static Favorite getFavoriteFromIntent(Intent intent){
        // getParcelableExtra returns null when the intent carries no such extra; onCreate
        // dereferences the result right away.
        return intent.getParcelableExtra(INTENT_FAVORITE_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_favorite);
        ButterKnife.bind(this);

        favorite = getFavoriteFromIntent(getIntent());
        // Splits the stored address string into the base address and numbered components that
        // updateUI spreads over the fields.
        addressComponents = new AddressComponents(favorite.address);

        updateUI();

        // One listener is shared by all four inputs, so pressing Done in any of them runs next()
        // and consumes the action.
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next();
                    return true;
                }
                return false;
            }
        };

        buildEditText.setOnEditorActionListener(listener);
        partEditText.setOnEditorActionListener(listener);
        d1EditText.setOnEditorActionListener(listener);
        d2EditText.setOnEditorActionListener(listener);
    }

    private void updateUI(){
        addressTextView.setText(addressComponents.baseAddress);
        // Component indexes 1 to 4 map to the four inputs in order; next() writes them back to
        // component1 to component4 in the same order.
        buildEditText.setText(addressComponents.getComponentWithIndex(1));
        partEditText.setText(addressComponents.getComponentWithIndex(2));
        d1EditText.setText(addressComponents.getComponentWithIndex(3));
        d2EditText.setText(addressComponents.getComponentWithIndex(4));
    }

    public void next(){
        final String address = addressTextView.getText().toString();
        // Rejects the "Не добавлено" placeholder, an empty label, or a favorite that has no
        // location yet, showing a prompt instead of saving.
        if(address.equals("Не добавлено") || address.length() <= 0 || favorite.getLocation() == null) {
            showSnackbar(toolbar, "Укажите адрес");
            return;
        }

        addressComponents.baseAddress = addressTextView.getText().toString();
        addressComponents.component1 = buildEditText.getText().toString();
        addressComponents.component2 = partEditText.getText().toString();
        addressComponents.component3 = d1EditText.getText().toString();
        addressComponents.component4 = d2EditText.getText().toString();
        // The favorite's address string is replaced by the base address joined with the four
        // edited components.
        favorite.address = addressComponents.getFullAddress();

        SaveFavoriteActivity.start(this, favorite);
        // Finishing after starting the save screen means Back from there does not return to this
        // editor.
        finish();
    }

    @OnClick(R.id.backButton)
    public void back(){
        finish();
    }

    public void onAddressLookupClick(View view) {
        // Request code 0 is passed, and onActivityResult does not check it, so any RESULT_OK
        // return to this activity is treated as an address lookup result.
        AddressLookupActivity.startForResult(this, null, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Activity.RESULT_OK == resultCode){
            final String address = AddressLookupActivity.getNameFromIntent(data);
            final LatLng newLocation = AddressLookupActivity.getLocationFromIntent(data);
            // Coordinates change only when the lookup returned a location; the address text is
            // parsed either way.
            if(newLocation != null){
                favorite.lat = newLocation.latitude;
                favorite.lng = newLocation.longitude;
            }
            addressComponents.parseAddress(address);
            // Refills every field from the newly parsed components, so values typed before the
            // lookup are replaced.
            updateUI();
        }
    }
}
