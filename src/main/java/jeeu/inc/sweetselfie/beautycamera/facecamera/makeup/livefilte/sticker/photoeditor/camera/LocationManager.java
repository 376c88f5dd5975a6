/*
 * Keeps one LocationListener per provider, GPS and then network, each holding its latest fix in
 * mLast. recordLocation registers or removes both listeners, and getCurrentLocation returns the
 * first known fix in array order, so GPS wins over network. The on-screen GPS indicator is shown
 * as "no signal" when recording starts, switches to "signal" on the first GPS fix, and is hidden
 * when recording stops.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows the device's location from GPS and the network while location recording is on, so
 * pictures can be tagged with where they were taken.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    private static final long MIN_TIME_MS = 1000;
    /**
     * With no distance threshold, updates are limited only by the one-second interval.
     */
    private static final float MIN_DISTANCE_M = 0;

    private final Context mContext;
    private final Listener mListener;
    private android.location.LocationManager mLocationManager;
    private boolean mRecordLocation;
    /**
     * The order sets the priority in getCurrentLocation.
     */
    private final Provider[] mProviders = {
            new Provider(android.location.LocationManager.GPS_PROVIDER),
            new Provider(android.location.LocationManager.NETWORK_PROVIDER),
    };

    public interface Listener {
        void showGpsOnScreenIndicator(boolean hasSignal);

        void hideGpsOnScreenIndicator();
    }

    public LocationManager(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Starts or stops following the location. Without location permission nothing is followed.
     */
    public void recordLocation(boolean recordLocation) {
        // A repeated call with the same value does nothing, so listeners are never registered
        // twice.
        if (mRecordLocation != recordLocation) {
            mRecordLocation = recordLocation;
            if (recordLocation) {
                startReceivingLocationUpdates();
            } else {
                stopReceivingLocationUpdates();
            }
        }
    }

    /**
     * The last location heard, GPS first; null when none is known or recording is off.
     */
    public Location getCurrentLocation() {
        if (!mRecordLocation) {
            return null;
        }
        // A disabled or stopped provider has a null mLast, so the search falls through to the next
        // provider.
        for (Provider provider : mProviders) {
            if (provider.mLast != null) {
                return provider.mLast;
            }
        }
        return null;
    }

    private void startReceivingLocationUpdates() {
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "no location permission");
            return;
        }
        // Fetched once on first start and reused for later starts and stops.
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager)
                    mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        for (Provider provider : mProviders) {
            // Each provider is registered separately, so one that is missing or unavailable does
            // not prevent the other from being used.
            try {
                mLocationManager.requestLocationUpdates(provider.mName, MIN_TIME_MS, MIN_DISTANCE_M, provider);
            } catch (RuntimeException e) {
                Log.i(TAG, "provider unavailable: " + provider.mName, e);
            }
        }
        if (mListener != null) {
            mListener.showGpsOnScreenIndicator(false);
        }
    }

    private void stopReceivingLocationUpdates() {
        if (mLocationManager != null) {
            for (Provider provider : mProviders) {
                mLocationManager.removeUpdates(provider);
                // Cleared so that a later start does not hand out a fix from before the stop.
                provider.mLast = null;
            }
        }
        if (mListener != null) {
            mListener.hideGpsOnScreenIndicator();
        }
    }

    private class Provider implements LocationListener {
        final String mName;
        Location mLast;

        Provider(String name) {
            mName = name;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A fix at 0,0 means the provider has none yet.
            if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
                return;
            }
            // The indicator switches to "signal" only on the first GPS fix after a start or after
            // the provider was disabled, because mLast is null then.
            if (mLast == null && mListener != null
                    && android.location.LocationManager.GPS_PROVIDER.equals(mName)) {
                mListener.showGpsOnScreenIndicator(true);
            }
            mLast = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Dropping the fix makes getCurrentLocation fall back to the other provider.
            mLast = null;
        }
    }
}
