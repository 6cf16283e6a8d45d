/*
 * Wraps a single location client to deliver one longitude/latitude fix to an async callback. Call
 * getInstance() first, then initialize(), and only then getLocation(). initialize() creates the
 * client that startLocation configures and starts. Each request registers its own listener. That
 * listener reports the first fix it receives, unregisters itself and stops the client.
 */
package com.ixrorex.shouxiner.hardware;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;

public class LocationManager {

    /**
     * Plain holder for one fix, copied field by field from the received location.
     */
    public static class LongitudeLatitude {
        public double longitude;
        public double latitude;
    }

    /**
     * Created lazily by getInstance and dropped by resetInstance. The next getInstance then builds
     * a fresh manager, which needs initialize again.
     */
    private static LocationManager mInstance;

    /**
     * Stays null until initialize runs, so calling getLocation before that fails with a
     * NullPointerException in startLocation.
     */
    private LocationClient mLocationClient = null;

    private LocationManager() {
    }

    public void initialize() {
        Context context = App.getAppContext();
        mLocationClient = new LocationClient(context);
    }

    public static LocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocationManager();
        }
        return mInstance;
    }

    public static void resetInstance() {
        mInstance = null;
    }

    public void getLocation(IAsyncCallback<LongitudeLatitude> listener) {
        startLocation(listener);
    }

    /**
     * Asks for high-accuracy mode, gcj02 coordinates, a 5000 ms repeat interval and address data.
     * The repeating scan is cut short because the listener stops the client after its first fix.
     */
    private void startLocation(IAsyncCallback<LongitudeLatitude> listener) {
        LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
        // 设置定位模式
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        // 设置返回坐标系类型
        option.setCoorType("gcj02");
        // 设置发起定位请求的间隔时间为5000ms
        option.setScanSpan(5000);
        // 设置是否需要地址信息
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        // Each call wraps its own callback, and that listener later removes only itself.
        MyLocationListener mMyLocationListener = new MyLocationListener(listener);
        mLocationClient.registerLocationListener(mMyLocationListener);
        mLocationClient.start();
    }

    /**
     * stop is only called on a running client. Any exception is printed rather than thrown back
     * into the listener that called this.
     */
    private void stopLocation() {
        try {
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位 监听器
     */
    private class MyLocationListener implements BDLocationListener {

        private IAsyncCallback<LongitudeLatitude> mLocationListener;

        public MyLocationListener(IAsyncCallback<LongitudeLatitude> listener) {
            mLocationListener = listener;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // With a null callback nothing happens here, so the listener stays registered and the
            // client keeps scanning.
            if (mLocationListener != null) {
                LongitudeLatitude lis = new LongitudeLatitude();
                lis.longitude = location.getLongitude();
                lis.latitude = location.getLatitude();
                mLocationListener.onComplete(lis);
                // Unregistering before stopping keeps later fixes from the repeating scan from
                // reaching this callback a second time.
                mLocationClient.unRegisterLocationListener(this);
                stopLocation();
            }
        }
    }
}
