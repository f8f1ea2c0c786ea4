/*
 * Main map screen where the user picks a taxi pickup point by moving the map. onCreate binds
 * views, starts loading the map and builds the side menu, and onMapReady then wires the map
 * listeners and asks for location permission before centring on the device. Each camera change
 * first passes checkSettings, which fetches regional settings asynchronously whenever none are
 * held or the camera has left the area of the last request; a successful fetch re-enters
 * onCameraChange. An accepted change reverse-geocodes the point into the shared order and starts
 * PollingManager, whose results arrive in onCarPolling and are turned into car markers. Addresses
 * returned from the lookup, accurate-address and favourites screens set the order directly and use
 * lookupMode to skip one geocode.
 */
package com.selmetec.palmtaxi.client.map;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.selmetec.palmtaxi.client.PalmTaxiApplication;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.favorites.FavoriteActivity;
import com.selmetec.palmtaxi.client.menu.HistoryActivity;
import com.selmetec.palmtaxi.client.menu.PromoActivity;
import com.selmetec.palmtaxi.client.menu.SocialActivity;
import com.selmetec.palmtaxi.client.menu.SupportActivity;
import com.selmetec.palmtaxi.client.menu.TariffActivity;
import com.selmetec.palmtaxi.client.menu.TutorialActivity;
import com.selmetec.palmtaxi.client.order.AccurateAddressActivity;
import com.selmetec.palmtaxi.client.order.AddressLookupActivity;
import com.selmetec.palmtaxi.client.order.FinishPointActivity;
import com.selmetec.palmtaxi.client.payment.CardListActivity;
import com.selmetec.palmtaxi.client.splash.SplashActivity;
import com.selmetec.palmtaxi.client.utils.AddressComponents;
import com.selmetec.palmtaxi.client.utils.GeoCoder;
import com.selmetec.palmtaxi.client.utils.PalmTaxiInstanceIdService;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.selmetec.palmtaxi.sdk.Car;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.selmetec.palmtaxi.sdk.Settings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, PollingManager.PollingCallback {

    /**
     * Request codes that let onActivityResult tell apart the three address screens this activity
     * starts for a result.
     */
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_ACCURATE = 2;
    private static final int REQUEST_FAVORITE = 3;
    /**
     * Request code that onRequestPermissionsResult matches to the fine-location request made in
     * checkPermissionsAndRun.
     */
    private static final int LOCATION_PERMISSION = 101;

    /**
     * Keys of each side-menu entry map; the first three feed SimpleAdapter columns, the activity
     * key is read only by the item click listener.
     */
    private static final String MENU_ITEM_IMAGE = "image";
    private static final String MENU_ITEM_TEXT = "text";
    private static final String MENU_ITEM_DETAIL = "detail";
    private static final String MENU_ITEM_ACTIVITY = "activity";

    /**
     * Cluster group tag put on every car marker, so updateCarList can pick car markers out of all
     * markers on the map.
     */
    private static final int CATEGORY_CAR = 1;
    /**
     * Threshold compared against Utils.distanceBetween in checkSettings; reaching it triggers a
     * new regional settings request.
     */
    private static final int SETTINGS_REQUEST_DISTANCE = 10000;

    @Bind(R.id.map_view)
    MapView mapView;

    @Bind(R.id.navigate_floating_action_button)
    FloatingActionButton navigateFloatingActionButton;

    @Bind(R.id.orderButton)
    Button orderButton;

    @Bind(R.id.bubbleLayout)
    LinearLayout bubbleLinearLayout;

    @Bind(R.id.addressTextView)
    TextView addressTextView;

    @Bind(R.id.areaTextView)
    TextView areaTextView;

    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    @Bind(R.id.sideMenu)
    LinearLayout sideMenu;

    @Bind(R.id.menuClientTextView)
    TextView menuClientTextView;

    @Bind(R.id.menuPhoneTextView)
    TextView menuPhoneTextView;

    @Bind(R.id.menuBonusTextView)
    TextView menuBonusTextView;

    @Bind(R.id.menuItemsList)
    ListView menuItemsList;

    @Bind(R.id.tooltipTextView)
    TextView tooltipTextView;

    @Bind(R.id.errorTextView)
    TextView errorTextView;

    @Bind(R.id.address_relativeLayout)
    RelativeLayout addressLayout;

    private GoogleMap googleMap;
    private PollingManager pollingManager;
    /**
     * Car markers this screen created at the last successful poll; updateCarList removes those
     * that no longer match a car.
     */
    private List<Marker> currentCarList;

    private Order order;
    /**
     * Backing list for the side-menu SimpleAdapter; its index equals the list position passed to
     * the item click listener.
     */
    private ArrayList<Map<String, Object>> menu = new ArrayList<>();
    private Animation menuOpenAnimation;
    private Animation menuCloseAnimation;
    /**
     * Non-null while a geocoding task is running; getAddress starts a new task only when this is
     * null.
     */
    private AsyncTask geoCoderTask;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * When false, the next accepted camera change skips geocoding; onCameraChange then sets it
     * back to true, so the skip lasts one change.
     */
    private boolean lookupMode = true;
    /**
     * When true, the next non-empty geocoded address is also stored as the application's current
     * address, and the flag is then cleared.
     */
    private boolean needUpdateCurrentAddress = false;
    /**
     * Point of the most recent settings request; checkAvailability compares its own point with
     * this by reference to drop stale replies.
     */
    private LatLng requestLocation;
    /**
     * Null until a reply reports an available region, and reset to null when a region is
     * unsupported.
     */
    private Settings settings;

    /**
     * ButterKnife.bind must follow setContentView, because the view fields used below are null
     * until then. mapView.onCreate has to receive the saved state before the map is requested
     * asynchronously.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);

        checkGooglePlayServices();
        mapView.onCreate(savedInstanceState);
        mapView.getExtendedMapAsync(this);
        pollingManager = new PollingManager(palmTaxi, this);
        currentCarList = new ArrayList<>();
        order = new Order();

        String phone = palmTaxi.getClientPhone();
        PhoneNumberUtil formatter = PhoneNumberUtil.getInstance();
        // Numbers are parsed with RU as the default region, so a number without a country code is
        // read as Russian. On any parse failure the unformatted phone string is shown instead.
        try {
            Phonenumber.PhoneNumber number = formatter.parse(phone, "RU");
            phone = formatter.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception ignored) {}
        menuClientTextView.setText(palmTaxi.getCardHolder());
        menuPhoneTextView.setText(phone);
        menuBonusTextView.setText(palmTaxi.getMenuBonusInfo());

        // The from keys line up one to one with the three view ids in the adapter call. The
        // activity key is left out, so it is never displayed.
        String from[] = {MENU_ITEM_IMAGE, MENU_ITEM_TEXT, MENU_ITEM_DETAIL};
        // settings is still null at this point, so the tariff entry's detail text is an empty
        // string.
        generateMenu();
        SimpleAdapter menuAdapter = new SimpleAdapter(this, menu, R.layout.item_menu, from, new int[]{R.id.itemImageView, R.id.itemTextView, R.id.detailTextView});
        menuItemsList.setAdapter(menuAdapter);
        menuItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The logout entry maps to SplashActivity and only finishes this screen. Any other
                // entry opens its activity and hides the side menu at once, without the close
                // animation.
                Map<String, Object> item = menu.get(i);
                if (item.containsKey(MENU_ITEM_ACTIVITY)) {
                    Class<?> clazz = (Class<?>) item.get(MENU_ITEM_ACTIVITY);
                    if (SplashActivity.class == clazz) {
                        finish();
                    } else {
                        startActivity(new Intent(MapActivity.this, clazz));
                        sideMenu.setVisibility(View.GONE);
                    }
                }
            }
        });

        menuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
        menuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
        // The close animation only slides the menu out; this listener sets it to GONE when the
        // animation ends, which is how hideMenu finally hides it.
        menuCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                sideMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        TutorialActivity.displayOnce(this);
    }

    /**
     * Appends entries in display order. The promo entry is added only while the promo has not been
     * used, so list positions after it shift by one depending on that state. The logout entry has
     * no detail key.
     */
    private void generateMenu() {
        Map<String, Object> socialItem = new HashMap<>();
        socialItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_free);
        socialItem.put(MENU_ITEM_TEXT, "Бесплатные поездки");
        socialItem.put(MENU_ITEM_DETAIL, "Заработай до 1500 бонусов");
        socialItem.put(MENU_ITEM_ACTIVITY, SocialActivity.class);
        menu.add(socialItem);

        Map<String, Object> cardsItem = new HashMap<>();
        cardsItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_cards);
        cardsItem.put(MENU_ITEM_TEXT, "Мои карты");
        cardsItem.put(MENU_ITEM_DETAIL, "Добавить/Изменить карту");
        cardsItem.put(MENU_ITEM_ACTIVITY, CardListActivity.class);
        menu.add(cardsItem);

        Map<String, Object> favoriteItem = new HashMap<>();
        favoriteItem.put(MENU_ITEM_IMAGE, R.drawable.fav_custom);
        favoriteItem.put(MENU_ITEM_TEXT, "Избранное");
        favoriteItem.put(MENU_ITEM_DETAIL, "Добавьте адреса дома и работы");
        favoriteItem.put(MENU_ITEM_ACTIVITY, FavoriteActivity.class);
        menu.add(favoriteItem);

        Map<String, Object> tariffItem = new HashMap<>();
        tariffItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_tariff);
        tariffItem.put(MENU_ITEM_TEXT, "Тарифы");
        tariffItem.put(MENU_ITEM_DETAIL, null != settings ? settings.location : "");
        tariffItem.put(MENU_ITEM_ACTIVITY, TariffActivity.class);
        menu.add(tariffItem);

        Map<String, Object> historyItem = new HashMap<>();
        historyItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_history);
        historyItem.put(MENU_ITEM_TEXT, "Поездки");
        historyItem.put(MENU_ITEM_DETAIL, "Прошлые и будущие поездки");
        historyItem.put(MENU_ITEM_ACTIVITY, HistoryActivity.class);
        menu.add(historyItem);

        if (!palmTaxi.isPromoUsed()) {
            Map<String, Object> promoItem = new HashMap<>();
            promoItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_promo);
            promoItem.put(MENU_ITEM_TEXT, "Промо-код");
            promoItem.put(MENU_ITEM_DETAIL, "Промо или пригласительный код");
            promoItem.put(MENU_ITEM_ACTIVITY, PromoActivity.class);
            menu.add(promoItem);
        }

        Map<String, Object> supportItem = new HashMap<>();
        supportItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_support);
        supportItem.put(MENU_ITEM_TEXT, "Служба поддержки");
        supportItem.put(MENU_ITEM_DETAIL, "Обращение в службу поддержки");
        supportItem.put(MENU_ITEM_ACTIVITY, SupportActivity.class);
        menu.add(supportItem);

        Map<String, Object> tutorialItem = new HashMap<>();
        tutorialItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_tutorial);
        tutorialItem.put(MENU_ITEM_TEXT, "Краткий обзор");
        tutorialItem.put(MENU_ITEM_DETAIL, "Познакомтесь с Palm.taxi");
        tutorialItem.put(MENU_ITEM_ACTIVITY, TutorialActivity.class);
        menu.add(tutorialItem);

        Map<String, Object> logoutItem = new HashMap<>();
        logoutItem.put(MENU_ITEM_IMAGE, R.drawable.menu_item_logout);
        logoutItem.put(MENU_ITEM_TEXT, "Выйти");
        logoutItem.put(MENU_ITEM_ACTIVITY, SplashActivity.class);
        menu.add(logoutItem);
    }

    @OnClick(R.id.menuButton)
    public void showMenu() {
        // The animation starts before the view is made visible; the open animation plays on the
        // menu as it appears.
        sideMenu.startAnimation(menuOpenAnimation);
        sideMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Only starts the close animation; the listener set in onCreate makes the menu GONE once it
     * ends.
     */
    public void hideMenu(View v) {
        sideMenu.startAnimation(menuCloseAnimation);
    }

    /**
     * Camera and click callbacks are not received until this runs. The map's own my-location
     * button is turned off; the floating button's centerMapOnMe takes its place.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnCameraChangeListener(this);
        checkPermissionsAndRun();
    }

    /**
     * Opens the destination step with the order only when a pickup address has been set.
     */
    public void onOrderButtonClick(View v) {
        if (order.order_src_address.length() > 0) {
            Intent orderIntent = new Intent(this, FinishPointActivity.class);
            orderIntent.putExtra(Order.ORDER_PARCELABLE_KEY, order);
            startActivity(orderIntent);
        }
    }

    /**
     * Shows the address bubble, then starts the lookup that fills it.
     */
    private void updateAddressPanel(LatLng latLng) {
        bubbleLinearLayout.setVisibility(View.VISIBLE);
        getAddress(latLng);
    }

    private void getAddress(final LatLng latLng) {
        order.order_src_lat   = (float) latLng.latitude;
        order.order_src_lng   = (float) latLng.longitude;

        // Only one geocoding task runs at a time. Calls made while it is in flight still update
        // the order coordinates but start no lookup of their own. geoCoderTask is cleared at the
        // end of onPostExecute, which then looks up the point the order holds if it has moved.
        if (null == geoCoderTask) {
            // onPreExecute clears the address, disables ordering and shows progress while GeoCoder
            // resolves latLng off the main thread. The task is executed with this activity as its
            // Context.
            geoCoderTask = new AsyncTask<Context, Void, GeoCoder.AddressDescription>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                    addressTextView.setText("");
                    orderButton.setEnabled(false);
                }

                @Override
                protected GeoCoder.AddressDescription doInBackground(Context... contexts) {
                    return GeoCoder.getAddressFromLocation(contexts[0], latLng);
                }

                @Override
                protected void onPostExecute(GeoCoder.AddressDescription addressDescription) {
                    super.onPostExecute(addressDescription);
                    String address = "";
                    String area = "";

                    // A null description or an empty address leaves order_src_address at its
                    // previous value. The panel still shows an empty address, and ordering stays
                    // disabled.
                    if (null != addressDescription) {
                        if (addressDescription.address != null && addressDescription.address.length() > 0) {
                            address = addressDescription.address;
                            order.order_src_address = address;
                            // Set by centerMapOnMe or setupGeo. An empty result keeps the flag
                            // set, so the next address found is stored instead.
                            if (needUpdateCurrentAddress) {
                                ((PalmTaxiApplication) getApplication()).setCurrentAddress(address);
                                needUpdateCurrentAddress = false;
                            }
                        }
                        if (addressDescription.area != null && addressDescription.area.length() > 0) {
                            area = addressDescription.area;
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                    addressTextView.setText(address);
                    areaTextView.setText(area);
                    orderButton.setEnabled(address.length() > 0);
                    tooltipTextView.setText(R.string.tooltip_make_order);
                    geoCoderTask = null;
                    // Both sides use the same float cast as the stored values, so an unchanged
                    // point compares equal. If the map moved while this lookup ran, the order
                    // holds the newer point and exactly one more lookup runs for it.
                    if (order.order_src_lat != (float) latLng.latitude || order.order_src_lng != (float) latLng.longitude) {
                        getAddress(new LatLng(order.order_src_lat, order.order_src_lng));
                    }
                }
            }.execute(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView has to receive each lifecycle event from its host activity; these overrides only
        // forward them.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops car polling while the screen is not in the foreground; onResume or the next
        // accepted camera change starts it again.
        pollingManager.stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Until the map is ready there is no camera target, and without settings for a supported
        // region there is nothing to poll, so polling then starts from the first accepted camera
        // change.
        if (null != googleMap && null != settings) {
            pollingManager.startPolling(googleMap.getCameraPosition().target);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @OnClick(R.id.navigate_floating_action_button)
    public void centerMapOnMe() {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
            Location lastLocation = locationManager.getLastLocation();
            if (lastLocation != null) {
                lookupMode = true;
                needUpdateCurrentAddress = true;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), DEFAULT_ZOOM_LEVEL));
            } else {
                tooltipTextView.setText(R.string.error_gps);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (null != latLng) {
            googleMap.setMyLocationEnabled(false);
            centerMapOn(latLng);
        }
    }

    @OnClick(R.id.accurateImageView)
    public void onAccurateAddressClick() {
        if (order.order_src_address != null) {
            AccurateAddressActivity.startForResult(this, new AddressComponents(order.order_src_address), new LatLng(order.order_src_lat, order.order_src_lng), AccurateAddressActivity.STYLE_FROM, REQUEST_ACCURATE);
        }
    }

    @OnClick(R.id.address_relativeLayout)
    public void onAddressLookupClick() {
        AddressLookupActivity.startForResult(this, order.order_src_address, REQUEST_ADDRESS);
    }

    @OnClick(R.id.favoriteButton)
    public void onFavoriteClick() {
        FavoriteActivity.startForResult(this, REQUEST_FAVORITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            String address = null;
            LatLng location = null;

            switch (requestCode) {
                case REQUEST_ADDRESS:
                    address = AddressLookupActivity.getAddressFromIntent(data);
                    location = AddressLookupActivity.getLocationFromIntent(data);
                    break;
                case REQUEST_ACCURATE:
                    AddressComponents components = AccurateAddressActivity.getAddressComponentsFromIntent(data);
                    address = components.getFullAddress();
                    location = AccurateAddressActivity.getLocationFromIntent(data);
                    addressTextView.setText(order.order_src_address);
                    break;
                case REQUEST_FAVORITE:
                    address = FavoriteActivity.getAddressFromIntent(data);
                    location = FavoriteActivity.getLocationFromIntent(data);
                    break;
            }

            // Both the address and the point are needed. The order and the panel are updated
            // directly, so ordering is enabled without waiting for a geocode.
            if (address != null && location != null) {
                order.order_src_address = address;
                addressTextView.setText(order.order_src_address);
                orderButton.setEnabled(true);
                tooltipTextView.setText(R.string.tooltip_make_order);

                order.order_src_lat = (float) location.latitude;
                order.order_src_lng = (float) location.longitude;

                // Keeps the picked address. Otherwise the camera move in centerMapOn would reach
                // onCameraChange, geocode the point and replace the address.
                lookupMode = false;
                centerMapOn(location);
            }
        }
    }

    /**
     * When Play Services is missing or outdated, only the resolution dialog is shown and no
     * registration is sent. Otherwise, sendRegistrationToServer is called with the default shared
     * preferences.
     */
    private void checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
            PalmTaxiInstanceIdService.sendRegistrationToServer(palmTaxi, PreferenceManager.getDefaultSharedPreferences(this));
        }
    }

    /**
     * palmTaxi.logout runs first. The SplashActivity start is posted to the main looper, so it
     * runs after this click finishes, and the clear-task flags leave this screen out of the back
     * stack.
     */
    @OnClick(R.id.logoutButton)
    public void logout() {
        palmTaxi.logout(this);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MapActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * moveCamera fires onCameraChange, so every successful call here goes through checkSettings
     * and possibly geocoding. A null location shows the GPS error instead of moving the camera.
     */
    private void centerMapOn(LatLng location) {
        if (location != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM_LEVEL));
        } else {
            tooltipTextView.setText(R.string.error_gps);
        }
    }

    @Override
    public void onCarPolling(PalmTaxiResponse<List<Car>> palmTaxiResponse) {
        if (palmTaxiResponse.isSuccess() && palmTaxiResponse.getData() != null) {
            List<Car> carList = palmTaxiResponse.getData();
            updateCarList(carList);
        } else {
            showSnackbar(navigateFloatingActionButton, palmTaxiResponse.getDetail(getResources()));
        }
    }

    /**
     * Matches each polled car to an existing car marker by taxi_id. A match gets its icon swapped
     * when the status changes and is animated when its position changes; an unmatched car gets a
     * new marker. Example: markers for ids 5 and 7 and a poll returning 7 and 9 keep 7, add 9 and
     * remove 5, leaving currentCarList as [7, 9].
     */
    private void updateCarList(List<Car> carList) {
        Log.e("MARKERS", "cars size = " + carList.size());

        final List<Marker> markerList = googleMap.getMarkers();
        if (carList.size() == 0) {
            for (Marker marker : currentCarList) {
                marker.remove();
            }
            currentCarList.clear();
        } else {
            List<Marker> updatedList = new ArrayList<>();
            for (Car car : carList) {
                boolean found = false;
                for (Marker marker : markerList) {
                    // Only markers in the car cluster group are read as Car data; other markers on
                    // the map are skipped.
                    if (marker.getClusterGroup() == CATEGORY_CAR) {
                        Car markerCar = marker.getData();
                        if (car.taxi_id == markerCar.taxi_id) {
                            found = true;
                            if (markerCar.taxi_status != car.taxi_status) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(car.taxi_status == Car.CAR_STATUS_FREE ? R.drawable.marker_car : R.drawable.marker_car_busy));
                            }
                            if (markerCar.taxi_lat != car.taxi_lat || markerCar.taxi_lng != car.taxi_lng) {
                                marker.animatePosition(new LatLng(car.taxi_lat, car.taxi_lng));
                            }
                            marker.setData(car);
                            updatedList.add(marker);
                        }
                    }
                }
                if (!found) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(car.taxi_status == Car.CAR_STATUS_FREE ? R.drawable.marker_car : R.drawable.marker_car_busy));
                    markerOptions.position(new LatLng(car.taxi_lat, car.taxi_lng));
                    markerOptions.clusterGroup(CATEGORY_CAR);
                    markerOptions.data(car);
                    updatedList.add(googleMap.addMarker(markerOptions));
                }
            }

            // Whatever remains in the old list matched no polled car, so those markers are taken
            // off the map before the list is replaced.
            currentCarList.removeAll(updatedList);
            for (Marker marker : currentCarList) {
                marker.remove();
            }
            currentCarList.clear();
            currentCarList.addAll(updatedList);
        }
    }

    /**
     * Requires the location permission, because it turns on the my-location layer. The next
     * geocoded address is flagged as the current address before the camera moves.
     */
    private void setupGeo() {
        googleMap.setMyLocationEnabled(true);
        needUpdateCurrentAddress = true;
        // getLastLatLng may give null, and centerMapOn then shows the GPS error.
        centerMapOn(locationManager.getLastLatLng());
    }

    /**
     * Without the permission, setupGeo is deferred until the user grants it in
     * onRequestPermissionsResult.
     */
    private void checkPermissionsAndRun() {
        if (!locationManager.checkPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        } else {
            setupGeo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION: {
                // Only a single granted result counts. On denial the floating button is greyed out
                // and its listener, including the ButterKnife one, is removed, so centerMapOnMe
                // can no longer be triggered from it.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupGeo();
                } else {
                    tooltipTextView.setText(R.string.error_gps);
                    navigateFloatingActionButton.setImageResource(R.drawable.ic_location_disabled_grey_24dp);
                    navigateFloatingActionButton.setOnClickListener(null);
                }
                break;
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // A target of exactly 0,0 is treated as no real position. When checkSettings returns
        // false, a settings request is running; if the region turns out to be available,
        // checkAvailability calls this method again for the same point.
        if (!isZeroLocation(cameraPosition.target) && checkSettings(cameraPosition.target)) {
            if (lookupMode) {
                updateAddressPanel(cameraPosition.target);
            }
            // Reset only on an accepted change. A skip requested from onActivityResult therefore
            // survives a settings round trip and applies to the re-entered call.
            lookupMode = true;
            // Cars are polled only while the screen is resumed; onResume starts polling again.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                pollingManager.startPolling(cameraPosition.target);
            }
        }
    }

    private boolean isZeroLocation(LatLng latLng) {
        // Only an exact 0,0 match counts; any nonzero coordinate passes.
        return latLng.latitude == 0 && latLng.longitude == 0;
    }

    // Regional settings are requested again once the camera moves far enough from the last request point
    private boolean checkSettings(LatLng latLng) {
        // Example: settings are held and requestLocation lies 12000 away, so 12000 ≥ 10000 starts
        // a new request. The method then returns false, and the caller ignores this camera change
        // until the reply arrives.
        boolean isNeedUpdate = (null == settings) || (null == requestLocation) || (Utils.distanceBetween(requestLocation, latLng) >= SETTINGS_REQUEST_DISTANCE);
        if (isNeedUpdate) {
            // Stored before the request starts, so checkAvailability can recognise whether its
            // reply is for the latest point.
            requestLocation = latLng;
            checkAvailability(latLng);
        }
        return !isNeedUpdate;
    }

    private void checkAvailability(final LatLng latLng) {
        // Any exception in the background call leaves the response null, and that is handled as an
        // unsupported region.
        showProgressDialog();
        new AsyncTask<Double, Void, PalmTaxiResponse<Settings>>() {
            @Override
            protected PalmTaxiResponse<Settings> doInBackground(Double... o) {
                PalmTaxiResponse<Settings> response = null;
                try {
                    response = palmTaxi.getRegionalSettings(o[0], o[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(final PalmTaxiResponse<Settings> response) {
                super.onPostExecute(response);
                // A reply for an earlier point than the last one requested is dropped; the newer
                // request's reply follows.
                if (latLng != requestLocation) {
                    return;
                }
                boolean isAvailable = false;
                if (response != null && response.isSuccess()) {
                    settings = response.getData();
                    if (settings != null) {
                        isAvailable = settings.is_available;
                    }
                }
                hideProgressDialog();

                if (isAvailable) {
                    errorTextView.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.VISIBLE);
                    // Re-enters onCameraChange at the requested point. settings is now set and
                    // requestLocation is this same point, so checkSettings normally accepts it and
                    // geocoding and polling start.
                    CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL);
                    onCameraChange(cameraPosition);
                } else {
                    // Unsupported region: hide the address panel, block ordering and stop car
                    // polling until a later camera move reaches a supported region. Without
                    // settings, each camera move asks for them again.
                    settings = null;
                    tooltipTextView.setText("Район\nне поддерживается");
                    addressLayout.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                    orderButton.setEnabled(false);
                    pollingManager.stopPolling();
                }
            }
        }.execute(latLng.latitude, latLng.longitude);
    }
}
