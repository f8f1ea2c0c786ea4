/*
 * Shows the live state of one taxi order on a map screen and keeps it current by polling. onCreate
 * reads the order id, starts the radar spin and calls onTimerTick, which fetches the order on a
 * background task when the tick is a multiple of ORDER_UPDATE_INTERVAL and no fetch is running;
 * each successful fetch replaces order and runs updateUI. updateUI maps order.order_status to a
 * caption, panel visibilities, a TooltipView countdown, markers and the camera. When a countdown
 * ends, onTimerFinish re-queues the order, reports it not found, or polls again. The map arrives
 * asynchronously through onMapReady, so map work is skipped until googleMap is set.
 */
package com.selmetec.palmtaxi.client.trip;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.view.NotificationView;
import com.selmetec.palmtaxi.client.view.TooltipView;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TripActivity extends OrderWorkflowActivity implements
    OnMapReadyCallback,
    TooltipView.TimerListener {

  /**
   * Timing constants are in seconds: 10800 (three hours) for PENDING, 900 before a booked time
   * when polling and the car marker start, 300 for EXPECTING_FREE, 900 for EXPECTING_PAY, 5
   * between polls, 120 for the car lookup and 3600 for ACCEPTED.
   */
  private static final int ORDER_PENDING_TIMEOUT           = 60 * 60 * 3;
  private static final int ORDER_ACTIVATION_THRESHOLD      = 15 * 60;
  private static final int ORDER_EXPECTING_FREE_TIMEOUT    = 5 * 60;
  private static final int ORDER_EXPECTING_PAY_TIMEOUT     = 15 * 60;
  private static final int ORDER_UPDATE_INTERVAL           = 5;
  private static final int ORDER_CAR_LOOKUP_TIMEOUT        = 60 * 2;
  private static final int ORDER_CAR_WAIT_TIMEOUT          = 60 * 60;

  /**
   * Static, so it keeps its value across instances of this screen in one process. It starts at 900
   * s, drops by one per timer tick while the order is ACCEPTED, and is replaced by the route
   * duration in estimateTime.
   */
  private static int       timeToWait            = ORDER_ACTIVATION_THRESHOLD;

  private static final int ROUTE_LINE_COLOR = Color.parseColor("#4597ff");
  private static final int ROUTE_LINE_WIDTH = 14;

  /**
   * Metres, as returned by Location.distanceTo; the car must move at least this far before the
   * route and timeToWait are estimated again.
   */
  private static final float TIME_UPDATE_DISTANCE = 1000.0f;

  private GoogleMap googleMap;
  private Polyline route;
  private long orderId;
  /**
   * Null until the first successful poll; each later poll replaces it with a fresh object.
   */
  private Order order;

  @Bind(R.id.toolbar)       Toolbar toolbar;
  @Bind(R.id.map_view)      MapView    mapView;
  @Bind(R.id.radarImageView) ImageView radarImageView;
  @Bind(R.id.tooltipView)   TooltipView tooltipView;
  @Bind(R.id.finishLayout)  LinearLayout finishLayout;

  @Bind(R.id.filler)        View filler;

  @Bind(R.id.ratingBar)     RatingBar ratingBar;
  @Bind(R.id.bonusInfoTextView) TextView bonusInfoTextView;

  @Bind(R.id.driverBubble)  LinearLayout driverBubble;
  @Bind(R.id.driverNameTextView)  TextView driverNameTextView;
  @Bind(R.id.driverSurnameTextView) TextView driverSurnameTextView;

  @Bind(R.id.finishButton) Button finishButton;
  @Bind(R.id.cancelButton)  Button cancelButton;

  @Bind(R.id.notificationView) NotificationView notificationView;

  @Bind(R.id.queueBubble) LinearLayout infoBubble;
  @Bind (R.id.infoImageView) ImageView infoImageView;
  @Bind (R.id.infoHeader) TextView infoHeader;
  @Bind (R.id.infoText) TextView infoTextView;

  private Marker taxiMarker;
  private Marker fromMarker;
  /**
   * Car position at the last route estimate; null forces the next ACCEPTED or PENDING update to
   * estimate again.
   */
  private Location taxiLastLocation = null;
  private RotateAnimation animation;
  /**
   * Status seen by the previous updateUI; starting at 0 makes the first status outside the search
   * and queue states count as a change.
   */
  private int previousStatus = 0;
  /**
   * The poll in flight, or null. It keeps polls from overlapping, and while it is non-null it
   * tells onTimerFinish that it is running inside a poll's result.
   */
  private AsyncTask task;
  /**
   * Read from the QUEUE_AUTO_KEY extra; it makes cancel and an expired queue open NotFoundActivity
   * instead of cancelling or showing the notification.
   */
  private boolean showNotFoundInsteadCancel = false;
  /**
   * Limits the assigned notification and its sound to once per screen instance.
   */
  private boolean notificationShowed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_trip);
        ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    try {
      // Removes the toolbar shadow; any exception here, including one from a null action bar, is
      // ignored.
      getSupportActionBar().setElevation(0.0f);
    } catch(Exception e) {}

    Intent intent = getIntent();
    // Order.ORDER_NULL when the extra is missing; the id is then sent as is with every poll and
    // cancel.
    orderId = intent.getLongExtra(Order.ORDER_KEY, Order.ORDER_NULL);
    showNotFoundInsteadCancel = intent.getBooleanExtra(QUEUE_AUTO_KEY, false);

    // The MapView needs the activity's lifecycle calls forwarded, starting with this onCreate and
    // continuing in the overrides below.
    mapView.onCreate(savedInstanceState);
    mapView.setClickable(false);
    // The map arrives later through onMapReady; until then updateUI skips markers and camera.
    mapView.getExtendedMapAsync(this);

    tooltipView.setTimerListener(this);

    notificationView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // order still in the queue: the "not found" notification offers cancelling
        if (Order.ORDER_STATUS_FREE == order.order_status) {
          cancelOrder(orderId);
        } else {
          notificationView.setVisibility(View.GONE);
        }
      }
    });

    // One full turn about the image centre every 1400 ms at constant speed, repeated without end;
    // setRadarVisibility reuses this same animation object.
    animation = new RotateAnimation(0.0f, 360.0f,
      Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setInterpolator(new LinearInterpolator());
    animation.setRepeatCount(Animation.INFINITE);
    animation.setDuration(1400);
    radarImageView.startAnimation(animation);

    // Tick 5 passes the refresh test and order is still null, so the first poll starts at once
    // instead of waiting for a countdown.
    onTimerTick(ORDER_UPDATE_INTERVAL);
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

  @Override
  public void onMapReady(GoogleMap map) {
    // updateUI checks googleMap before touching markers or the camera, so a poll that finished
    // earlier leaves the map empty until the next updateUI.
    googleMap = map;
    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    googleMap.getUiSettings().setScrollGesturesEnabled(false);

    float density = getResources().getDisplayMetrics().density;
    // Insets are converted from dp to pixels, e.g. density 2 gives 32, 400, 32, 520. Later camera
    // targets and bounds then fit inside the area these insets leave.
    googleMap.setPadding(
      (int)(16 * density),
      (int)(200 * density),
      (int)(16 * density),
      (int)(260 * density));
  }

  @Override
  protected void displayPush(Intent intent) {
    // Pushes of type TYPE_ACCEPTED stop here, while updateUI reports acceptance itself through
    // showAssignedNotification; any other type goes to the parent.
    HashMap<String, String> map = (HashMap<String, String>)intent.getSerializableExtra("INTENT_DATA_KEY");
    int type = Integer.parseInt(map.get(PAYLOAD_TYPE_KEY));
    if(TYPE_ACCEPTED != type) {
      super.displayPush(intent);
    }
  }

  @OnClick(R.id.cancelButton)
  public void onCancel() {
    // The countdown is stopped first so it cannot finish and re-queue or report the order while
    // the cancel is under way.
    tooltipView.stopTimer();

    if(showNotFoundInsteadCancel) {
      Intent intent = new Intent(this, NotFoundActivity.class);
      intent.putExtra(Order.ORDER_PARCELABLE_KEY, order);
      startActivity(intent);
    } else {
      cancelOrder(orderId);
    }
  }

  @Override
  protected void onCancelRefused() {
    // onCancel stopped the countdown; a poll now starts the next one for the order as it stands.
    onTimerTick(ORDER_UPDATE_INTERVAL);
  }

  @OnClick(R.id.finishButton)
  public void onFinish() {

    // Requires order from a successful poll. The id and rating are copied to finals for the
    // background task.
    final long id = order.order_id;
    // getRating returns a float and the cast cuts off the fraction: 3.5 sends 3, and 0.5 sends
    // nothing.
    final int value = (int) ratingBar.getRating();

    if(0 < value) {
      // The rating is sent without waiting. The result is dropped and a failure only prints a
      // stack trace, so the screen finishes whether or not the rating arrives.
      new AsyncTask<Void, Void, PalmTaxiResponse>() {
        @Override
        protected PalmTaxiResponse doInBackground(Void... params) {
          PalmTaxiResponse response;
          try {
            response = palmTaxi.rateOrder(id, value);
          } catch (Exception e) {
            e.printStackTrace();
            response = null;
          }
          return response;
        }
      }.execute();
    }

    // Bonuses from the last polled order are added at once, apart from the outcome of the rating
    // call.
    palmTaxi.addBonuses(this, order.bonus);

    finishTrip();
  }

  @OnClick(R.id.smsImageView)
  public void sendSMS() {
    // A plus is put before driver_phone to build the sms: address. With no phone the tap does
    // nothing.
    if(null != order.driver_phone) {
      Intent smsIntent = new Intent(Intent.ACTION_VIEW);
      smsIntent.setData(Uri.parse("sms:+" + order.driver_phone));
      startActivity(smsIntent);
    }
  }

  @OnClick(R.id.callImageView)
  public void callDriver() {
    if(null != order.driver_phone) {
      // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
      // call.
      Intent callIntent = new Intent(Intent.ACTION_DIAL);
      callIntent.setData(Uri.parse("tel:+" + order.driver_phone));
      startActivity(callIntent);
    }
  }

  @Override
  public void onTimerTick(long tick) {
    if(null != order && Order.ORDER_STATUS_ACCEPTED == order.order_status) {
      if(0 < timeToWait) {
        // Between polls the shown estimate keeps falling, one per tick, even without a new route
        // estimate, and never goes below 0.
        timeToWait --;
      }
    }

    // True when tick is a multiple of 5: ticks 10 and 5 poll, tick 7 does not, and 0 and negative
    // multiples also match.
    boolean refresh = (tick - ORDER_UPDATE_INTERVAL) % ORDER_UPDATE_INTERVAL == 0;

    // a pre-booked order far from its start time is not polled
    if(null != order && Order.ORDER_STATUS_ACCEPTED == order.order_status &&
       (int)(order.order_time - (System.currentTimeMillis() / 1000L)) > ORDER_ACTIVATION_THRESHOLD) {
      // Example: a booking 40 minutes ahead gives 2400 > 900, so no poll. Once the booking is
      // within 900 s, polls resume on the same ticks.
      refresh = false;
    }

    // Only one fetch runs at a time; a due tick that falls while one is running is skipped, not
    // queued.
    if(refresh && null == task) {
      task = new AsyncTask<Long, Void, PalmTaxiResponse<Order>>() {
        @Override
        protected PalmTaxiResponse<Order> doInBackground(Long... params) {
          PalmTaxiResponse<Order> response;
          try {
            response = palmTaxi.getOrder(params[0]);
          } catch (Exception e) {
            e.printStackTrace();
            response = null;
          }
          return response;
        }

        @Override
        protected void onPostExecute(PalmTaxiResponse<Order> palmTaxiOrderResponse) {
          super.onPostExecute(palmTaxiOrderResponse);
          // A null response, meaning the fetch threw, changes nothing and the next due tick
          // retries. A failed response with status 0 or above ends the screen, and a negative
          // status is ignored.
          if (palmTaxiOrderResponse != null && palmTaxiOrderResponse.isSuccess()) {
            order = palmTaxiOrderResponse.getData();
            setDriverInfo();
            updateUI();
          } else if (palmTaxiOrderResponse != null && palmTaxiOrderResponse.getStatus() >= 0) {
            finishTrip();
          }

          // Cleared only after updateUI returns, so calls made from inside it still see a poll in
          // flight.
          task = null;
        }
      }.execute(orderId);
    }
  }

  @Override
  public void onTimerFinish() {
    // Requires order to be set. The countdown is started only after an order arrives: from
    // updateUI, or below from a poll's own result.
    if(Order.ORDER_STATUS_WAITING == order.order_status ||
       Order.ORDER_STATUS_OFFERED == order.order_status) {
      // The lookup countdown for a searching order ran out, so the order is queued again with the
      // automatic lifetime and its comfort class.
      queueOrder(order.order_id, QUEUE_LIFETIME_AUTO, order.order_comfort_class);
    } else if(Order.ORDER_STATUS_FREE == order.order_status) {

      if(showNotFoundInsteadCancel) {
        Intent intent = new Intent(this, NotFoundActivity.class);
        intent.putExtra(Order.ORDER_PARCELABLE_KEY, order);
        startActivity(intent);
      } else {
        showNotFoundNotification();
      }

    } else if(null != task) {
      // Called from a poll's own result, which still counts as in flight: the next poll comes
      // with the ticks of a short countdown.
      tooltipView.startTimer(ORDER_UPDATE_INTERVAL);
    } else {
      // No poll is running, so fetch now instead of waiting for a tick.
      onTimerTick(ORDER_UPDATE_INTERVAL);
    }
  }

  private void showNotFoundNotification() {
    notificationView.setNotFoundDisplayStyle();
    notificationView.setVisibility(View.VISIBLE);
  }

  private void showAssignedNotification() {
    if (!notificationShowed) {
      notificationView.setAssignedDisplayStyle(order);
      notificationView.setVisibility(View.VISIBLE);
      soundManager.play(R.raw.push);
      notificationShowed = true;
    }
  }

  private boolean statusChanged() {
    // True only for a move to a different status outside WAITING, OFFERED and FREE. For example,
    // WAITING to FREE is false and leaves the countdown running, while FREE to ACCEPTED is true.
    // previousStatus is updated either way.
    boolean result = (previousStatus != order.order_status && order.order_status != Order.ORDER_STATUS_WAITING && order.order_status != Order.ORDER_STATUS_OFFERED && order.order_status != Order.ORDER_STATUS_FREE);
    previousStatus = order.order_status;
    return result;
  }

  private void setDriverInfo() {
    if(order.driver_name != null) {
      // Splits on single spaces: "A B C" shows A and B and drops C. With one word the surname
      // keeps its earlier text, and a null name leaves both views unchanged.
      String[] driverInfo = order.driver_name.split(" ");
      driverNameTextView.setText(driverInfo[0]);
      if (driverInfo.length > 1) {
        driverSurnameTextView.setText(driverInfo[1]);
      }
    }
  }

  private void setQueueInfo() {
    infoImageView.setImageResource(R.drawable.image_time);
    infoHeader.setText("Пожалуйста ожидайте:");
    infoTextView.setText("Ваша заявка находится в очереди ожидания, первый освободившийся водитель примет ее… ");
  }

  private void setFixedInfo() {
    infoImageView.setImageResource(R.drawable.image_fixed);
    infoHeader.setText("Заявка на время:");
    infoTextView.setText("Мы уведомим Вас, когда машина будет подъезжать");
  }

  /**
   * Turns epoch seconds into minutes since local midnight, e.g. 14:30 gives 870, which updateUI
   * passes to tooltipView.drawTime.
   */
  private int valueToDisplay(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(time * 1000));
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int min = calendar.get(Calendar.MINUTE);
    return hour * 60 + min;
  }

  private String textToDisplay(long time) {
    // Date only, in the default locale's medium style; the time of day is not included.
    DateFormat sdf = SimpleDateFormat.getDateInstance();
    return "Заявка на:\n" + sdf.format(new Date(time * 1000));
  }

  /**
   * Asks the Directions service for a route between the two points. On success it replaces both
   * timeToWait and the drawn route; a failure leaves both as they were.
   */
  private void estimateTime(final LatLng from, final LatLng to) {
    GoogleDirection.withServerKey("YOUR_GOOGLE_DIRECTIONS_API_KEY")
        .from(from)
        .to(to)
        .execute(new DirectionCallback() {
          @Override
          public void onDirectionSuccess(Direction direction, String rawBody) {
            if (direction.isOK()) {
              // Only the first leg of the first route is used; its duration value, in seconds,
              // becomes timeToWait.
              Leg leg = direction.getRouteList().get(0).getLegList().get(0);
              timeToWait = Integer.parseInt(leg.getDuration().getValue());

              ArrayList<LatLng> directionPositionList = direction.getRouteList().get(0).getLegList().get(0).getDirectionPoint();
              PolylineOptions polylineOptions = new PolylineOptions().width(dpToPx(ROUTE_LINE_WIDTH)).color(ROUTE_LINE_COLOR).geodesic(true);

              // The start point is added first so the line begins at the car marker; the service's
              // points follow.
              polylineOptions.add(from);
              for (LatLng location : directionPositionList) {
                polylineOptions.add(location);
              }

              // The old line is removed before the new one is added, so repeated estimates do not
              // stack lines on the map.
              if (null != route) {
                route.remove();
              }

              route = googleMap.addPolyline(polylineOptions);
            }
          }

          @Override
          public void onDirectionFailure(Throwable t) {
          }
        });
  }

  /**
   * Rebuilds the screen from the current order. The switch only fills local values per status; the
   * blocks after it apply them to the tooltip, panels, countdown, car marker and camera. Panels
   * and a new countdown are applied only while no countdown runs, so the screen for a status stays
   * until its countdown ends or a status change stops it.
   */
  private void updateUI() {
    boolean toBounding = true;
    boolean isValue = true;
    boolean isTime = false;
    boolean refresh = false;
    boolean isTaxi = true;
    boolean taxiTooltip = false;
    int visibility = View.GONE;
    int radarVisibility = View.GONE;
    int queVisibility = View.GONE;
    int bubbleVisibility = View.GONE;
    int cancelVisibility = View.GONE;


    // A real status change stops the countdown, so the idle-timer block below shows the new panels
    // and starts the countdown for the new status.
    if (statusChanged()) {
      tooltipView.stopTimer();
      if (Order.ORDER_STATUS_EXPECTING_FREE == order.order_status) {
        soundManager.play(R.raw.car_wait);
      } else if (Order.ORDER_STATUS_PENDING == order.order_status) {
        // The car marker is dropped so it is re-created with the marker_current icon, since the
        // icon is chosen only when the marker is added.
        if (null != taxiMarker) {
          taxiMarker.remove();
          taxiMarker = null;
        }

        if (null != fromMarker) {
          fromMarker.remove();
          fromMarker = null;
        }
      }
    }

    int timeout = 0;
    // Seconds since the last status change; e.g. a lookup that began 30 s ago gives a timeout of
    // 120 - 30 = 90.
    int delta = (int)((System.currentTimeMillis() / 1000L) - order.order_status_change_time);
    int activeValue = 0;
    String infoMessage = null;
    String captionMessage = null;
    float taxiLat = 0;
    float taxiLng = 0;

    switch(order.order_status) {

      // looking for a car
      case Order.ORDER_STATUS_WAITING:
      case Order.ORDER_STATUS_OFFERED:
        cancelVisibility    = View.VISIBLE;
        radarVisibility     = View.VISIBLE;
        captionMessage      = getString(R.string.caption_taxi_lookup);
        infoMessage         = getString(R.string.taxi_lookup_message);
        timeout             = ORDER_CAR_LOOKUP_TIMEOUT - delta;
        activeValue         = timeout;
        taxiLat             = order.order_src_lat;
        taxiLng             = order.order_src_lng;
        isTaxi              = false;
        break;

      // order in the queue
      case Order.ORDER_STATUS_FREE:
        queVisibility       = View.VISIBLE;
        cancelVisibility    = View.VISIBLE;
        setQueueInfo();
        captionMessage      = "Заявка в очереди";
        infoMessage         = getString(R.string.taxi_queue_message);
        // order_life_time is an absolute time in epoch seconds, so the countdown is what remains
        // of it.
        timeout             = (int)(order.order_life_time - (System.currentTimeMillis() / 1000));
        activeValue         = timeout;
        taxiLat             = order.order_src_lat;
        taxiLng             = order.order_src_lng;
        isTaxi              = false;
        break;

      // order accepted, the car is on its way (or booked for a fixed time)
      case Order.ORDER_STATUS_ACCEPTED:
        // Seconds until a booked time. An order with order_time 0 is not booked: isTime is false
        // and it counts as active.
        int taxiTime = (int)(order.order_time - (System.currentTimeMillis() / 1000));
        isTime = order.order_time > 0;
        // Example: a booking 40 minutes ahead gives 2400 > 900, so it is inactive: no car marker,
        // the queue bubble with the booked-time text, and the camera flies to the pickup. At 900
        // or less it becomes active.
        boolean isActive = order.order_time == 0 || taxiTime <= ORDER_ACTIVATION_THRESHOLD;
        if (!isTime) {
          captionMessage = getString(R.string.caption_taxi_waiting);
        } else {
          captionMessage = "Заявка на время";
        }
        if(!isTime) {
          infoMessage   = getString(R.string.order_accepted_message);
        } else {
          infoMessage   = textToDisplay(order.order_time);
        }
        if(!isTime) {
          // For an immediate order the tooltip shows the seconds estimate; for a booked one it
          // shows the booked time as minutes since midnight.
          activeValue   = timeToWait;
        } else {
          activeValue   = valueToDisplay(order.order_time);
        }
        timeout         = ORDER_CAR_WAIT_TIMEOUT;
        taxiLat         = order.order_src_lat;
        taxiLng         = order.order_src_lng;
        isTaxi          = isActive;
        // refresh lets every poll redraw the tooltip while the countdown runs, so the falling
        // timeToWait is shown.
        refresh         = isActive;
        cancelVisibility = View.VISIBLE;
        taxiTooltip     = true;

        // The notification appears once, for a booking not yet due or when order_life_time is set.
        if(!isActive || order.order_life_time > 0) {
          showAssignedNotification();
        }

        queVisibility = isActive ? View.GONE : View.VISIBLE;
        bubbleVisibility = isActive ? View.VISIBLE : View.GONE;
        setFixedInfo();
        // Active orders frame the pickup and the car together; inactive ones centre on the pickup
        // alone.
        toBounding = !isActive;
        break;

      // the car is waiting at the pickup point
      case Order.ORDER_STATUS_EXPECTING_FREE:
        removeRoute();
        bubbleVisibility    = View.VISIBLE;
        cancelVisibility    = View.VISIBLE;
        infoMessage         = getString(R.string.taxi_ready_message);
        captionMessage      = getString(R.string.caption_taxi_ready);
        if (0 < order.order_time) {
          // A booked order counts down to its booked time; otherwise 300 s from the status change,
          // e.g. 60 s ago gives 240.
          timeout           = (int)(order.order_time - (System.currentTimeMillis() / 1000));
        } else {
          timeout           = ORDER_EXPECTING_FREE_TIMEOUT - delta;
        }
        activeValue         = timeout;
        taxiLat             = order.order_src_lat;
        taxiLng             = order.order_src_lng;
        taxiTooltip         = true;
        toBounding          = false;
        break;

      case Order.ORDER_STATUS_EXPECTING_PAY:
        removeRoute();
        bubbleVisibility    = View.VISIBLE;
        cancelVisibility    = View.VISIBLE;
        infoMessage         = getString(R.string.taxi_expecting_message);
        captionMessage      = getString(R.string.caption_taxi_ready);
        // 900 s from the status change.
        timeout             = ORDER_EXPECTING_PAY_TIMEOUT - delta;
        activeValue         = timeout;
        taxiLat             = order.order_src_lat;
        taxiLng             = order.order_src_lng;
        taxiTooltip         = true;
        toBounding          = false;
        break;

      // trip in progress
      case Order.ORDER_STATUS_PENDING:
        infoMessage         = getString(R.string.pending_message);
        captionMessage      = getString(R.string.caption_pending);
        // The tooltip shows the fare so far as a plain value. refresh updates it on every poll,
        // and the camera follows the car's coordinates.
        activeValue         = (int)order.order_fact_sum;
        isValue             = false;
        isTime              = false;
        timeout             = ORDER_PENDING_TIMEOUT;
        taxiLat             = order.taxi_lat;
        taxiLng             = order.taxi_lng;
        refresh             = true;
        break;

      // trip finished, waiting for payment and rating
      case Order.ORDER_STATUS_FINISHED:
      case Order.ORDER_STATUS_FINISHED_WIRE:
        removeRoute();
        visibility          = View.VISIBLE;
        finishButton.setText("Оценить");
        infoMessage         = getString(order.order_status == Order.ORDER_STATUS_FINISHED_WIRE
                              ? R.string.card_payment_message
                              : R.string.cash_payment_message);
        captionMessage      = getString(R.string.caption_finish);
        activeValue         = (int)order.order_fact_sum;
        isValue             = false;
        isTime              = false;
        taxiLat             = order.order_dst_lat;
        taxiLng             = order.order_dst_lng;
        finishLayout.setVisibility(View.VISIBLE);
        filler.setVisibility(View.VISIBLE);
        // A negative bonus shows as 0, and the fraction is cut off.
        int bonusValue = order.bonus > 0 ? (int)order.bonus : 0;
        bonusInfoTextView.setText(String.format("%d бонусов", bonusValue));
        // timeout stays 0, so the idle-timer block calls onTimerFinish, which keeps the polls
        // going until the finish button ends the screen.
        break;

      case Order.ORDER_STATUS_CANCELLED_BY_DRIVER:
      case Order.ORDER_STATUS_CANCELLED_BY_CLIENT:
        // The return skips the tooltip, panels and map for an order that is over.
        finishTrip();
        return;

      default:
        // Any unknown status is treated as a search that ran out: the local order is rewritten to
        // WAITING and onTimerFinish queues it again.
        order.order_status = Order.ORDER_STATUS_WAITING;
        onTimerFinish();
        return;
    }

    // The tooltip value is set while no countdown runs, or on every poll when refresh is set. It
    // shows a clock for booked times, seconds for countdowns and a plain number for the fare.
    if(!tooltipView.isTimerActive() || refresh) {
      if(isTime) {
        tooltipView.setSeconds(0);
        tooltipView.drawTime(activeValue);
      } else if(isValue) {
        tooltipView.setSeconds(activeValue);
      } else {
        tooltipView.setValue(activeValue);
      }
    }

    if(!tooltipView.isTimerActive()) {
      tooltipView.setVisibility(View.VISIBLE);
      infoBubble.setVisibility(queVisibility);
      driverBubble.setVisibility(bubbleVisibility);
      finishButton.setVisibility(visibility);
      cancelButton.setVisibility(cancelVisibility);
      setRadarVisibility(radarVisibility);
      toolbar.setTitle(captionMessage);
      tooltipView.setInfoText(infoMessage);

      // A deadline that has already passed, e.g. a lookup that began 130 s ago giving -10, goes
      // straight to onTimerFinish, and the marker and camera are left as they were.
      if(timeout <= 0) {
        onTimerFinish();
        return;
      } else {
        tooltipView.startTimer(timeout);
      }
    }

    // The taxi marker waits for the map, which may come after the first poll.
    if (isTaxi && null != googleMap) {
      LatLng latlng = new LatLng(order.taxi_lat, order.taxi_lng);
      if(null == taxiMarker) {
        // The icon depends on the status at creation time only; later updates just move the
        // marker.
        taxiMarker = googleMap.addMarker(new MarkerOptions()
          .icon(BitmapDescriptorFactory.fromResource(
          Order.ORDER_STATUS_PENDING == order.order_status ? R.drawable.marker_current : R.drawable.marker_car))
          .position(latlng));
      } else {
        taxiMarker.setPosition(latlng);
      }

      if (taxiTooltip) {
        // In ACCEPTED, EXPECTING_FREE and EXPECTING_PAY the marker's info window shows the car
        // model and number; in other states it is hidden.
        taxiMarker.setTitle(order.car_model);
        taxiMarker.setSnippet(order.car_number);
        taxiMarker.showInfoWindow();
      } else {
        taxiMarker.hideInfoWindow();
      }

      if(Order.ORDER_STATUS_ACCEPTED == order.order_status ||
         Order.ORDER_STATUS_PENDING == order.order_status) {

        Location location = new Location("");
        location.setLatitude(order.taxi_lat);
        location.setLongitude(order.taxi_lng);

        // re-estimate the route only after the car has moved far enough
        if(null == taxiLastLocation || location.distanceTo(taxiLastLocation) >= TIME_UPDATE_DISTANCE) {
          // Estimates on the first position, or after the car has moved 1000 m or more; a move of
          // 400 m keeps the previous route.
          taxiLastLocation = location;

          // The target is the pickup while ACCEPTED and the destination while PENDING.
          estimateTime(
            taxiMarker.getPosition(),
            new LatLng(
              (Order.ORDER_STATUS_ACCEPTED == order.order_status) ? order.order_src_lat : order.order_dst_lat,
              (Order.ORDER_STATUS_ACCEPTED == order.order_status) ? order.order_src_lng : order.order_dst_lng)
          );
        }

      }
    }

    // The camera moves only once the map is ready and the chosen point is non-zero; a latitude or
    // longitude of 0 is treated as missing.
    if(null != googleMap && 0 != taxiLat && 0 != taxiLng) {
      if(toBounding) {
        LatLng fly = new LatLng(taxiLat, taxiLng);        
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fly, DEFAULT_ZOOM_LEVEL));
      } else {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(order.order_src_lat, order.order_src_lng));
        builder.include(new LatLng(order.taxi_lat, order.taxi_lng));
        // The bounds span the pickup and the car with no extra padding, inside the map padding set
        // in onMapReady. moveCamera jumps without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
      }
    }
  }

  /**
   * Also clears taxiLastLocation, so the next ACCEPTED or PENDING update asks for a fresh route at
   * once.
   */
  private void removeRoute() {
    if (null != route) {
      route.remove();
      taxiLastLocation = null;
    }
  }

  /**
   * A hidden radar stops spinning; showing it restarts the shared animation from the beginning.
   */
  private void setRadarVisibility(int visibility) {
    if (View.GONE == visibility) {
      radarImageView.clearAnimation();
    } else {
      radarImageView.startAnimation(animation);
    }
    radarImageView.setVisibility(visibility);
  }
}
