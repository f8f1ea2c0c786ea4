/*
 * Shows the driving alternatives between an order's pickup and drop-off points, lets the user pick
 * one and returns that route's summary to the caller. Once the map is ready, getRoutes draws start
 * and finish pins and asks the Google Directions service for alternative routes, and each route
 * becomes a polyline. annotateRoutes then adds a label marker to each polyline and selects the
 * first route. A marker and its line are linked both ways through their data slots: the marker
 * holds the Polyline and the polyline holds a RouteInfo. Each selection restyles the lines and
 * asks the PalmTaxi backend for a price for that route.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

public class RouteActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener {

    /**
     * Extra keys: the order goes in when the screen starts, and the chosen route summary comes
     * back in the result.
     */
    private static final String INTENT_ORDER_KEY = "INTENT_ORDER_KEY";
    private static final String INTENT_ROUTE_KEY = "INTENT_ROUTE_KEY";

    /**
     * Read from the launching intent in onCreate; its coordinates feed the directions request, and
     * its coordinates and comfort class feed every price estimate.
     */
    private Order order;

    /**
     * Null until onMapReady runs; getRoutes checks it before drawing anything.
     */
    private GoogleMap googleMap;
    @Bind(R.id.mapView) MapView mapView;
    /**
     * The highlighted route, whose data is a RouteInfo; it stays null until a directions reply has
     * been drawn.
     */
    private Polyline activeRoute;
    private IconGenerator iconGenerator;
    /**
     * Inactive routes are grey and thinner; the active one is blue, wider and drawn above the
     * others (z-index 1 against 0).
     */
    private static final int ROUTE_LINE_COLOR = 0xFF888888;
    private static final int ROUTE_LINE_ACTIVE_COLOR = Color.parseColor("#4597ff");
    private static final int ROUTE_LINE_WIDTH = 10;
    private static final int ROUTE_LINE_ACTIVE_WIDTH = 14;
    @Bind(R.id.messageTextView) TextView messageTextView;
    @Bind(R.id.toolbar) RelativeLayout toolbar;

    /**
     * The caller gets the result in onActivityResult with requestCode, and on RESULT_OK it reads
     * the chosen summary with getRouteFromIntent.
     */
    public static void startForResult(Activity context, Order order, int requestCode) {
        Intent intent = new Intent(context, RouteActivity.class);
        intent.putExtra(INTENT_ORDER_KEY, order);
        context.startActivityForResult(intent, requestCode);
    }

    public static Order getOrderFromIntent(Intent intent) {
        return intent.getParcelableExtra(INTENT_ORDER_KEY);
    }

    /**
     * Returns null when the extra is absent, as after back(), which sends no data.
     */
    public static String getRouteFromIntent(Intent intent) {
        return intent.getStringExtra(INTENT_ROUTE_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        order = getOrderFromIntent(getIntent());

        // One generator serves every route label; addLabel reconfigures it on each call.
        iconGenerator = new IconGenerator(this);

        ButterKnife.bind(this);
        // MapView must receive the activity lifecycle calls, starting with onCreate before the map
        // is requested; the overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously, and loading routes waits for it because getRoutes needs
        // googleMap.
        mapView.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                RouteActivity.this.googleMap = googleMap;
                RouteActivity.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Marker taps go to onMarkerClick, which is how the user switches routes.
                RouteActivity.this.googleMap.setOnMarkerClickListener(RouteActivity.this);
                getRoutes();
            }
        });
    }

    @OnClick(R.id.backButton)
    public void back() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Label markers carry their Polyline as data; the start and finish pins carry none, so
        // tapping them changes nothing.
        final Polyline route = marker.getData();
        if (route != null)
            selectActiveRoute(route);
        // Returning true consumes the tap, so the map skips its default marker behaviour of
        // centring the camera and opening an info window.
        return true;
    }

    @OnClick(R.id.doneButton)
    public void onDone() {
        // No route is drawn yet (the directions reply is pending, failed or not OK): the tap is ignored.
        if (activeRoute == null)
            return;
        Intent intent = new Intent();
        // Returns the Directions summary of the highlighted route, the same string that was sent
        // to estimateOrder.
        intent.putExtra(RouteActivity.INTENT_ROUTE_KEY, ((RouteInfo)activeRoute.getData()).summary);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * A marker icon is a bitmap, so changing the label style means removing the old marker and
     * adding a new one at the same position. The new marker is linked back to the route, and the
     * route gets a fresh RouteInfo that points at it, so any reference kept to the old marker goes
     * stale.
     */
    private void setRouteActiveStyle(Polyline route, boolean active) {
        route.setColor(active ? ROUTE_LINE_ACTIVE_COLOR : ROUTE_LINE_COLOR);
        route.setWidth(active ? ROUTE_LINE_ACTIVE_WIDTH : ROUTE_LINE_WIDTH);
        route.setZIndex(active ? 1 : 0);
        RouteInfo routeInfo = route.getData();
        Marker marker = routeInfo.marker;
        marker.remove();
        marker = addLabel(routeInfo.text, marker.getPosition(),  active);
        marker.setData(route);
        route.setData(new RouteInfo(routeInfo.summary, marker, routeInfo.text));
    }

    /**
     * The restyling happens at once. The price estimate then runs on a background thread between
     * showProgressDialog and hideProgressDialog.
     */
    private void selectActiveRoute(final Polyline route) {
        if (activeRoute != null)
            setRouteActiveStyle(activeRoute, false);
        setRouteActiveStyle(route, true);
        activeRoute = route;

        // The summary is read after restyling; setRouteActiveStyle replaces the RouteInfo but
        // copies the summary into it.
        final String summary = ((RouteInfo)route.getData()).summary;

        showProgressDialog();
        new AsyncTask<Void, Void, PalmTaxiResponse<Order>>() {
            @Override
            protected PalmTaxiResponse<Order> doInBackground(Void... params) {
                PalmTaxiResponse<Order> response = null;
                try {
                    // palmTaxi comes from BaseActivity. Any exception leaves response null, and
                    // onPostExecute reports that as a runtime error.
                    response = palmTaxi.estimateOrder(
                            order.order_src_lat,
                            order.order_src_lng,
                            order.order_dst_lat,
                            order.order_dst_lng,
                            order.order_comfort_class,
                            summary, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<Order> orderPalmTaxiResponse) {
                super.onPostExecute(orderPalmTaxiResponse);
                hideProgressDialog();
                if (orderPalmTaxiResponse != null) {
                    if (orderPalmTaxiResponse.isSuccess()) {
                        // This local shadows the order field; only order_sum from the estimate is
                        // used.
                        Order order = orderPalmTaxiResponse.getData();
                        messageTextView.setText(getPriceString(order.order_sum));
                    } else
                        showSnackbar(toolbar, orderPalmTaxiResponse.getDetail(getResources()));
                } else
                    showSnackbar(toolbar, R.string.palmtaxi_error_runtime);
            }
        }.execute();
    }

    /**
     * This and the next three overrides forward the activity lifecycle to mapView.
     */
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


    /**
     * The bubble is rotated 90 degrees and its content -90 degrees, so the text stays upright
     * inside a sideways bubble. The active flag only switches the text style, and the anchor comes
     * from the generator so that it matches the rotation.
     */
    private Marker addLabel(CharSequence label, LatLng position, boolean active) {
        iconGenerator.setRotation(90);
        iconGenerator.setContentRotation(-90);
        iconGenerator.setColor(Color.parseColor("#4a4a4a"));
        iconGenerator.setTextAppearance(active ? R.style.MapLabelActive : R.style.MapLabelBasic);
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(label)))
                .position(position)
                .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV());
        Marker marker = googleMap.addMarker(markerOptions);
        marker.showInfoWindow();
        return marker;
    }

    /**
     * Does nothing until googleMap is set, and nothing once a route is active. Otherwise it fits
     * the camera to both endpoints with 180 pixels of padding, drops the pins and requests the
     * alternatives.
     */
    private void getRoutes() {
        if (activeRoute == null && googleMap != null) {
            final LatLng fromLocation = new LatLng(order.order_src_lat, order.order_src_lng);
            LatLng toLocation = new LatLng(order.order_dst_lat, order.order_dst_lng);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(fromLocation);
            builder.include(toLocation);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180));

            // The pins are anchored at bottom centre, so the tip of each pin sits on its
            // coordinate.
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_start))
                    .position(fromLocation)
                    .anchor(0.5f, 1)
            );

            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_finish))
                    .position(toLocation)
                    .anchor(0.5f, 1)
            );

            // Labels are placed by distance covered along each route, measured against 90% of the
            // straight-line distance between the endpoints.
            final float totalDistance = Utils.distanceBetween(fromLocation, toLocation) * 0.9f;
            GoogleDirection
                    .withServerKey("YOUR_GOOGLE_DIRECTIONS_SERVER_KEY")
                    .from(fromLocation)
                    .to(toLocation)
                    .alternativeRoute(true)
                    .execute(new DirectionCallback() {
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {
                            // A status other than OK draws nothing and leaves activeRoute null.
                            if(direction.isOK()) {
                                List<LabelInfo> labelInfoList = new ArrayList<LabelInfo>();
                                List<Route> routeList = direction.getRouteList();
                                for (int i = 0; i < routeList.size(); i++)
                                {
                                    Route route = routeList.get(i);
                                    // The request names only an origin and a destination, so each
                                    // route has a single leg that covers the whole trip.
                                    Leg leg = route.getLegList().get(0);
                                    ArrayList<LatLng> directionPositionList = leg.getDirectionPoint();
                                    PolylineOptions line = new PolylineOptions()
                                            .width(ROUTE_LINE_WIDTH)
                                            .color(ROUTE_LINE_COLOR)
                                            .geodesic(true);
                                    boolean found = false;
                                    LabelInfo labelInfo = new LabelInfo();
                                    // Directions values are strings holding seconds and metres;
                                    // integer division gives whole minutes and kilometres, so
                                    // "1530" becomes 25 and "12400" becomes 12.
                                    labelInfo.time = Integer.parseInt(leg.getDuration().getValue()) / 60;
                                    labelInfo.distance = Integer.parseInt(leg.getDistance().getValue()) / 1000;
                                    labelInfo.summary = route.getSummary();
                                    labelInfoList.add(labelInfo);
                                    // each route's label sits at a different share of the way, so labels don't overlap
                                    float necessaryDistance = totalDistance / routeList.size() * (i + 1);
                                    float sumDistance = 0;
                                    LatLng prev = fromLocation;
                                    String label = leg.getDistance().getText() + "\n" + leg.getDuration().getText();
                                    // Every point is added to the line while the running distance
                                    // is summed. The first point where the sum reaches the target
                                    // becomes the label position, and later points don't move it.
                                    for (LatLng point : directionPositionList) {
                                        line.add(point);
                                        sumDistance += Utils.distanceBetween(prev, point);
                                        prev = point;
                                        if (!found && sumDistance >= necessaryDistance) {
                                            labelInfo.pos = point;
                                            found = true;
                                        }
                                    }
                                    // The line is drawn in the inactive style; annotateRoutes
                                    // attaches its RouteInfo later.
                                    labelInfo.route = googleMap.addPolyline(line);
                                }
                                annotateRoutes(labelInfoList);
                            }
                        }

                        @Override
                        public void onDirectionFailure(Throwable t) {
                        }
                    });
        }
    }

    /**
     * Labels each route against the fastest one. For example, times of 25, 31 and 25 minutes give
     * "25 мин." on the first and third routes and "6 мин." plus the slower-by line on the second.
     * Every route tied with the minimum gets the plain label.
     */
    private void annotateRoutes(List<LabelInfo> labelInfoList) {
        int minTime = Integer.MAX_VALUE;
        for (LabelInfo labelInfo : labelInfoList) {
            if (minTime > labelInfo.time)
                minTime = labelInfo.time;
        }
        for (LabelInfo labelInfo : labelInfoList) {
            String text;
            if (labelInfo.time == minTime) {
                text = minTime + " мин.";
            } else {
                text = (labelInfo.time - minTime) + " мин.\nмедленнее";
            }
            Marker marker = addLabel(text, labelInfo.pos, false);
            marker.setData(labelInfo.route);
            // These two links are what onMarkerClick, setRouteActiveStyle and onDone read.
            labelInfo.route.setData(new RouteInfo(labelInfo.summary, marker, text));
        }

        // activeRoute is set before the call, so selectActiveRoute restyles this route to inactive
        // and then back to active before requesting its price.
        activeRoute = labelInfoList.get(0).route;
        selectActiveRoute(activeRoute);
    }

    /**
     * Per-route values gathered while parsing the Directions reply and consumed by annotateRoutes.
     */
    private class LabelInfo {
        LatLng pos;
        Polyline route;
        int time;
        int distance;
        String summary;
    }

    /**
     * Held as each polyline's data: the summary returned on Done, the current label marker, and
     * the label text that setRouteActiveStyle needs to redraw the label.
     */
    private class RouteInfo {
        String summary;
        Marker marker;
        public CharSequence text;

        RouteInfo(String summary, Marker marker, CharSequence text) {
            this.summary = summary;
            this.marker = marker;
            this.text = text;
        }
    }
}
