// Stand-in for the Baidu location SDK (not served): only the members the app calls.
// It asks the platform LocationManager for its last known fix (network, then GPS) and hands it
// to the listeners on the main thread; with no permission or no fix, the location has
// locType 167 and coordinates 0.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    private final Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mStarted)
                return;
            BDLocation location = lastKnownLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000)
                mHandler.postDelayed(this, mOption.scanSpan);
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted)
            return;
        mStarted = true;
        mHandler.post(mLocateRunnable);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mLocateRunnable);
    }

    public boolean isStarted() {
        return mStarted;
    }

    private BDLocation lastKnownLocation() {
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null)
                        return new BDLocation(l.getLatitude(), l.getLongitude());
                }
            }
        } catch (SecurityException e) {
            // no location permission
        } catch (IllegalArgumentException e) {
            // provider not present
        }
        return new BDLocation();
    }
}
