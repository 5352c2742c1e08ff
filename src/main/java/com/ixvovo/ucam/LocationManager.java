/*
 * Turns location tracking on and off for tagging pictures. recordLocation starts or stops updates
 * from both the network and GPS providers, one shared listener keeps the newest fix, and
 * getCurrentLocation returns that fix only while recording is on. The GPS indicator shows
 * no-signal when tracking starts, shows signal after a GPS fix, and is hidden when tracking stops.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * Follows the device location from the GPS and network providers while recording is on, so
 * pictures can be tagged with it; tells the listener whether GPS has a fix.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    /**
     * Updates come at most once a second, and a minimum distance of 0 lets a device that is not
     * moving keep reporting.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    /**
     * The GPS indicator on screen.
     */
    public interface Listener {
        void showGpsOnScreenIndicator(boolean hasSignal);

        void hideGpsOnScreenIndicator();
    }

    private final Context mContext;
    private final Listener mListener;
    private android.location.LocationManager mLocationManager;
    private boolean mRecordLocation;
    private Location mLastLocation;

    /**
     * The same listener is registered for both providers, so mLastLocation holds whichever
     * provider reported last.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
            // Only a GPS fix turns the indicator on; network fixes update the location without
            // changing it.
            if (android.location.LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                mListener.showGpsOnScreenIndicator(true);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // When GPS is turned off, the indicator switches to no-signal rather than being
            // hidden; turning off the network provider is ignored.
            if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
                mListener.showGpsOnScreenIndicator(false);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public LocationManager(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * @return the newest location heard, or null when recording is off or none came yet
     */
    public Location getCurrentLocation() {
        return mRecordLocation ? mLastLocation : null;
    }

    public void recordLocation(boolean recordLocation) {
        // A call with the current value does nothing, so updates are not registered twice.
        if (mRecordLocation == recordLocation) {
            return;
        }
        mRecordLocation = recordLocation;
        if (recordLocation) {
            startReceivingLocationUpdates();
        } else {
            stopReceivingLocationUpdates();
        }
    }

    private void startReceivingLocationUpdates() {
        // The system service is fetched on the first start and kept, so later stop calls can use
        // it.
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager)
                    mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        for (String provider : new String[] {android.location.LocationManager.NETWORK_PROVIDER,
                android.location.LocationManager.GPS_PROVIDER}) {
            // Each provider is tried on its own, so a refused permission or an absent provider
            // only skips that one provider.
            try {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M,
                        mLocationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtils.error(TAG, "no location from " + provider, e);
            }
        }
        // The indicator stays at no-signal until the first GPS fix arrives.
        mListener.showGpsOnScreenIndicator(false);
    }

    private void stopReceivingLocationUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        // Clearing the fix means a later restart does not return an old location.
        mLastLocation = null;
        mListener.hideGpsOnScreenIndicator();
    }
}
