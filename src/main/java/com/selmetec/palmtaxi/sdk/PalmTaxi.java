/*
 * Serves as the SDK's entry point: it holds the signed-in client's token in memory and in
 * SharedPreferences, and passes every server call to a NetworkManager. The constructor loads a
 * per-install id and any saved token, and authorises the NetworkManager when a token is found.
 * confirmClientAuth stores a new token and authorises, logout clears both, and addBonuses,
 * firePromo and updateBalance change the bonus data and save it again. Methods marked WorkerThread
 * make network calls and must run off the main thread. Those that read
 * currentClientToken.client_id need a signed-in client, or they throw NullPointerException.
 */
package com.selmetec.palmtaxi.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class PalmTaxi {

    public static final String SDK_VERSION = "0.2";
    /**
     * Null means signed out. The constructor sets it from storage, confirmClientAuth replaces it
     * and logout clears it.
     */
    private ClientToken currentClientToken;
    private NetworkManager networkManager;

    /**
     * Root of the taxi API: the "palmtaxi.server" system property, read on every call.
     */
    public static String serverUrl() {
        return System.getProperty("palmtaxi.server", "https://service.example");
    }

    /**
     * The listener is handed to NetworkManager through setAuthErrorListener.
     */
    public interface AuthErrorListener {
        void onAuthError();
    }

    /**
     * Throws IllegalStateException before touching storage if the app lacks INTERNET permission.
     * The NetworkManager must exist before the saved token can be applied to it.
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public PalmTaxi(int appVersionCode, @NonNull Application application) {

        if(application.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("No access to the internet. Add <uses-permission android:name=\"android.permission.INTERNET\" /> to manifest file");
        }

        SharedPreferences preferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);

        networkManager = new NetworkManager(appVersionCode, getSetupId(preferences));
        currentClientToken = loadClientToken(preferences);

        if(currentClientToken != null) {
            networkManager.autorise(currentClientToken.token);
        }
    }

    /**
     * Returns the per-install UUID kept under "uuid", and creates and saves one the first time. An
     * empty stored value counts as missing, so a new id is also generated after storage is wiped.
     */
    private String getSetupId(SharedPreferences preferences) {

        String setupId = preferences.getString("uuid", "");

        if(setupId.length() == 0) {
            setupId = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", setupId).apply();
        }

        return setupId;
    }

    /**
     * Reverses saveClientToken: the Base64 text under "settings" decodes to a JSON object with
     * one-letter keys. Returns null when no token is saved, and also for any unreadable token,
     * after wiping it.
     */
    private ClientToken loadClientToken(SharedPreferences preferences) {
        String token = preferences.getString("settings", "");

        if(token.length() == 0) {
            return null;
        }

        ClientToken clientToken = null;
        try {
            JSONObject jsonSettings = new JSONObject(new String(Base64.decode(token.getBytes(), Base64.DEFAULT)));

            // Keys a to d and f are required: getString and getInt throw when a key is absent, and
            // the whole token is discarded. "e" is absent when the client has no promo code (put
            // drops a null value) and loads as null; "g" is optional and defaults to false.
            String authToken = jsonSettings.getString("a");
            String clientId = jsonSettings.getString("b");
            String clientPhone = jsonSettings.getString("c");
            String cardJson = jsonSettings.getString("d");
            String promo = jsonSettings.optString("e", null);
            int    bonus = jsonSettings.getInt("f");

            boolean promoUsed = false;
            try {
                promoUsed = jsonSettings.getBoolean("g");
            } catch (Exception ex) {
            }


            // The card is rebuilt from its own Gson JSON string stored under "d", and
            // isPaymentAllowed depends on the result being non-null.
            Card card = new Gson().fromJson(cardJson, Card.class);


            // An empty auth token or client id counts as corrupt and leads to the same wipe as a
            // parse failure.
            if (authToken == null || clientId == null || authToken.length() <= 0 || clientId.length() <= 0) {
                throw new Exception("data corrupted");
            }

            // Arguments are the values of keys a, b, c, e, g, d and f, in this order. Keep this in
            // step with the key mapping in saveClientToken.
            clientToken = new ClientToken(authToken, clientId, clientPhone, promo, promoUsed, card, bonus);

        } catch (Exception e) {
            // Any failure here, from Base64, JSON, Gson or the check above, wipes the stored
            // settings. The next start then does not retry them, and the caller sees a signed-out
            // state.
            clearSettings(preferences);
        }

        return clientToken;
    }

    /**
     * Writes an empty string instead of removing the key, and loadClientToken treats an empty
     * value as absent.
     */
    private void clearSettings(SharedPreferences preferences) {
        preferences.edit().putString("settings", "").apply();
    }

    /**
     * Serialises the token as JSON with one-letter keys, then encodes it as Base64 with DEFAULT
     * flags, which loadClientToken decodes with the same flags. A JSON failure throws, and callers
     * handle it differently: addBonuses swallows it, while confirmClientAuth and updateBalance
     * pass it on.
     */
    private void saveClientToken(ClientToken clientToken, SharedPreferences preferences) throws Exception {

        JSONObject savedToken = new JSONObject();

        savedToken.put("a", clientToken.token);
        savedToken.put("b", clientToken.client_id);
        savedToken.put("c", clientToken.client_phone);
        savedToken.put("d", new Gson().toJson(clientToken.client_card));
        savedToken.put("e", clientToken.promo);
        savedToken.put("f", clientToken.client_bonus);
        savedToken.put("g", clientToken.promo_used);

        preferences.edit().putString("settings", Base64.encodeToString(savedToken.toString().getBytes(), Base64.DEFAULT)).apply();
    }

    public void setAuthErrorListener(AuthErrorListener listener) {
        networkManager.setAuthErrorListener(listener);
    }

    /**
     * Only checks that a token is held locally, not whether the server still accepts it.
     */
    public boolean isAuthorised() {
        return currentClientToken != null;
    }

    @Nullable
    public ClientToken getCurrentClientToken() {
        return  currentClientToken;
    }

    /**
     * Payment counts as allowed whenever a card object is present, even if its number is empty.
     */
    public boolean isPaymentAllowed() {
        return (currentClientToken != null && currentClientToken.client_card != null);
    }

    public boolean isPromoUsed() {
        return currentClientToken != null && currentClientToken.promo_used;
    }

    public String getCardInfo() {
        String cardInfo = "";

        if(isPaymentAllowed()) {
            cardInfo = currentClientToken.client_card.card_number;
        }
        return cardInfo;
    }

    public String getClientPhone() {
        return currentClientToken != null ? currentClientToken.client_phone  : "";
    }

    /**
     * Needs a signed-in client, or the first line throws NullPointerException. The change stays in
     * memory and is never saved, so a restart reloads the stored card.
     */
    public void setCardInfo(String number) {
        if(currentClientToken.client_card == null) {
            currentClientToken.client_card = new Card();
        }
        currentClientToken.client_card.card_number = number;
    }

    public String getCardHolder() {
        return isPaymentAllowed() ? currentClientToken.client_card.card_holder : "";
    }

    public String getPromo() {
        return currentClientToken != null ? currentClientToken.promo : "";
    }

    /**
     * %.0f rounds half up in the default locale, so 12.5 bonuses show as 13. A signed-out client
     * shows 0.
     */
    public String getBonusInfo() {
        float bonus = currentClientToken != null ? currentClientToken.client_bonus : 0;
        return String.format("%.0f бонусов", bonus);
    }

    public String getMenuBonusInfo() {
        float bonus = currentClientToken != null ? currentClientToken.client_bonus : 0;
        return String.format("Бонусы - %.0f", bonus);
    }

    /**
     * Needs a signed-in client. Adds to the in-memory balance, marks the promo as used and saves
     * the token. A failed save is ignored, so memory and storage can differ until the next
     * successful save.
     */
    public void addBonuses(Context context, float bonus) {
        currentClientToken.client_bonus += bonus;
        currentClientToken.promo_used = true;

        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            saveClientToken(currentClientToken, preferences);
        } catch (Exception e) {

        }
    }

    /**
     * Wipes only the "settings" entry, so the install UUID and any saved order id remain. It then
     * removes the NetworkManager authorisation that autorise set.
     */
    public void logout(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        clearSettings(preferences);
        currentClientToken = null;
        networkManager.disautorise();
    }

    @WorkerThread
    public PalmTaxiResponse checkAvailability(double lat, double lng) {
        return networkManager.checkAvailability(lat, lng);
    }

    @WorkerThread
    public PalmTaxiResponse<Settings> getRegionalSettings(double lat, double lng) {
        return networkManager.getRegionalSettings(lat, lng);
    }

    @WorkerThread
    public PalmTaxiResponse<PromoResponse> firePromo(Context context, @NonNull String promo, Location location) throws Exception {
        PalmTaxiResponse<PromoResponse> response = networkManager.firePromo(currentClientToken.client_id, promo, location);

        if(response.isSuccess()) {
            currentClientToken.promo_used = true;
            addBonuses(context, response.getData().promo_sum);
        }

        return response;
    }

    @WorkerThread
    public PalmTaxiResponse authClientByPhone(@NonNull ClientPhone clientPhone) {
        return networkManager.authClientByPhone(clientPhone);
    }


    @WorkerThread
    public PalmTaxiResponse<ClientToken> confirmClientAuth(@NonNull Context context, @NonNull ClientPhone clientPhone, @NonNull String code) throws Exception {
        PalmTaxiResponse<ClientToken> palmTaxiResponse = networkManager.confirmClientAuth(clientPhone, code);

        if(palmTaxiResponse.isSuccess() && palmTaxiResponse.getData() != null) {
            currentClientToken = palmTaxiResponse.getData();

            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            saveClientToken(currentClientToken, preferences);
            networkManager.autorise(currentClientToken.token);
        }

        return palmTaxiResponse;
    }


    @WorkerThread
    public PalmTaxiResponse<List<Car>> getCars(double lat, double lng, int radius, int status) {
        return networkManager.getCars(lat, lng, radius, status);
    }


    @WorkerThread
    public PalmTaxiResponse<Order> estimateOrder(
            double src_lat,
            double src_lng,
            double dst_lat,
            double dst_lng,
            @Nullable String comfort_class,
            @Nullable String summary,
            @Nullable String promo
    ) {
        return networkManager.estimateOrder(src_lat, src_lng, dst_lat, dst_lng, comfort_class, summary, promo);
    }

    @WorkerThread
    public PalmTaxiResponse<Order> makeOrder(OrderRequest orderRequest) {
        return networkManager.makeOrder(orderRequest);
    }

    @WorkerThread
    public PalmTaxiResponse<Order> getOrder(long id) {
        return networkManager.getOrder(id);
    }

    @WorkerThread
    public PalmTaxiResponse cancelOrder(long id) {
        return networkManager.cancelOrder(id);
    }

    @WorkerThread
    public PalmTaxiResponse<Order> queueOrder(long id, int life_time, String comfort_class) {
        return networkManager.setOrderStatus(id, new StatusRequest(Order.ORDER_STATUS_FREE, life_time, comfort_class));
    }

    @WorkerThread
    public PalmTaxiResponse rateOrder(long id, int stars) {
        return networkManager.rateOrder(id, new RatingRequest(stars));
    }

    @WorkerThread
    public PalmTaxiResponse<List<Order>> getOrders(int status) {
        return networkManager.getOrders(status);
    }



    @WorkerThread
    public void updateBalance(Context context) throws Exception {
        PalmTaxiResponse<BalanceResponse> balance = networkManager.getClientBalance(currentClientToken.client_id);

        if(balance.isSuccess()) {
            if(balance.getData() != null) {
                BalanceResponse balanceResponse = balance.getData();
                currentClientToken.client_bonus = balanceResponse.client_balance;

                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                saveClientToken(currentClientToken, preferences);
            }
        }
    }

    @WorkerThread
    public PalmTaxiResponse setPushToken(@NonNull String pushToken) {
        return networkManager.setPushToken(currentClientToken.client_id, pushToken);
    }

    @WorkerThread
    public PalmTaxiResponse<List<Favorite>> getFavorites() {
        return networkManager.getFavorites(currentClientToken.client_id);
    }

    @WorkerThread
    public PalmTaxiResponse<List<Order>> getRecent() {
        return networkManager.getRecent(currentClientToken.client_id);
    }

    @WorkerThread
    public PalmTaxiResponse<Favorite> addFavorite(Favorite favorite) {
        return networkManager.addFavorite(currentClientToken.client_id, favorite);
    }

    @WorkerThread
    public PalmTaxiResponse<Favorite> editFavorite(Favorite favorite) {
        return networkManager.editFavorite(currentClientToken.client_id, favorite);
    }

    @WorkerThread
    public PalmTaxiResponse<List<Void>> removeFavorite(int id) {
        return networkManager.removeFavorite(currentClientToken.client_id, id);
    }

    @WorkerThread
    public PalmTaxiResponse<List<Card>> getCards() {
        return networkManager.getCards();
    }

    @WorkerThread
    public PalmTaxiResponse<NewCardResponse> addCard(String crypto, String holder) {
        return networkManager.addCard(new NewCardRequest(crypto, holder));
    }

    @WorkerThread
    public PalmTaxiResponse<List<Void>> deleteCard(int id) {
        return networkManager.deleteCard(id);
    }

    @WorkerThread
    public PalmTaxiResponse<List<Void>> setActiveCard(int id) {
        return networkManager.setActiveCard(id);
    }
}
