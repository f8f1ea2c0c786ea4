/*
 * Looks up every view the map lookup screen needs in the given source by resource id and stores
 * each one in the activity's matching field. It also wires the done and back buttons to the
 * activity's onDone and back methods. bind must run before any of those fields are used, and
 * unbind later clears the same fields so the activity stops holding its views.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;
import com.androidmapsextensions.MapView;

public class MapLookupActivity$$ViewBinder<T extends MapLookupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.addressTextView, "field 'addressTextView'");
    target.addressTextView = finder.castView(view, R.id.addressTextView, "field 'addressTextView'");
    view = finder.findRequiredView(source, R.id.areaTextView, "field 'areaTextView'");
    target.areaTextView = finder.castView(view, R.id.areaTextView, "field 'areaTextView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The description names both the field and the click method, so an error about this required
    // view reports both uses.
    view = finder.findRequiredView(source, R.id.doneButton, "field 'doneButton' and method 'onDone'");
    target.doneButton = finder.castView(view, R.id.doneButton, "field 'doneButton'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap runs onDone only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDone();
      }
    });
    // The back button gets a click handler but no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mapView = null;
    target.addressTextView = null;
    target.areaTextView = null;
    target.progressBar = null;
    target.doneButton = null;
  }
}
