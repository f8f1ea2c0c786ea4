/*
 * A tabbed picker lists places: the user's saved favorites, recent order destinations, and nearby
 * places of several kinds found by a search around the last known device location. Each of the
 * eight tabs is a PlaceholderFragment made by SectionsPagerAdapter, which keeps each fragment by
 * position so onResume can reload the favorites tab. Each fragment fills its list in the
 * background once and shows it through FavoriteListAdapter. Tapping a place either hands its
 * coordinates, name and address back to the caller, when started through startForResult, or opens
 * an order screen with that place as destination. On the favorites tab, rows can be multi-selected
 * and removed, and the floating button opens RecentActivity so that a picked entry goes on to
 * EditFavoriteActivity.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmetec.palmtaxi.client.PalmTaxiApplication;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.order.OrderDetailActivity;
import com.selmetec.palmtaxi.client.utils.NearbyPlaces;
import com.selmetec.palmtaxi.client.utils.Place;
import com.selmetec.palmtaxi.client.utils.PlacesList;
import com.selmetec.palmtaxi.sdk.Favorite;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.PalmTaxi;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends BaseActivity {
    /**
     * Extra flag set only by startForResult; when present, a tapped place is returned to the
     * caller instead of starting an order.
     */
    private static final String REQUEST_KEY_MODAL = "REQUEST_KEY_MODAL";

    /**
     * Keys of the result intent written by finishWithResult and read back by the static getters
     * below; the coordinates are stored as doubles.
     */
    private static final String RESULT_KEY_LATITUDE = "RESULT_KEY_LATITUDE";
    private static final String RESULT_KEY_LONGITUDE = "RESULT_KEY_LONGITUDE";
    private static final String RESULT_KEY_ADDRESS = "RESULT_KEY_ADDRESS";
    private static final String RESULT_KEY_NAME = "RESULT_KEY_NAME";

    /**
     * Tab positions in pager order; the pager asks for positions 0 to SHEET_TOTAL minus one, and
     * each fragment picks its data source from this number.
     */
    private static final int SHEET_MY = 0;
    private static final int SHEET_RECENT = 1;

    private static final int SHEET_NEARBY = 2;
    private static final int SHEET_RESTAURANTS = 3;
    private static final int SHEET_HOTELS = 4;
    private static final int SHEET_RAILWAY = 5;
    private static final int SHEET_METRO = 6;
    private static final int SHEET_AIRPORTS = 7;

    /**
     * Must stay one past the last tab position, since getCount returns it as the number of tabs.
     */
    private static final int SHEET_TOTAL = 8;

    /**
     * Starts the picker in modal mode; the caller reads the chosen place in its own
     * onActivityResult through the getters below.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        intent.putExtra(REQUEST_KEY_MODAL, true);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null only when the intent has no extras at all; if there are extras but no
     * coordinate keys, Bundle.getDouble gives 0.0 for each, so the result is the point 0,0.
     */
    public static LatLng getLocationFromIntent(Intent intent) {
        LatLng loc = null;
        Bundle extras = intent.getExtras();

        if (extras != null) {
            loc = new LatLng(
                    extras.getDouble(RESULT_KEY_LATITUDE),
                    extras.getDouble(RESULT_KEY_LONGITUDE));
        }

        return loc;
    }

    /**
     * This getter and getNameFromIntent return null when the key is absent, for example for an
     * intent not built by finishWithResult.
     */
    public static String getAddressFromIntent(Intent intent) {
        String address = null;
        if (intent.hasExtra(RESULT_KEY_ADDRESS)) {
            address = intent.getStringExtra(RESULT_KEY_ADDRESS);
        }
        return address;
    }

    public static String getNameFromIntent(Intent intent) {
        String name = null;
        if (intent.hasExtra(RESULT_KEY_NAME)) {
            name = intent.getStringExtra(RESULT_KEY_NAME);
        }
        return name;
    }

    /**
     * Package-visible so the fragments can anchor snackbars to it and hide it while the selection
     * action mode is shown.
     */
    Toolbar toolbar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Read once in onCreate from the launching intent; decides what a tap on a place does.
     */
    private boolean isModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onActivityResult does not check the request code, so any RESULT_OK coming back
                // here leads to the favorite editor.
                startActivityForResult(new Intent(FavoriteActivity.this, RecentActivity.class), 0);
            }
        });

        isModal = getIntent().getBooleanExtra(REQUEST_KEY_MODAL, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null until the pager has requested position 0 through instantiateItem, for example on the
        // first resume.
        PlaceholderFragment my = mSectionsPagerAdapter.getPage(SHEET_MY);

        if (my != null) {
            // refresh empties the list and fetches it again, so favorites changed on another
            // screen show up when this one resumes.
            my.refresh();
        }

        // A tap in a non-modal tab shows a progress dialog and then opens the order screen; this
        // hides that dialog when the user comes back.
        hideProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Only a successful pick goes on: the entry returned by RecentActivity opens in the
            // favorite editor.
            EditFavoriteActivity.start(this, RecentActivity.getFavoriteFromIntent(data));
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keeps each fragment the pager has shown by position so the activity can reach the
         * favorites tab for refresh.
         */
        private Map<Integer, PlaceholderFragment> pages = new HashMap<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Null for a position the pager has not yet instantiated.
         */
        public PlaceholderFragment getPage(int position) {
            return pages.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its fragment manager has no fragment
            // for the position, so the map lookup just reuses one this adapter already made.
            PlaceholderFragment page = getPage(position);

            if (page == null) {
                page = PlaceholderFragment.newInstance(position);
                pages.put(position, page);
            }

            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets its pages back from the fragment manager, without getItem
            PlaceholderFragment page = (PlaceholderFragment) super.instantiateItem(container, position);
            // Replaces the map entry with the fragment that is actually attached, so getPage
            // returns the live one.
            pages.put(position, page);
            return page;
        }

        @Override
        public int getCount() {
            return SHEET_TOTAL;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are fixed strings; a position outside 0 to 7 gets a null title.
            switch (position) {
                case SHEET_MY:
                    return "Мои";
                case SHEET_RECENT:
                    return "Недавние";
                case SHEET_NEARBY:
                    return "Поблизости";
                case SHEET_RESTAURANTS:
                    return "Рестораны";
                case SHEET_HOTELS:
                    return "Отели";
                case SHEET_RAILWAY:
                    return "Вокзалы";
                case SHEET_METRO:
                    return "Метро";
                case SHEET_AIRPORTS:
                    return "Аэропорты";
            }
            return null;
        }
    }

    /**
     * One list tab. Its section number, kept in the fragment arguments, chooses the data source,
     * the icons, and whether rows can be edited and removed.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The number goes into arguments rather than a constructor because the framework
         * re-creates fragments through the no-argument constructor.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        private FavoriteListAdapter adapter;
        /**
         * The adapter is built over this same list, so adding here and then calling
         * notifyDataSetChanged updates the rows. The list lives as long as the fragment, so a
         * re-created view shows the rows already loaded without fetching again.
         */
        private ArrayList<FavoriteModel> data = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
            final ListView listView = (ListView) rootView.findViewById(R.id.listView);

            final int section = getArguments().getInt(ARG_SECTION_NUMBER);
            // Only the favorites tab shows per-row edit buttons.
            adapter = new FavoriteListAdapter(getActivity(), data, section == SHEET_MY);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes data directly, since the list has no header rows.
                    FavoriteModel item = data.get(position);
                    Location location = item.location;
                    String name = item.title;
                    String address = item.detail;

                    FavoriteActivity fa = (FavoriteActivity)getActivity();

                    // An entry without a location cannot be returned or ordered; the user is only
                    // asked to edit the record.
                    if (location != null) {
                        fa.showProgressDialog();

                        if (fa.isModal) {
                            // Returns the place to the caller and closes this screen.
                            fa.finishWithResult(location, name, address);
                        } else {
                            // Source is the last known device location with the app's current
                            // address; with no location fix it is left for the user to pick.
                            // Destination is the tapped place.
                            Order order = new Order();

                            Location src = fa.locationManager.getLastLocation();

                            if (src != null) {
                                // Coordinates are narrowed to float to fit the Order fields.
                                order.order_src_lat = (float) src.getLatitude();
                                order.order_src_lng = (float) src.getLongitude();
                            }
                            order.order_src_address = ((PalmTaxiApplication) fa.getApplication()).getCurrentAddress();

                            order.order_dst_lat = (float) location.getLatitude();
                            order.order_dst_lng = (float) location.getLongitude();
                            order.order_dst_address = address;

                            Intent intent = new Intent(fa, OrderDetailActivity.class);
                            intent.putExtra("ORDER_PARCELABLE_KEY", order);
                            startActivity(intent);
                        }
                    } else {
                        fa.showSnackbar(fa.toolbar, "Отредактируйте запись");
                    }
                }
            });

            if (section == SHEET_MY) {
                // Only the favorites tab allows multi-selection; in this mode a long press starts
                // the contextual action mode.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // The first two entries cannot be selected for removal
                        if(position <= 1 && checked) {
                            listView.setItemChecked(position, false);
                        } else {
                            // The title shows the count, and the adapter keeps the same state so
                            // that it can paint selected rows gray.
                            final int checkedCount = listView.getCheckedItemCount();
                            mode.setTitle("Выбрано: " + checkedCount);
                            adapter.selectItem(position, checked);
                        }
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        ((FavoriteActivity) getActivity()).toolbar.setVisibility(View.GONE);
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.menu_favorite, menu);
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            // This menu item removes the selected favorites.
                            case R.id.action_settings:
                                final SparseBooleanArray selected = adapter.getSelectedPositions();

                                // Goes from the highest key to the lowest: SparseBooleanArray keys
                                // are sorted in ascending order, so removing higher positions
                                // first leaves lower ones pointing at the same rows. For example,
                                // with 2 and 4 selected, removing row 4 first keeps row 2 at index
                                // 2; in ascending order, removing row 2 first would move the old
                                // row 4 to index 3.
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    // Rows that were unchecked stay in the array with the value
                                    // false, since selectItem stores both states.
                                    if (selected.valueAt(i)) {
                                        FavoriteModel selecteditem = adapter.getItem(selected.keyAt(i));
                                        adapter.remove(selecteditem);
                                        // The row leaves the list before the server call. A
                                        // failed call only shows why.
                                        removeFavorite(selecteditem.id);
                                    }
                                }

                                // Finishing the mode calls onDestroyActionMode, which clears the
                                // selection.
                                mode.finish();
                                return true;

                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        ((FavoriteActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                        // Clears the selection so no gray backgrounds remain after the mode ends.
                        adapter.removeSelection();
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false means the menu is not changed after it has been created.
                        return false;
                    }
                });
            }

            // Each loader returns at once if data already has rows, so a view created again does
            // not fetch again. The nearby tab passes no place type; the others pass a place type
            // string to the search.
            switch (section) {
                case SHEET_MY:
                    getFavorites();
                    break;
                case SHEET_RECENT:
                    getRecent();
                    break;
                case SHEET_NEARBY:
                    getPlaces(null, R.drawable.fav_nearby);
                    break;
                case SHEET_RESTAURANTS:
                    getPlaces("restaurant", R.drawable.fav_restraunt);
                    break;
                case SHEET_HOTELS:
                    getPlaces("lodging", R.drawable.fav_hotel);
                    break;
                case SHEET_RAILWAY:
                    getPlaces("train_station", R.drawable.fav_train);
                    break;
                case SHEET_METRO:
                    getPlaces("subway_station", R.drawable.fav_metro);
                    break;
                case SHEET_AIRPORTS:
                    getPlaces("airport", R.drawable.fav_air);
                    break;
            }

            return rootView;
        }

        /**
         * The list must be cleared first, because getFavorites does nothing while data has rows.
         * adapter is set in onCreateView, so this needs the view to have been created.
         */
        public void refresh() {
            data.clear();
            adapter.notifyDataSetChanged();
            getFavorites();
        }

        private void removeFavorite(int id) {
            // Service and activity are taken on the main thread before the task starts;
            // onPostExecute uses the activity captured here.
            final PalmTaxi svc = ((BaseActivity)getActivity()).getService();
            final FavoriteActivity activity = (FavoriteActivity) getActivity();

            // Runs off the main thread. Failures are shown in a snackbar.
            new AsyncTask<Integer, Void, PalmTaxiResponse<List<Void>>>() {
                @Override
                protected PalmTaxiResponse<List<Void>> doInBackground(Integer... args) {
                    PalmTaxiResponse<List<Void>> response = null;

                    try {
                        response = svc.removeFavorite(args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return response;
                }

                @Override
                protected void onPostExecute(PalmTaxiResponse<List<Void>> response) {
                    // A null response means the call threw, and the generic runtime error text is
                    // shown.
                    if (response == null || !response.isSuccess())
                        activity.showSnackbar(activity.toolbar, response != null ? response.getDetail(activity.getResources()) : activity.getString(R.string.palmtaxi_error_runtime));
                }
            }.execute(id);
        }

        /**
         * Fetches the user's favorites and appends one row for each, in the order they are
         * returned.
         */
        private void getFavorites() {
            if (data.size() == 0) {
                final PalmTaxi svc = ((BaseActivity)getActivity()).getService();
                final FavoriteActivity activity = (FavoriteActivity) getActivity();

                new AsyncTask<Void, Void, PalmTaxiResponse<List<Favorite>>>() {
                    @Override
                    protected PalmTaxiResponse<List<Favorite>> doInBackground(Void... args) {
                        PalmTaxiResponse<List<Favorite>> favorites = null;

                        try {
                            favorites = svc.getFavorites();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return favorites;
                    }

                    @Override
                    protected void onPostExecute(PalmTaxiResponse<List<Favorite>> response) {
                        super.onPostExecute(response);

                        // Null means the request threw. A failure leaves the list empty and shows
                        // why.
                        if (response == null || !response.isSuccess())
                            activity.showSnackbar(activity.toolbar, response != null ? response.getDetail(activity.getResources()) : activity.getString(R.string.palmtaxi_error_runtime));
                        if (response != null) {
                            if (response.isSuccess()) {
                                List<Favorite> list = response.getData();

                                int drawable;
                                for (Favorite f : list) {
                                    // Two fixed descriptions get the office and home icons; every
                                    // other description keeps the custom icon.
                                    drawable = R.drawable.fav_custom;

                                    if (f.description.equals("Работа")) {
                                        drawable = R.drawable.fav_office;
                                    } else if (f.description.equals("Дом")) {
                                        drawable = R.drawable.fav_home;
                                    }

                                    FavoriteModel item = new FavoriteModel();
                                    item.id = f.id;
                                    item.resource = drawable;
                                    item.title = f.description;
                                    // A null or empty address shows placeholder text, and that
                                    // text is also what a tap passes on as the address.
                                    item.detail = (f.address != null && f.address.length() > 0) ? f.address : "Не добавлено";
                                    item.location = f.getLocation();
                                    data.add(item);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }.execute();
            }
        }

        /**
         * Recent orders become rows with a fixed title and the destination address. A failed
         * request leaves the tab empty without any message.
         */
        private void getRecent() {
            if (data.size() == 0) {
                final PalmTaxi svc = ((BaseActivity)getActivity()).getService();

                new AsyncTask<Void, Void, PalmTaxiResponse<List<Order>>>() {
                    @Override
                    protected PalmTaxiResponse<List<Order>> doInBackground(Void... args) {
                        PalmTaxiResponse<List<Order>> recent = null;

                        try {
                            recent = svc.getRecent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return recent;
                    }

                    @Override
                    protected void onPostExecute(PalmTaxiResponse<List<Order>> response) {
                        super.onPostExecute(response);

                        if (response != null) {
                            if (response.isSuccess()) {
                                List<Order> list = response.getData();

                                for (Order r : list) {
                                    FavoriteModel item = new FavoriteModel();
                                    item.resource = R.drawable.fav_recent;
                                    item.title = "Адрес";
                                    item.detail = r.order_dst_address;
                                    item.location = r.getDstLocation();
                                    data.add(item);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }.execute();
            }
        }

        /**
         * Searches within a radius value of 10000 around the last known location and lists the
         * results with the icon given by the caller.
         */
        private void getPlaces(final String type, final int drawable) {
            if (data.size() <= 0) {
                // The location is read once, on the main thread. If it is null, reading it in the
                // background throws; the exception is caught, the list stays null, and the tab
                // stays empty.
                final Location location = ((BaseActivity)getActivity()).locationManager.getLastLocation();

                new AsyncTask<String, String, PlacesList>() {
                    @Override
                    protected PlacesList doInBackground(String... args) {
                        PlacesList list = null;
                        NearbyPlaces places = new NearbyPlaces();

                        try {
                            String type = args[0];
                            double radius = 10000;
                            double lat = location.getLatitude();
                            double lng = location.getLongitude();
                            list = places.search(lat, lng, radius, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return list;
                    }

                    @Override
                    protected void onPostExecute(PlacesList list) {
                        super.onPostExecute(list);

                        if (list != null) {
                            // Only the status "OK" fills the list; any other status leaves it
                            // empty.
                            if (list.status.equals("OK")) {
                                for (Place p : list.results) {
                                    // Results that are administrative areas are left out.
                                    if (!p.isAdminArea()) {
                                        FavoriteModel item = new FavoriteModel();
                                        item.resource = drawable;
                                        item.title = p.name;
                                        item.detail = p.vicinity;
                                        // A bare Location holds the place's coordinates, so taps
                                        // handle places the same way as favorites.
                                        item.location = new Location("");
                                        item.location.setLatitude(p.geometry.location.lat);
                                        item.location.setLongitude(p.geometry.location.lng);
                                        data.add(item);
                                    }
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }.execute(type);
            }
        }
    }

    /**
     * Reached only in modal mode. The coordinates go into a Bundle merged in with putExtras, and
     * the name and address go in as separate extras; the static getters read these keys.
     */
    private void finishWithResult(Location location, CharSequence name, CharSequence address) {

        Bundle conData = new Bundle();
        conData.putDouble(RESULT_KEY_LATITUDE, location.getLatitude());
        conData.putDouble(RESULT_KEY_LONGITUDE, location.getLongitude());
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_NAME, name);
        intent.putExtra(RESULT_KEY_ADDRESS, address);
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();

    }
}
