/*
 * Tests CardListActivity, the list of the client's cards. Before each test a new client signs in,
 * two cards are added through the SDK with the first one active, and the list opens. row() renders
 * an adapter row as type and number, plus a tick when the checkmark has a drawable. delete()
 * checks a row and presses the settings action. The tests cover the initial tick, moving the
 * active card by a tap, deleting a card, a delete the server refuses, and the tick following its
 * card after a row above it is removed.
 */
package com.selmetec.palmtaxi.client.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quasavia.sdk.CardFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {

    /**
     * Static and incremented before each test, so every test signs in as a client the earlier
     * tests never used.
     */
    private static long client = 9007770100L;

    private ListView list;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** A new client with two cards added through the SDK, the first (active) one a MasterCard; the list open. */
    @Before
    public void twoCards() throws Exception {
        Host.signIn(String.valueOf(++client));
        for (String number : new String[]{"5555555555554444", "2200000000000004"}) {
            // Each card must be accepted by the server, or the setup fails.
            assertTrue(Host.palmTaxi().addCard(CardFactory.create(number, "1230", "123").cardCryptogram("pk"), "IVAN PETROV").isSuccess());
        }
        list = Host.launch(CardListActivity.class, null).cardsListView;
        Host.settleWhileBusy();
    }

    private String row(int position) {
        // The row is built afresh from the adapter, so what it shows is read without scrolling the
        // list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.cardTypeTextView)).getText() + " "
                + ((TextView) row.findViewById(R.id.cardNumberTextView)).getText()
                + (((ImageView) row.findViewById(R.id.checkmarkImageView)).getDrawable() != null ? " ✓" : "");
    }

    private void delete(int position) throws InterruptedException {
        list.setItemChecked(position, true);
        // The action is found from the list's root view, where the activity's menu item view is.
        list.getRootView().findViewById(R.id.action_settings).performClick();
        Host.settle(300);
    }

    @Test
    public void listsTheClientsCardsWithTheActiveOneTicked() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("MasterCard 555555******4444 ✓", row(0));
        assertEquals("Mir 220000******0004", row(1));
    }

    @Test
    public void tappingACardMovesTheTickAndMakesItActiveOnTheServer() throws Exception {
        // Taps the second card: position 1, id 1, no view.
        list.performItemClick(null, 1, 1);
        // The server's second card must become active before the rows are read.
        Host.settleUntil(() -> Host.palmTaxi().getCards().getData().get(1).card_active == 1);
        assertEquals("MasterCard 555555******4444", row(0));
        assertEquals("Mir 220000******0004 ✓", row(1));
    }

    @Test
    public void selectedCardIsDeletedOnTheServerButNotTheActiveOne() throws Exception {
        // The active card can't be marked for deletion: checking it doesn't take.
        list.setItemChecked(0, true);
        assertFalse(list.isItemChecked(0));
        delete(1);

        // The adapter drops the row at once, while the server's list is waited for separately.
        assertEquals(1, list.getAdapter().getCount());
        Host.settleUntil(() -> Host.palmTaxi().getCards().getData().size() == 1);
        assertEquals("555555******4444", Host.palmTaxi().getCards().getData().get(0).card_number);
    }

    @Test
    public void aDeleteTheServerRefusesIsShown() throws Exception {
        // The card is removed on the server first, so the screen's own delete of it is refused.
        assertTrue(Host.palmTaxi().deleteCard(Host.palmTaxi().getCards().getData().get(1).card_id).isSuccess()); // from another phone
        delete(1);
        Host.settleUntil(() -> Host.screen((CardListActivity) list.getContext()).contains("Карта не найдена"));
    }

    @Test
    public void tickStaysOnItsCardWhenACardAboveIsDeleted() throws Exception {
        // The second card becomes active, the first is deleted, and the active card moves up to
        // position 0; tapping it there must keep its tick.
        list.performItemClick(null, 1, 1);
        delete(0);
        list.performItemClick(null, 0, 0);
        assertEquals("Mir 220000******0004 ✓", row(0));
    }
}
