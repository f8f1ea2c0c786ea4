/*
 * Supplies a pager with two pages of order options, each a fragment whose layout is looked up by
 * page number at run time. Both pages receive the same Order through their arguments. Each page
 * fills in only the time, payment, comment and route rows its layout contains, and a tap on a row
 * hands control to the hosting OrderDetailActivity. Because getItemPosition reports every page as
 * gone, a data set change rebuilds both pages.
 */
package com.selmetec.palmtaxi.client.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.selmetec.palmtaxi.sdk.Order;

class OptionsAdapter extends FragmentPagerAdapter
{
	public static class OptionsFragment extends Fragment
	{
		private static final String ARG_POSITION = "pos";

		/**
		 * The index and order go into the arguments bundle, which survives fragment recreation, so
		 * onCreateView reads them there and not from fields.
		 */
		public static OptionsFragment newInstanceWithPosition(int position, Order order)
		{
			OptionsFragment fragment = new OptionsFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_POSITION, position);
			// The same key is read back in onCreateView.
			args.putParcelable(Order.ORDER_PARCELABLE_KEY, order);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * The framework needs a public no-argument constructor to recreate the fragment.
		 */
		public OptionsFragment() { }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			int position = getArguments().getInt(ARG_POSITION);
			Order order = getArguments().getParcelable(Order.ORDER_PARCELABLE_KEY);
			// layout is chosen by page position: fragment_options_0, fragment_options_1
			String layoutName = "fragment_options_" + position;

			String packageName = getContext().getApplicationContext().getPackageName();

			// The layout is found by name, so each position below getCount needs a matching layout
			// resource.
			int resId = getResources().getIdentifier(layoutName, "layout", packageName);

			View rootView = inflater.inflate(resId, container, false);

			//init when time layout
			TextView whenTextView = (TextView) rootView.findViewById(R.id.whenTextView);
			LinearLayout whenLayout = (LinearLayout) rootView.findViewById(R.id.whenLayout);
			// A row is set up only when its layout has both the label and the container, which
			// lets the two pages show different rows.
			if(whenTextView != null && whenLayout != null) {
				// An order_time of 0 means an immediate order and shows a fixed label; any other
				// value is formatted by Utils.
				String whenText = (order.order_time == 0) ? "Сейчас" : Utils.getStringFromTimestamp(order.order_time);
				whenTextView.setText(whenText);
				// The host must be an OrderDetailActivity, otherwise this cast throws when the row
				// is tapped.
				whenLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OrderDetailActivity)getActivity()).setTime();
					}
				});
			}

			//init payway layout
			TextView paywayTextView = (TextView) rootView.findViewById(R.id.paywayTextView);
			LinearLayout paywayLayout = (LinearLayout) rootView.findViewById(R.id.paywayLayout);
			if(paywayTextView != null && paywayLayout != null) {
				String paywayText = order.getPaywayString();
				paywayTextView.setText(paywayText);
				paywayLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OrderDetailActivity)getActivity()).showPaywayDialog();
					}
				});
			}

			//init comment layout
			TextView commentTextView = (TextView) rootView.findViewById(R.id.commentTextView);
			LinearLayout commentLayout = (LinearLayout) rootView.findViewById(R.id.commentLayout);
			if(commentTextView != null && commentLayout != null) {
				String commentText = order.order_comment;
				// Comments over six characters are cut to six plus an ellipsis, e.g. "Call at
				// gate" becomes "Call a..."; null or empty shows a placeholder.
				if(commentText != null && commentText.length() > 0)
					commentText = commentText.length() > 6 ? commentText.substring(0, 6) + "..." : commentText;
				else
					commentText = "Пусто";
				commentTextView.setText(commentText);
				commentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OrderDetailActivity)getActivity()).setComment();
					}
				});
			}

			//init route layout
			TextView routeTextView = (TextView) rootView.findViewById(R.id.routeTextView);
			LinearLayout routeLayout = (LinearLayout) rootView.findViewById(R.id.routeLayout);
			if(routeTextView != null && routeLayout != null) {
				// The row only shows whether a route summary exists, not its content.
				String routeText = (order.summary == null || order.summary.length() <= 0) ? "Не выбран" : "Выбран";
				routeTextView.setText(routeText);
				routeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OrderDetailActivity)getActivity()).showRoutes();
					}
				});
			}

			return rootView;
		}
	}

	private Order order;

	OptionsAdapter(FragmentManager fm, Order order)
	{
		super(fm);
		this.order = order;
	}

	@Override
	public Fragment getItem(int position)
	{
		return OptionsFragment.newInstanceWithPosition(position, order);
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// both pages are rebuilt from the current order values.
		return POSITION_NONE;
	}

	public Order getOrder() {
		return order;
	}
}
