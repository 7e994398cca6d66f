/*
 * Reverse-geocodes a latitude and longitude to a PlaceInfo on AsyncTask's thread pool and hands
 * the result to a callback, giving up after 20 seconds. A main-looper timer races the task: if the
 * timer fires first it reports an empty PlaceInfo, and the shared timedOut flag keeps the later
 * result silent.
 */
package com.cynolio.geo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cynolio.location.SystemGeocoder;
import com.cynolio.model.GCoordinate;
import com.cynolio.model.PlaceInfo;

public class LocationFetcher {

  private Context context;
  private LocationFetcherCallback callback;
  private Handler handler;
  private boolean timedOut;

  public static final int TIMEOUT_MS = 20 * 1000;

  Runnable timeoutRunnable =new Runnable() {
    @Override
    public void run() {
      timedOut = true;
      if (callback != null) {
        callback.onLocated(new PlaceInfo());
      }
    }
  };

  public LocationFetcher(Context context, LocationFetcherCallback callback) {
    this.context = context;
    this.callback = callback;
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void requestLocation(double latitude, double longitude) {
    new AsyncTask<Void, Void, PlaceInfo>() {
      @Override
      protected PlaceInfo doInBackground(Void... params) {
        return SystemGeocoder.reverseGeocode(context,
            new GCoordinate("amap", latitude, longitude));
      }

      @Override
      protected void onPostExecute(PlaceInfo placeInfo) {
        super.onPostExecute(placeInfo);
        // Cancels the pending timer, so a result that arrives in time is reported only once.
        handler.removeCallbacks(timeoutRunnable);
        if (callback != null && !timedOut) {
          callback.onLocated(placeInfo);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    // Reset for each request, so an earlier timeout does not silence this request's result.
    timedOut = false;
    handler.postDelayed(timeoutRunnable, TIMEOUT_MS);

  }

  public interface LocationFetcherCallback {
    void onLocated(PlaceInfo placeInfo);
  }
}
