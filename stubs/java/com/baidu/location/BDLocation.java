// Stand-in for the Baidu location SDK (not served): only the members the app calls.
package com.baidu.location;

/**
 * One location fix. locType 161 means a fix was found, 167 that none could be had.
 */
public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double mLatitude;
    private double mLongitude;
    private int mLocType = TypeServerError;

    public BDLocation() {
    }

    BDLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mLocType = TypeNetWorkLocation;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }
}
