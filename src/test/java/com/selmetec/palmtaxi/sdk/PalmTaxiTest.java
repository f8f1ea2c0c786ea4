/*
 * Calls each public PalmTaxi method against the server from Host.server(). Most tests sign in a
 * fresh client so orders, favorites and cards from other tests stay out of its lists. Helpers
 * build the shared inputs: an order from fixed coordinates, an order driven to finish with sum
 * 1000, a favorite and a card. Assertions check both the reply and what later calls read back.
 */
package com.selmetec.palmtaxi.sdk;

import android.location.Location;

import com.selmetec.palmtaxi.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ru.quasavia.sdk.CardFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Each public SDK call of PalmTaxi through NetworkManager against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PalmTaxiTest {

    static final double LAT = 55.7558, LNG = 37.6173;
    /**
     * Same scheme as PalmTaxiRulesTest but with prefix "903555", so the two classes' phone numbers
     * do not overlap.
     */
    private static int phones;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Signs a new client in through the app's PalmTaxi. */
    private static PalmTaxi signIn() throws Exception {
        Host.signIn(String.format("903555%04d", ++phones));
        return Host.palmTaxi();
    }

    private static Order order(PalmTaxi taxi, String dst) {
        OrderRequest request = new OrderRequest();
        request.src_lat = LAT;
        request.src_lng = LNG;
        request.src_address = "Красная площадь";
        // 0.02° north is about 2.2 km, going by the 1113 m per 0.01° that UtilsTest checks.
        request.dst_lat = LAT + 0.02;
        request.dst_lng = LNG;
        request.dst_address = dst;
        request.summary = "5 км";
        PalmTaxiResponse<Order> response = taxi.makeOrder(request);
        // Asserted here so any test using the helper fails at the order step if placing fails.
        assertTrue(response.isSuccess());
        return response.getData();
    }

    private static long finishedOrder(PalmTaxi taxi) throws Exception {
        long id = order(taxi, "Арбат, 1").order_id;
        Host.server().advance(id, "accept");
        // The order is accepted, then finished with sum "1000"; the balance test expects 50
        // bonuses from it.
        Host.server().advance(id, "finish", "1000");
        return id;
    }

    private static Favorite favorite(PalmTaxi taxi) {
        Favorite favorite = new Favorite();
        favorite.lat = LAT;
        favorite.lng = LNG;
        favorite.description = "Дача";
        favorite.address = "Тверская, 7";
        return taxi.addFavorite(favorite).getData();
    }

    static PalmTaxiResponse<NewCardResponse> addCard(PalmTaxi taxi, String number) {
        // Expiry "1230" reads back as "12/30" on the listed card, and the holder name is passed on
        // its own.
        return taxi.addCard(CardFactory.create(number, "1230", "123").cardCryptogram("pk"), "IVAN PETROV");
    }

    @Test
    public void authByPhoneAndConfirmSignsTheClientIn() throws Exception {
        PalmTaxi taxi = Host.palmTaxi();
        ClientPhone phone = ClientPhone.validateAndCreate("+79035559999", "RU");
        assertTrue(taxi.authClientByPhone(phone).isSuccess());
        // Asking for a code does not sign in; only confirming with the code the server last sent
        // to that phone does.
        assertFalse(taxi.isAuthorised());

        assertTrue(taxi.confirmClientAuth(Host.app(), phone, Host.server().lastCode("+79035559999")).isSuccess());

        assertTrue(taxi.isAuthorised());
        // Stored without the plus: "+79035559999" reads back as "79035559999".
        assertEquals("79035559999", taxi.getClientPhone());
        assertTrue(taxi.getCars(LAT, LNG, 1000, Car.CAR_STATUS_BOTH).isSuccess());
    }

    @Test
    public void availability() throws Exception {
        assertTrue(signIn().checkAvailability(LAT, LNG).isSuccess());
    }

    @Test
    public void regionalSettings() throws Exception {
        Settings settings = signIn().getRegionalSettings(LAT, LNG).getData();
        assertTrue(settings.is_available);
        assertEquals("Москва", settings.location);
        assertEquals(149, settings.tariff.comfort.base);
        // econom.dist is the four numbers 30, 25, 20, 15.
        assertEquals(Arrays.asList(30, 25, 20, 15), settings.tariff.econom.dist);
    }

    @Test
    public void promoAddsItsBonus() throws Exception {
        PalmTaxi taxi = signIn();
        Location at = new Location("");
        at.setLatitude(LAT);
        at.setLongitude(LNG);

        assertTrue(taxi.firePromo(Host.app(), "welcome", at).isSuccess());

        assertTrue(taxi.isPromoUsed());
        // Promo "welcome" credits 100 bonuses and marks the promo used.
        assertEquals("100 бонусов", taxi.getBonusInfo());
    }

    @Test
    public void freeCarsNearby() throws Exception {
        // With a 100000 radius and FREE status, the list must be non-empty and every car FREE.
        List<Car> cars = signIn().getCars(LAT, LNG, 100000, Car.CAR_STATUS_FREE).getData();
        assertFalse(cars.isEmpty());
        for (Car car : cars) {
            assertEquals(Car.CAR_STATUS_FREE, car.taxi_status);
        }
    }

    @Test
    public void estimatePricesTheRoute() throws Exception {
        Order estimate = signIn().estimateOrder(LAT, LNG, LAT + 0.05, LNG, Order.COMFORT_CLASS_COMFORT, "10 км", null).getData();
        // 149 + 40 + 35 + 30 + 7 × 22 = 408. order_dist 10000 matches the "10 км" text passed in,
        // not the roughly 5.6 km straight line for 0.05° of latitude.
        assertEquals(149 + 40 + 35 + 30 + 7 * 22, estimate.order_sum, 0);
        assertEquals(10000, estimate.order_dist);
        assertEquals(Order.COMFORT_CLASS_COMFORT, estimate.order_comfort_class);
    }

    @Test
    public void makeOrder() throws Exception {
        Order order = order(signIn(), "Арбат, 1");
        assertTrue(order.order_id > 0);
        // A new order starts as ORDER_STATUS_WAITING.
        assertEquals(Order.ORDER_STATUS_WAITING, order.order_status);
        assertEquals("Арбат, 1", order.order_dst_address);
    }

    @Test
    public void getOrderShowsTheDriver() throws Exception {
        PalmTaxi taxi = signIn();
        long id = order(taxi, "Арбат, 1").order_id;
        Host.server().advance(id, "accept");

        Order order = taxi.getOrder(id).getData();

        assertEquals(Order.ORDER_STATUS_ACCEPTED, order.order_status);
        assertNotNull(order.driver_name);
        Host.server().advance(id, "cancel");
    }

    @Test
    public void cancelOrder() throws Exception {
        PalmTaxi taxi = signIn();
        long id = order(taxi, "Арбат, 1").order_id;
        assertTrue(taxi.cancelOrder(id).isSuccess());
        // A successful cancel shows on the server as cancelled by the client.
        assertEquals(Order.ORDER_STATUS_CANCELLED_BY_CLIENT, taxi.getOrder(id).getData().order_status);
    }

    @Test
    public void queueOrderWithAnotherClass() throws Exception {
        PalmTaxi taxi = signIn();
        // Queues an existing order with 30 and another class; the reply shows it FREE and in
        // business class.
        Order order = taxi.queueOrder(order(taxi, "Арбат, 1").order_id, 30, Order.COMFORT_CLASS_BUSINESS).getData();
        assertEquals(Order.ORDER_STATUS_FREE, order.order_status);
        assertEquals(Order.COMFORT_CLASS_BUSINESS, order.order_comfort_class);
    }

    @Test
    public void finishedOrderIsListedAndRated() throws Exception {
        PalmTaxi taxi = signIn();
        // An open order is placed first so the COMPLETE filter has something to leave out; only
        // the finished one may be listed.
        order(taxi, "Тверская, 7");
        long id = finishedOrder(taxi);

        List<Order> done = taxi.getOrders(Order.ORDER_STATUS_COMPLETE).getData();

        assertEquals(1, done.size());
        assertEquals(id, done.get(0).order_id);
        assertTrue(taxi.rateOrder(id, 5).isSuccess());
    }

    @Test
    public void updateBalanceTakesTheServerBonus() throws Exception {
        PalmTaxi taxi = signIn();
        finishedOrder(taxi);
        taxi.updateBalance(Host.app());
        // The sum of 1000 from finishedOrder gives 50 bonuses once updateBalance has read the
        // server.
        assertEquals("50 бонусов", taxi.getBonusInfo());
    }

    @Test
    public void pushToken() throws Exception {
        assertTrue(signIn().setPushToken("push-token").isSuccess());
    }

    @Test
    public void recentAddressesNewestFirst() throws Exception {
        PalmTaxi taxi = signIn();
        order(taxi, "Арбат, 1");
        order(taxi, "Тверская, 7");

        List<Order> recent = taxi.getRecent().getData();

        assertEquals(2, recent.size());
        // The later of the two orders comes first.
        assertEquals("Тверская, 7", recent.get(0).order_dst_address);
    }

    @Test
    public void addedFavoriteIsListed() throws Exception {
        PalmTaxi taxi = signIn();
        Favorite added = favorite(taxi);

        List<Favorite> list = taxi.getFavorites().getData();

        // A new client already has "Дом" and "Работа" at indexes 0 and 1, so the added favorite is
        // third and carries the id addFavorite returned.
        assertEquals(3, list.size());
        assertEquals("Дом", list.get(0).description);
        assertEquals("Работа", list.get(1).description);
        assertEquals(added.id, list.get(2).id);
        assertEquals("Дача", list.get(2).description);
    }

    @Test
    public void editFavorite() throws Exception {
        PalmTaxi taxi = signIn();
        Favorite favorite = favorite(taxi);
        favorite.description = "Спортзал";

        assertEquals("Спортзал", taxi.editFavorite(favorite).getData().description);
        // The edit shows both in the reply and in the list at index 2.
        assertEquals("Спортзал", taxi.getFavorites().getData().get(2).description);
    }

    @Test
    public void removeFavorite() throws Exception {
        PalmTaxi taxi = signIn();
        assertTrue(taxi.removeFavorite(favorite(taxi).id).isSuccess());
        // Removing the added favorite leaves the two a new client starts with.
        assertEquals(2, taxi.getFavorites().getData().size());
    }

    @Test
    public void addedCardIsListedActive() throws Exception {
        PalmTaxi taxi = signIn();
        assertTrue(addCard(taxi, "5555555555554444").getData().result);

        Card card = taxi.getCards().getData().get(0);

        // Only the first six and last four digits are kept.
        assertEquals("555555******4444", card.card_number);
        assertEquals("IVAN PETROV", card.card_holder);
        assertEquals("12/30", card.card_valid);
        // card_active is 1 for the only card.
        assertEquals(1, card.card_active);
    }

    @Test
    public void cardAsking3dsReturnsItsChallenge() throws Exception {
        PalmTaxi taxi = signIn();
        NewCardResponse response = addCard(taxi, "4111111111111111").getData();

        assertTrue(response.secure);
        // This number gets a 3-D Secure challenge (AcsUrl ending in "/acs", PaReq, MD) instead of
        // a result, and no card is listed.
        assertFalse(response.result);
        assertTrue(response.message.AcsUrl.endsWith("/acs"));
        assertNotNull(response.message.PaReq);
        assertNotNull(response.message.MD);
        assertTrue(taxi.getCards().getData().isEmpty());
    }

    @Test
    public void setActiveCardAndDeleteCard() throws Exception {
        PalmTaxi taxi = signIn();
        addCard(taxi, "5555555555554444");
        addCard(taxi, "2200000000000004");
        List<Card> cards = taxi.getCards().getData();

        assertTrue(taxi.setActiveCard(cards.get(1).card_id).isSuccess());
        // Activating the second card clears the first, so one card is active at a time. The
        // indexes rely on the list keeping its order between calls.
        assertEquals(0, taxi.getCards().getData().get(0).card_active);
        assertEquals(1, taxi.getCards().getData().get(1).card_active);
        assertTrue(taxi.deleteCard(cards.get(0).card_id).isSuccess());

        cards = taxi.getCards().getData();
        assertEquals(1, cards.size());
        // Deleting the first card leaves only the second, "220000******0004".
        assertEquals("220000******0004", cards.get(0).card_number);
    }
}
