/*
 * Performs the PalmTaxi REST calls for the SDK and turns each HTTP result or failure into a
 * PalmTaxiResponse. The private Retrofit Service interface declares the endpoints; each
 * package-level wrapper builds a Call from it and hands it to extractResponse, which executes it
 * on the calling thread. Every request first passes the Interceptor, which adds app_id and dev_id
 * query parameters and, after autorise, the auth token header, then the logging interceptor. The
 * token lives in the one shared Interceptor, so autorise and disautorise affect all later
 * requests, and a 401 result notifies the auth error listener once.
 */
package com.selmetec.palmtaxi.sdk;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

class NetworkManager {

    /**
     * Shared by every request this instance sends; holds the current auth token.
     */
    private Interceptor requestInterceptor;

    Service service;

    /**
     * Cleared after its first 401 notification, so it must be set again to hear about later ones.
     */
    private PalmTaxi.AuthErrorListener authErrorListener;

    /**
     * Retrofit endpoint definitions; paths resolve against the api/v0/ base URL and each call
     * yields a PalmTaxiResponse around its payload type.
     */
    private interface Service {

        @GET("availability")
        Call<PalmTaxiResponse<List<Void>>> checkAvailability(
                @Query("lat") double lat,
                @Query("lng") double lng);

        @GET("settings")
        Call<PalmTaxiResponse<Settings>> getRegionalSettings(
                @Query("lat") double lat,
                @Query("lng") double lng);

        @PUT("client/{id}/promo")
        Call<PalmTaxiResponse<PromoResponse>> firePromo(
                @Path("id") @NonNull String clientId,
                @Body PromoRequest promo);

        @POST("auth/phone")
        Call<PalmTaxiResponse<List<Void>>> authClientByPhone(
                @Query("client_phone") @NonNull String phone);

        @POST("auth/confirm")
        Call<PalmTaxiResponse<ClientToken>> confirmClientAuth(
                @Query("client_phone") String phone,
                @Query("code") String code);

        @GET("cars")
        Call<PalmTaxiResponse<List<Car>>> getCars(
                @Query("lat") double lat,
                @Query("lng") double lng,
                @Query("radius") int radius,
                @Query("status") int status);

        /**
         * Retrofit leaves null query values out, so a null comfort_class, summary or promo is
         * simply not sent.
         */
        @GET("order/cost?")
        Call<PalmTaxiResponse<Order>> estimateOrder(
                @Query("src_lat") double lat,
                @Query("src_lng") double lng,
                @Query("dst_lat") double lat2,
                @Query("dst_lng") double lng2,
                @Query("comfort_class") @Nullable String comfort_class,
                @Query("summary") @Nullable String summary,
                @Query("promo") @Nullable String promo);

        @POST("orders")
        Call<PalmTaxiResponse<Order>> makeOrder(
                @Body OrderRequest orderRequest);

        @GET("order/{id}")
        Call<PalmTaxiResponse<Order>> getOrder(
                @Path("id") long orderId);

        @DELETE("order/{id}")
        Call<PalmTaxiResponse<Void>> cancelOrder(
                @Path("id") long orderId);

        @PUT("order/{id}/status")
        Call<PalmTaxiResponse<Order>> setOrderStatus(
                @Path("id") long orderId,
                @Body StatusRequest status);

        @POST("order/{id}/feedback")
        Call<PalmTaxiResponse<Void>> rateOrder(
                @Path("id") long orderId,
                @Body RatingRequest rateRequest);

        @GET("orders?")
        Call<PalmTaxiResponse<List<Order>>> getOrders(
                @Query("status") int status);

        @GET("client/{id}")
        Call<PalmTaxiResponse<Client>> getClient(
                @Path("id") @NonNull String clientId);

        @GET("client/{id}/balance")
        Call<PalmTaxiResponse<BalanceResponse>> getClientBalance(
                @Path("id") @NonNull String clientId);

        @PUT("client/{id}/push")
        Call<PalmTaxiResponse<Void>> setPushToken(
                @Path("id") @NonNull String clientId,
                @Body TokenRequest token);

        @GET("client/{id}/favorite")
        Call<PalmTaxiResponse<List<Favorite>>> getFavorites(
                @Path("id") @NonNull String clientId);

        @GET("client/{id}/address")
        Call<PalmTaxiResponse<List<Order>>> getRecent(
                @Path("id") @NonNull String clientId);

        @POST("client/{id}/favorite")
        Call<PalmTaxiResponse<Favorite>> addFavorite(
                @Path("id") @NonNull String clientId,
                @Body Favorite favorite);

        @PUT("client/{id}/favorite")
        Call<PalmTaxiResponse<Favorite>> editFavorite(
                @Path("id") @NonNull String clientId,
                @Body Favorite favorite);

        @DELETE("client/{id}/favorite/{fav_id}")
        Call<PalmTaxiResponse<List<Void>>> removeFavorite(
                @Path("id") @NonNull String clientId,
                @Path("fav_id") int favId);

        @GET("cards")
        Call<PalmTaxiResponse<List<Card>>> getCards();

        @POST("cards")
        Call<PalmTaxiResponse<NewCardResponse>> addCard(
                @Body NewCardRequest newCardRequest);

        @DELETE("card/{id}")
        Call<PalmTaxiResponse<List<Void>>> deleteCard(
                @Path("id") int cardId);

        @PUT("card/{id}/active")
        Call<PalmTaxiResponse<List<Void>>> setActiveCard(
                @Path("id") int cardId);
    }

    /**
     * Rewrites each request: adds app_id and dev_id query parameters and, while a token is set,
     * the X-Auth-Token header.
     */
    private static class Interceptor implements okhttp3.Interceptor {

        private static final String KEY_AUTH_TOKEN = "X-Auth-Token";
        private static final String KEY_APP_ID = "app_id";
        private static final String KEY_DEV_ID = "dev_id";

        private final String clientVersion;
        private final String androidId;

        /**
         * Volatile so a token set or cleared on one thread is seen by requests made from any other
         * thread.
         */
        private volatile String token;

        Interceptor(int clientVersionCode, String androidId) {
            // A version code of 12 gives app_id=android/12 on every request.
            this.clientVersion = "android/" + clientVersionCode;
            this.androidId = androidId;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // Adds to the existing query rather than replacing it, so endpoint parameters such as
            // lat and lng are kept.
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            urlBuilder.addQueryParameter(KEY_APP_ID, clientVersion);
            urlBuilder.addQueryParameter(KEY_DEV_ID, androidId);

            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.url(urlBuilder.build());

            // Before authorise or after disautorise no auth header is sent.
            if(token != null) {
                requestBuilder.addHeader(KEY_AUTH_TOKEN, token);
            }

            return chain.proceed(requestBuilder.build());
        }

        void authorise(String token) {
            this.token = token;
        }

        void disautorise() {
            this.token = null;
        }
    }

    /**
     * Applied to reads only; connect and write timeouts keep OkHttp's defaults, and a read that
     * exceeds it ends in the timeout error code.
     */
    private static final long TIMEOUT_MILLIS = 10_000L;

    /**
     * Used both by the Retrofit converter and for parsing error bodies in extractResponse.
     */
    private Gson gson = new Gson();

    NetworkManager(int clientVersion, @NonNull String androidId) {

        requestInterceptor = new Interceptor(clientVersion, androidId);

        // Headers and bodies carry the auth token, so only request lines are logged, and those
        // without their query, which carries the phone number and the SMS code.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Strips from the first question mark to the next whitespace, so a line ending in
                // auth/confirm?client_phone=X&code=Y http/1.1 is logged as auth/confirm http/1.1.
                HttpLoggingInterceptor.Logger.DEFAULT.log(message.replaceFirst("\\?\\S*", ""));
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Interceptors run in the order added, so the request already carries app_id and dev_id
        // when it is logged.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .addInterceptor(requestInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PalmTaxi.serverUrl() + "/api/v0/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        // Built once; all calls share the client, its interceptors and the timeout.
        service = retrofit.create(Service.class);
    }

    void autorise(@NonNull String token) {
        // The token goes on every request sent after this call, from any thread.
        requestInterceptor.authorise(token);
    }

    void disautorise() {
        // Later requests go without the auth header.
        requestInterceptor.disautorise();
    }

    void setAuthErrorListener(PalmTaxi.AuthErrorListener authErrorListener) {
        this.authErrorListener = authErrorListener;
    }

    //region PalmTaxi Service methods

    PalmTaxiResponse checkAvailability(double lat, double lon) {
        // Each wrapper below runs its call synchronously through extractResponse, so it blocks the
        // calling thread until a response or an error code is ready.
        return extractResponse(service.checkAvailability(lat, lon));
    }

    PalmTaxiResponse<Settings> getRegionalSettings(double lat, double lon) {
        return extractResponse(service.getRegionalSettings(lat, lon));
    }

    PalmTaxiResponse<PromoResponse> firePromo(@NonNull String clientId, @NonNull String promo, Location location) {
        // location must be non-null; a null one throws before any request is made, outside
        // extractResponse's error handling.
        return extractResponse(service.firePromo(clientId, new PromoRequest(promo, location.getLatitude(), location.getLongitude())));
    }

    PalmTaxiResponse authClientByPhone(@NonNull ClientPhone request) {
        // Sends the digits-only form of the number, without the plus sign.
        return extractResponse(service.authClientByPhone(request.client_phone));
    }

    PalmTaxiResponse<ClientToken> confirmClientAuth(@NonNull ClientPhone request, @NonNull String code) {
        // The code travels as a query parameter next to the digits-only phone.
        return extractResponse(service.confirmClientAuth(request.client_phone, code));
    }

    PalmTaxiResponse<List<Car>> getCars(double lat, double lng, int radius, int status) {
        return extractResponse(service.getCars(lat, lng, radius, status));
    }

    PalmTaxiResponse<Order> estimateOrder(double src_lat, double src_lng, double dst_lat, double dst_lng, @Nullable String comfort_class, @Nullable String summary, @Nullable String promo) {
        return extractResponse(service.estimateOrder(src_lat, src_lng, dst_lat, dst_lng, comfort_class, summary, promo));
    }

    PalmTaxiResponse<Order> makeOrder(OrderRequest orderRequest) {
        return extractResponse(service.makeOrder(orderRequest));
    }

    PalmTaxiResponse<Order> getOrder(long orderId) {
        return extractResponse(service.getOrder(orderId));
    }

    PalmTaxiResponse cancelOrder(long orderId) {
        return extractResponse(service.cancelOrder(orderId));
    }

    PalmTaxiResponse<Order> setOrderStatus(long orderId, StatusRequest status) {
        return extractResponse(service.setOrderStatus(orderId, status));
    }

    PalmTaxiResponse rateOrder(long orderId, RatingRequest rateRequest) {
        return extractResponse(service.rateOrder(orderId, rateRequest));
    }

    PalmTaxiResponse<List<Order>> getOrders(int status) {
        return extractResponse(service.getOrders(status));
    }

    PalmTaxiResponse<Client> getClient(@NonNull String clientId) {
        return extractResponse(service.getClient(clientId));
    }
    
    PalmTaxiResponse<BalanceResponse> getClientBalance(@NonNull String clientId) {
        return extractResponse(service.getClientBalance(clientId));
    }

    PalmTaxiResponse<Void> setPushToken(@NonNull String clientId, @NonNull String token) {
        return extractResponse(service.setPushToken(clientId, new TokenRequest(token)));
    }

    PalmTaxiResponse<List<Favorite>> getFavorites(@NonNull String clientId) {
        return extractResponse(service.getFavorites(clientId));
    }

    PalmTaxiResponse<List<Order>> getRecent(@NonNull String clientId) {
        return extractResponse(service.getRecent(clientId));
    }

    PalmTaxiResponse<Favorite> addFavorite(@NonNull String clientId, Favorite favorite) {
        return extractResponse(service.addFavorite(clientId, favorite));
    }

    PalmTaxiResponse<Favorite> editFavorite(@NonNull String clientId, Favorite favorite) {
        return extractResponse(service.editFavorite(clientId, favorite));
    }

    PalmTaxiResponse<List<Void>> removeFavorite(@NonNull String clientId, int favId) {
        return extractResponse(service.removeFavorite(clientId, favId));
    }

    PalmTaxiResponse<List<Card>> getCards() {
        return extractResponse(service.getCards());
    }

    PalmTaxiResponse<NewCardResponse> addCard(NewCardRequest requestBody) {
        return extractResponse(service.addCard(requestBody));
    }

    PalmTaxiResponse<List<Void>> deleteCard(int cardId) {
        return extractResponse(service.deleteCard(cardId));
    }

    PalmTaxiResponse<List<Void>> setActiveCard(int cardId) {
        return extractResponse(service.setActiveCard(cardId));
    }

    //endregion

    //region PalmTaxi response extraction

    private <T> PalmTaxiResponse<T> extractResponse(Call<PalmTaxiResponse<T>> call) {
        // No path returns null: a success body, a parsed error body or a caught exception each
        // leave a response here.
        PalmTaxiResponse<T> response = null;

        try {

            // Executes on the calling thread, and the interceptors run on it too.
            Response<PalmTaxiResponse<T>> httpResponse = call.execute();

            if(httpResponse.isSuccessful()) {
                response = httpResponse.body();
            } else {
                // Non-2xx bodies are parsed with the same Gson into a PalmTaxiResponse, so the
                // server's error details still reach the caller.
                response = gson.fromJson(httpResponse.errorBody().charStream(),
                        new TypeToken<PalmTaxiResponse<T>>(){}.getType());
            }

            // The real HTTP status overwrites any value from the body; a null body makes this line
            // throw NullPointerException, which the RuntimeException branch turns into the runtime
            // error code.
            response.httpCode = httpResponse.code();

            // The listener runs on the calling thread and is then dropped, so several 401
            // responses in a row notify it once.
            if(response.httpCode == 401 && authErrorListener != null) {
                authErrorListener.onAuthError();
                authErrorListener = null;
            }

        } catch (JsonParseException e) {
            // Catch order matters: JsonParseException is a RuntimeException and
            // SocketTimeoutException an IOException, so each sits before its parent; every branch
            // passes its error constant for both constructor arguments.
            e.printStackTrace();
            response = new PalmTaxiResponse<>(PalmTaxiResponse.ERROR_HTTP_CODE_FORMAT, PalmTaxiResponse.ERROR_HTTP_CODE_FORMAT);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response = new PalmTaxiResponse<>(PalmTaxiResponse.ERROR_HTTP_CODE_TIMEOUT, PalmTaxiResponse.ERROR_HTTP_CODE_TIMEOUT);

        } catch (IOException e) {
            e.printStackTrace();
            response = new PalmTaxiResponse<>(PalmTaxiResponse.ERROR_HTTP_CODE_NETWORK, PalmTaxiResponse.ERROR_HTTP_CODE_NETWORK);

        } catch (RuntimeException e) {
            e.printStackTrace();
            response = new PalmTaxiResponse<>(PalmTaxiResponse.ERROR_HTTP_CODE_RUNTIME, PalmTaxiResponse.ERROR_HTTP_CODE_RUNTIME);

        } catch (Throwable e) {
            e.printStackTrace();
            response = new PalmTaxiResponse<>(PalmTaxiResponse.ERROR_HTTP_CODE_UNKNOWN, PalmTaxiResponse.ERROR_HTTP_CODE_UNKNOWN);
        }

        return response;
    }

    //endregion
}
