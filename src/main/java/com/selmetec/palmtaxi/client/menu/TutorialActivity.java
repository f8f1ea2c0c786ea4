/*
 * Shows a six-page swipeable tutorial with a row of dot indicators and close, forward and backward
 * buttons. displayOnce starts it only the first time, using a flag in the preferences file named
 * after the package. onCreate binds the views, gives the pager an adapter whose fragments each
 * load a drawable chosen by page index, builds the dots and highlights page 0. The button handlers
 * and the page-change listener share the current field, so button steps and swipes agree on the
 * page shown.
 */
package com.selmetec.palmtaxi.client.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends BaseActivity {

    /**
     * Preference key for the flag that displayOnce reads and sets.
     */
    private static final String TUTORIAL_SHOWED = "TUTORIAL_SHOWED";

    /**
     * Page count shared by the adapter, the dot loop, selectDot and the button clamps.
     */
    private static final int NUM_PAGES = 6;
    /**
     * Index of the shown page. The button clamps keep it in 0..NUM_PAGES-1, and onPageSelected
     * overwrites it after every page change.
     */
    private int current;

    @Bind(R.id.pager)
    ViewPager viewPager;
    @Bind(R.id.dotsLayout)
    LinearLayout dotsLayout;

    private List<ImageView> dots;

    public static void displayOnce(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                MODE_PRIVATE);
        boolean showed = prefs.getBoolean(TUTORIAL_SHOWED, false);
        if (!showed) {
            // The flag is written before the activity starts, so leaving the tutorial at once
            // still counts as shown. apply saves in the background.
            prefs.edit().putBoolean(TUTORIAL_SHOWED, true).apply();
            context.startActivity(new Intent(context, TutorialActivity.class));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);
        SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The dots must exist before selectDot runs, because selectDot indexes the dots list.
        addDots();

        current = 0;
        selectDot(current);
    }

    @OnClick(R.id.closeButton)
    public void close() {
        finish();
    }

    @OnClick(R.id.forwardButton)
    public void forward() {
        // Example: on the last page current is 5, so forward makes it 6. That is not below 6, so
        // it is reset to 5 and the pager stays put.
        current++;
        if (current < NUM_PAGES) {
            viewPager.setCurrentItem(current);
        } else {
            current = NUM_PAGES - 1;
        }
    }

    @OnClick(R.id.backwardButton)
    public void backward() {
        // Example: on page 0 backward gives -1, which is clamped back to 0 without moving the
        // pager.
        current--;
        if (current >= 0) {
            viewPager.setCurrentItem(current);
        } else {
            current = 0;
        }
    }

    public void addDots() {
        dots = new ArrayList<>();

        // dots declaration
        for (int i = 0; i < NUM_PAGES; i++) {
            // One unselected dot is made per page, so dots.get(i) stands for page i.
            final ImageView dot = new ImageView(this);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.page_dot_unselected));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // These margins are raw pixels, not dp.
            params.setMargins(4, 4, 4, 4);
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }

        // This is the pager's only change listener; only onPageSelected does any work.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(
                    int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // keep the button navigation in step with swipes
                current = position;
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Repaints every dot on each call: idx gets the selected drawable and the rest get the
     * unselected one. An idx outside 0..NUM_PAGES-1 leaves every dot unselected.
     */
    public void selectDot(int idx) {
        Resources res = getResources();
        for (int i = 0; i < NUM_PAGES; i++) {
            int drawId = (i == idx) ? R.drawable.page_dot_selected : R.drawable.page_dot_unselected;
            Drawable drawable = res.getDrawable(drawId);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment yet for
     * that position.
     */
    public class SamplePagerAdapter extends FragmentPagerAdapter {

        SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return TutorialFragment.newInstanceWithPosition(i);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }

    /**
     * Static, so the system can recreate it from its arguments without an outer activity instance.
     */
    public static class TutorialFragment extends Fragment {

        private static final String ARG_POSITION = "pos";

        /**
         * The position goes into the arguments bundle, which survives fragment recreation, rather
         * than into a field.
         */
        public static TutorialFragment newInstanceWithPosition(int pos) {
            TutorialFragment fragment = new TutorialFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, pos);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

            // Получаем позицию
            int pos = getArguments().getInt(ARG_POSITION);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

            // The resource name comes from the page index, so page 3 looks up drawable "_3".
            // getIdentifier returns 0 when no drawable has that name.
            String drawName = "_" + pos;
            String packageName = getContext().getApplicationContext().getPackageName();
            int resID = getResources().getIdentifier(drawName, "drawable", packageName);
            imageView.setImageResource(resID);

            return rootView;
        }
    }

}
