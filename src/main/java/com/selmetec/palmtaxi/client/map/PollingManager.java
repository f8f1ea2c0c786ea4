package com.selmetec.palmtaxi.client.map;

import android.os.AsyncTask;

import com.selmetec.palmtaxi.sdk.Car;
import com.selmetec.palmtaxi.sdk.PalmTaxi;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PollingManager {
    private PalmTaxi palmTaxi;
    private PollingTask pollingTask;
    private int radius = 10000; //Радиус поиска машин для поллинга
    private long pollingTime = 5_000; //Через какой интервал будут приходить данные в поллинге
    private int status = Car.CAR_STATUS_FREE; //Статус поиска
    private LatLng latLng; //Поллинг будет происходить вокруг этой точки
    private PollingCallback pollingCallback;

    public PollingManager(PalmTaxi palmTaxi, PollingCallback pollingCallback) {
        this.palmTaxi = palmTaxi;
        this.pollingCallback = pollingCallback;
    }

    //Метод для запуска поллинга, возможно вызывать напрямую множество раз подряд.
    //Таск не запустится, если он уже существует и не завершен
    //Поллинг задаем вокруг переданной точки
    public void startPolling(LatLng latLng) {
        this.latLng = latLng;
        // The point is stored first because the loop reads latLng on every pass. A task that is
        // already running keeps going and uses the new point on its next request. A new task is
        // created only when none exists, the last one has finished, or it was cancelled (it still
        // reports RUNNING until its loop ends).
        if (pollingTask == null || pollingTask.isCancelled() || pollingTask.getStatus() == AsyncTask.Status.FINISHED) {
            pollingTask = new PollingTask();
            // The loop never ends on its own, so it runs on the thread pool. On the default serial
            // executor, every AsyncTask started with execute() would wait behind it.
            pollingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //Метод для остановки запущенного поллинга
    public void stopPolling() {
        // cancel(true) interrupts the thread, which ends Thread.sleep early. The loop then sees
        // isCancelled() and returns.
        if (pollingTask != null && pollingTask.getStatus() == AsyncTask.Status.RUNNING)
            pollingTask.cancel(true);
    }

    private final class PollingTask extends AsyncTask<Void, PollingResult, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Each pass makes one request and then sleeps for pollingTime. With 5000 ms, results
            // arrive every request time plus 5 s.
            while (!isCancelled()) {
                PalmTaxiResponse<List<Car>> palmTaxiResponse = palmTaxi.getCars(latLng.latitude, latLng.longitude, radius, status);

                PollingResult pollingResult = new PollingResult();
                pollingResult.carListPalmTaxiResponse = palmTaxiResponse;
                publishProgress(pollingResult);

                //Ждем ровно интервал
                try {
                    Thread.sleep(pollingTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PollingResult... pollingResults) {
            super.onProgressUpdate(pollingResults);

            // A result published just before stopPolling can still be delivered on the main thread
            // afterwards. This check keeps it from reaching the callback.
            if (!isCancelled())
                pollingCallback.onCarPolling(pollingResults[0].carListPalmTaxiResponse);
        }
    }

    private static final class PollingResult {
        public PalmTaxiResponse<List<Car>> carListPalmTaxiResponse;
    }
    
    public interface PollingCallback {
        void onCarPolling(PalmTaxiResponse<List<Car>> carListPalmTaxiResponse);
    }
}
