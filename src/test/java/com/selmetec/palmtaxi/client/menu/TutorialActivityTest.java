/*
 * Robolectric tests for the six-page tutorial, covering the forward, backward and close buttons,
 * direct page changes, and the dot row that marks the current page. The page helper reads the
 * pager's current item and asserts that exactly that one of the six dots uses the selected
 * drawable. This means every page check also checks the dots. displayOnce is tested to start the
 * tutorial on its first call only.
 */
package com.selmetec.palmtaxi.client.menu;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private TutorialActivity activity;

    /**
     * Each click is followed by a 50 ms settle so that the page change is applied before the next
     * tap.
     */
    private void tap(int id, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
            Host.settle(50);
        }
    }

    /** The page shown, checked against the one selected dot. */
    private int page() {
        int page = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dotsLayout);
        assertEquals(6, dots.getChildCount());
        for (int i = 0; i < 6; i++)
            assertEquals(i == page ? R.drawable.page_dot_selected : R.drawable.page_dot_unselected,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        return page;
    }

    @Test
    public void buttonsAndSwipesPageThroughSixPicturesWithTheDotFollowing() throws Exception {
        activity = Host.launch(TutorialActivity.class, null);
        assertEquals(0, page());

        // Seven forward taps from page 0 end on page 5, so the extra taps past the last page leave
        // it there.
        tap(R.id.forwardButton, 7);
        assertEquals(5, page());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Only the pages the pager currently holds as children are checked for a picture.
        for (int i = 0; i < pager.getChildCount(); i++)
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.imageView)).getDrawable());

        // setCurrentItem moves straight to page 2, as a swipe would, and one back tap then gives
        // page 1.
        pager.setCurrentItem(2);
        tap(R.id.backwardButton, 1);
        assertEquals(1, page());
        // Two back taps from page 1 stay at page 0, since there is no page before it.
        tap(R.id.backwardButton, 2);
        assertEquals(0, page());
        tap(R.id.closeButton, 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void isShownOnlyTheFirstTime() throws Exception {
        // A bare Activity is enough to call displayOnce from.
        Activity map = Robolectric.buildActivity(Activity.class).setup().get();
        TutorialActivity.displayOnce(map);
        assertEquals(TutorialActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // The second call starts nothing, so what displayOnce records on its first call lasts
        // within this test.
        TutorialActivity.displayOnce(map);
        assertNull(Host.nextStarted());
    }
}
