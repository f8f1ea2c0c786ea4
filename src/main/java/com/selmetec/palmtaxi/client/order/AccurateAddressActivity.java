/*
 * Lets the user refine a pickup or destination address. The screen shows a base address, four
 * extra components in edit fields, and a fixed map centred on the location. A caller starts it
 * through startForResult with an AddressComponents, a LatLng and a style, and reads the result
 * back with the same static getters. Favourites, text lookup and map pick can each replace the
 * base address and location; onActivityResult parses the new address, refills the fields and
 * recentres the map. back, reached from the button or the keyboard's Done action, returns
 * RESULT_OK only when there is a non-empty address and a location. The MapView receives the
 * activity's lifecycle calls.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.favorites.FavoriteActivity;
import com.selmetec.palmtaxi.client.utils.AddressComponents;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public class AccurateAddressActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Extra keys shared by the launch intent and the result intent.
     */
    private static final String INTENT_ADDRESS_KEY = "INTENT_ADDRESS_KEY";
    private static final String INTENT_STYLE_KEY = "INTENT_STYLE_KEY";

    /**
     * STYLE_TO picks the finish image and the "to" label; any other value picks the start image
     * and the "from" label.
     */
    public static final int STYLE_FROM = 1;
    public static final int STYLE_TO = 2;

    /**
     * These codes tell onActivityResult which child activity a result comes from.
     */
    private static final int REQUEST_FAVORITE = 100;
    private static final int REQUEST_ADDRESS = 101;
    private static final int REQUEST_MAP = 102;

    @Bind(R.id.toolbar)
    RelativeLayout toolbar;

    @Bind(R.id.mapView)
    MapView mapView;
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
    @Bind(R.id.headerImageView)
    ImageView headerImageView;
    @Bind(R.id.headerTextView)
    TextView headerTextView;

    /**
     * Null until onMapReady, which is how onActivityResult tells whether the camera can be moved
     * yet.
     */
    private GoogleMap googleMap;
    private AddressComponents addressComponents;

    /**
     * Null when the intent carries no location; onMapReady and back both check for that.
     */
    private LatLng latLng;

    /**
     * The location is written with the AddressLookupActivity helper, so getLocationFromIntent
     * reads it under the same key.
     */
    public static void startForResult(Activity context, AddressComponents components,
                                      LatLng location, int style, int requestCode) {
        Intent intent = new Intent(context, AccurateAddressActivity.class);
        intent.putExtra(INTENT_ADDRESS_KEY, components);
        intent.putExtra(INTENT_STYLE_KEY, style);
        AddressLookupActivity.putLocationToIntent(intent, location);
        context.startActivityForResult(intent, requestCode);
    }

    public static AddressComponents getAddressComponentsFromIntent(Intent intent) {
        return intent.getParcelableExtra(INTENT_ADDRESS_KEY);
    }

    public static LatLng getLocationFromIntent(Intent intent) {
        return AddressLookupActivity.getLocationFromIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accurate_address);
        ButterKnife.bind(this);

        // The MapView needs onCreate with the saved state before use; the lifecycle overrides
        // below forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        mapView.setClickable(false);
        // The map loads asynchronously and is handed to onMapReady.
        mapView.getExtendedMapAsync(this);
        addressComponents = getAddressComponentsFromIntent(getIntent());
        latLng = getLocationFromIntent(getIntent());
        // With no style extra the screen uses STYLE_FROM.
        int style = getIntent().getIntExtra(INTENT_STYLE_KEY, STYLE_FROM);

        headerImageView.setImageResource(STYLE_TO == style ? R.drawable.finish_image : R.drawable.start_image);
        headerTextView.setText(STYLE_TO == style ? R.string.address_to_label : R.string.address_from_label);

        // Fills the label and fields from the passed components before the Done listeners are
        // attached.
        updateUI();

        // Resizes the window when the keyboard opens, so the edit fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The Done action on any of the four fields acts like back; other actions return false and
        // get the default handling.
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    back();
                    ret = true;
                }
                return ret;
            }
        };
        buildEditText.setOnEditorActionListener(listener);
        partEditText.setOnEditorActionListener(listener);
        d1EditText.setOnEditorActionListener(listener);
        d2EditText.setOnEditorActionListener(listener);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The my-location button and scrolling are turned off, so the map only shows the chosen
        // point.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Padding in dp is turned into pixels. Example: at density 2.0 the values 16, 56, 16, 220
        // become 32, 112, 32 and 440 px, which moves the visible centre of the map upward.
        googleMap.setPadding((int) (16 * density), (int) (56 * density), (int) (16 * density), (int) (220 * density));
        if (latLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL));
        }
        // The field is set only after the first camera move; from then on onActivityResult moves
        // the camera itself.
        this.googleMap = googleMap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @OnClick(R.id.backButton)
    public void back() {
        // The base address is read from the label, which only updateUI sets, not from user typing.
        addressComponents.baseAddress = addressTextView.getText().toString();
        // Example: with an empty label or a null latLng, nothing is returned and the activity
        // stays open with a snackbar.
        if (addressComponents.baseAddress.length() > 0 && latLng != null) {
            addressComponents.component1 = buildEditText.getText().toString();
            addressComponents.component2 = partEditText.getText().toString();
            addressComponents.component3 = d1EditText.getText().toString();
            addressComponents.component4 = d2EditText.getText().toString();
            // The result uses the same keys as the launch intent, so the caller's
            // getAddressComponentsFromIntent and getLocationFromIntent can read it.
            Intent intent = new Intent();
            intent.putExtra(INTENT_ADDRESS_KEY, addressComponents);
            AddressLookupActivity.putLocationToIntent(intent, latLng);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showSnackbar(toolbar, "Укажите адрес");
        }
    }

    @OnClick(R.id.favoriteButton)
    public void onFavoriteClick() {
        FavoriteActivity.startForResult(this, REQUEST_FAVORITE);
    }

    /**
     * Opens the text lookup filled with the current base address; its answer arrives under
     * REQUEST_ADDRESS.
     */
    public void onAddressLookupClick(View v) {
        AddressLookupActivity.startForResult(this, addressComponents.baseAddress, REQUEST_ADDRESS);
    }

    /**
     * Opens the map picker at the current location; its answer arrives under REQUEST_MAP.
     */
    public void onMapClick(View v) {
        MapLookupActivity.startForResult(this, latLng, REQUEST_MAP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves the address, location and fields as they were.
        if (RESULT_OK == resultCode) {
            // An unexpected request code with RESULT_OK still reaches parseAddress, with this
            // empty string and latLng unchanged.
            String address = "";
            switch (requestCode) {
                // Favourites and the map picker return the same extras, so both are read with the
                // FavoriteActivity helpers.
                case REQUEST_FAVORITE:
                case REQUEST_MAP:
                    latLng = FavoriteActivity.getLocationFromIntent(data);
                    address = FavoriteActivity.getAddressFromIntent(data);
                    break;
                case REQUEST_ADDRESS:
                    address = AddressLookupActivity.getNameFromIntent(data);
                    latLng = AddressLookupActivity.getLocationFromIntent(data);
                    break;
            }
            // parseAddress rebuilds the components from the new address, and updateUI then
            // overwrites any edits in the four fields that back has not saved yet.
            addressComponents.parseAddress(address);
            updateUI();
            // Before onMapReady there is no map yet; onMapReady then moves the camera to latLng.
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL));
            }
        }
    }

    /**
     * Components 1 to 4 go, in that order, to the build, part, d1 and d2 fields.
     */
    private void updateUI() {
        addressTextView.setText(addressComponents.baseAddress);
        buildEditText.setText(addressComponents.getComponentWithIndex(1));
        partEditText.setText(addressComponents.getComponentWithIndex(2));
        d1EditText.setText(addressComponents.getComponentWithIndex(3));
        d2EditText.setText(addressComponents.getComponentWithIndex(4));
    }

}
