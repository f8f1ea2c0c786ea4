/*
 * Shows the taxi tariffs on three tabbed pages. Each time the screen resumes, the last known
 * location goes to getRegionalSettings in a background task, and on success the three tariffs in
 * the response are handed to the three pages, whose rows are rebuilt. The pager adapter keeps its
 * pages in a map, so the result reaches the same fragment instances the pager shows. A page's rows
 * live in its items list, which its list adapter reads once the view exists.
 */
package com.selmetec.palmtaxi.client.menu;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.selmetec.palmtaxi.sdk.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TariffActivity extends BaseActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariff);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog opens before the location check, so both exits must close it: the early
        // return below, and onPostExecute, which hides it on success, failure and a null result
        // alike.
        showProgressDialog();
        final Location location = locationManager.getLastLocation();
        // With no location fix there is no region to ask about; the pages keep their rows.
        if (location == null) {
            hideProgressDialog();
            return;
        }
        new AsyncTask<Double, Void, PalmTaxiResponse<Settings>>() {
            @Override
            protected PalmTaxiResponse<Settings> doInBackground(Double... doubles) {
                try {
                    // Arguments arrive in the order given to execute: latitude first, then
                    // longitude. Any exception becomes a null result.
                    return palmTaxi.getRegionalSettings(doubles[0], doubles[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<Settings> settingsPalmTaxiResponse) {
                super.onPostExecute(settingsPalmTaxiResponse);

                // Index 0 gets econom, 1 comfort and 2 business, matching the page titles. getItem
                // creates and stores a page the pager has not built yet, so that page shows these
                // rows once its view is made.
                if (settingsPalmTaxiResponse != null && settingsPalmTaxiResponse.isSuccess()) {
                    Settings settings = settingsPalmTaxiResponse.getData();
                    ((PlaceholderFragment) mSectionsPagerAdapter.getItem(0)).dataFromTariff(settings.tariff.econom);
                    ((PlaceholderFragment) mSectionsPagerAdapter.getItem(1)).dataFromTariff(settings.tariff.comfort);
                    ((PlaceholderFragment) mSectionsPagerAdapter.getItem(2)).dataFromTariff(settings.tariff.business);
                }

                hideProgressDialog();
            }
        }.execute(location.getLatitude(), location.getLongitude());
    }

    /**
     * A fragment showing the items of one tariff in a list.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        private static final String MENU_ITEM_IMAGE = "image";
        private static final String MENU_ITEM_TEXT = "text";
        private static final String MENU_ITEM_DETAIL = "detail";

        /**
         * The rows outlive the view. dataFromTariff can fill them before onCreateView, and the
         * SimpleAdapter made there reads this same list.
         */
        private ArrayList<Map<String, Object>> items = new ArrayList<>();
        private SimpleAdapter adapter;

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tariff, container, false);

            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            String[] from = {MENU_ITEM_IMAGE, MENU_ITEM_TEXT, MENU_ITEM_DETAIL};
            // Keys in the order of from are bound to the image, title and detail views of
            // item_tariff; an Integer under "image" is taken as a drawable resource id.
            adapter = new SimpleAdapter(getActivity(), items, R.layout.item_tariff,
                    from, new int[]{R.id.itemImageView, R.id.itemTextView, R.id.detailTextView});
            listView.setAdapter(adapter);

            return rootView;
        }

        public void dataFromTariff(Settings.Tariff tariff) {
            // Заменяем строки, оставшиеся от прошлой загрузки
            items.clear();

            Map<String, Object> map = new HashMap<>();
            map.put(MENU_ITEM_IMAGE, R.drawable.tariff_region);
            map.put(MENU_ITEM_TEXT, "Регион применения");
            map.put(MENU_ITEM_DETAIL, "Белгородский район");
            items.add(map);

            map = new HashMap<>();
            map.put(MENU_ITEM_IMAGE, R.drawable.tariff_base);
            map.put(MENU_ITEM_TEXT, "Плата за посадку");
            map.put(MENU_ITEM_DETAIL, String.format("%d руб.", tariff.base));
            items.add(map);

            map = new HashMap<>();
            map.put(MENU_ITEM_IMAGE, R.drawable.tariff_first_km);
            String detail = "";
            // One line per entry of tariff.dist, numbered from 1. For example, [100, 20] gives "1
            // км - 100 руб." and "2 км - 20 руб." on two lines, with no trailing newline because
            // the separator is added only before later lines.
            for (int i = 0; i < tariff.dist.size(); i++) {
                if (detail.length() > 0)
                    detail += "\n";
                detail += String.format("%d км - %d руб.", i + 1, tariff.dist.get(i));
            }
            map.put(MENU_ITEM_TEXT, String.format("Первые километры"));
            map.put(MENU_ITEM_DETAIL, detail);
            items.add(map);

            map = new HashMap<>();
            map.put(MENU_ITEM_IMAGE, R.drawable.tariff_next_km);
            map.put(MENU_ITEM_TEXT, "Последующие километры");
            map.put(MENU_ITEM_DETAIL, String.format("%d руб.", tariff.getNextKmPrice()));
            items.add(map);

            map = new HashMap<>();
            map.put(MENU_ITEM_IMAGE, R.drawable.tariff_wait);
            map.put(MENU_ITEM_TEXT, "Простой/ожидание");
            map.put(MENU_ITEM_DETAIL, String.format("%d руб/минута.", tariff.getMinutePrice(0)));
            items.add(map);

            // adapter is null until onCreateView runs; the rows already in items are then shown
            // when the adapter is created.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private Map<Integer, PlaceholderFragment> pages = new HashMap<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null when the position is neither in the map nor found by tag, and getItem then
         * creates the page. The tag lookup lets data reach restored fragments, which the pager
         * reuses without calling getItem.
         */
        public PlaceholderFragment getPage(int position) {
            // A recreated screen gets its pages back from the fragment manager, under FragmentPagerAdapter's tags
            if (pages.get(position) == null)
                pages.put(position, (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position));
            return pages.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            PlaceholderFragment placeholderFragment = getPage(position);
            // This is the only place pages are created, and each new one is stored, so later calls
            // from the pager or from onPostExecute get the same instance.
            if (placeholderFragment == null) {
                placeholderFragment = PlaceholderFragment.newInstance(position);
                pages.put(position, placeholderFragment);
            }
            return placeholderFragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 have no title and return null.
            switch (position) {
                case 0:
                    return "Эконом";
                case 1:
                    return "Комфорт";
                case 2:
                    return "Бизнес";
            }
            return null;
        }
    }
}
