/*
 * Collects device, telephony, system and app details into a lazily created singleton and uploads
 * them on request. The constructor runs the init steps once, and later reads reuse these cached
 * fields. The network type is the exception, since fillAndroidDevInfo reads it at upload time.
 * infoDevUpdate starts an upload thread gated by the static isInfoUp flag and a second thread that
 * clears the flag three minutes later. A call made while the flag is set starts no new upload.
 */
package com.lanratix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.lanratix.common.Utility;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.api.UploadDeviceInfoAPI;
import com.lanratix.shouxinparent.data.AndroidDevInfo;

import java.io.File;
import java.util.Locale;

public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";
    private static DeviceInfoManager _ins;
    /**
     * Set by beginUpInfo and cleared by endUPInfo; both methods lock the instance while reading or
     * writing it.
     */
    private static boolean isInfoUp = false;
    private String basebandVer;

    private String kernelVer;

    private String imei = null;
    private String imsi = null;
    private String mcc = null;
    private String mnc = null;
    private String lac = null;
    private String cellId = null;
    private String mac = null;

    private String model = null;
    private String phoneLang = null;
    private String country = null;

    private String platformId = null;
    private boolean cracked = false;
    private String editionId = null;
    private String softwareLang = null;
    private String channelid = null;
    private Context mContext = null;

    private DeviceInfoManager() {
        this.mContext = App.getInstance().getApplicationContext();
        initHardwareInfo();
        initSysConfigInfo();
        initSoftConfigInfo();
        initSelfConfigInfo();

    }

    public static DeviceInfoManager getInstance() {
        if (_ins == null) {
            _ins = new DeviceInfoManager();
        }
        return _ins;
    }

    /**
     * Any exception ends the block and leaves the later fields null. One example is the cast
     * failing when the cell location is not a GsmCellLocation, which leaves lac, cellId and mac
     * unset.
     */
    private void initHardwareInfo() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            imsi = telephonyManager.getSubscriberId();

            String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator != null) {
                // The first three digits are taken as mcc and the rest as mnc, so "12345" gives
                // "123" and "45". Strings of three characters or fewer leave both null.
                if (networkOperator.length() > 3) {
                    mcc = networkOperator.substring(0, 3);
                    mnc = networkOperator.substring(3);
                }
            }
            GsmCellLocation gsm = (GsmCellLocation) telephonyManager.getCellLocation();
            if (gsm != null) {
                int lacInteger = gsm.getLac();
                int cidInteger = gsm.getCid();
                lac = String.valueOf(lacInteger);
                cellId = String.valueOf(cidInteger);
            }

            WifiManager wifi = (WifiManager)
                    mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                mac = (info == null ? null : info.getMacAddress());
            }
        } catch (Exception e) {

        }
    }

    private void initSysConfigInfo() {
        model = Build.MODEL;
        phoneLang = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        basebandVer = Build.VERSION.INCREMENTAL;
        platformId = Build.VERSION.RELEASE;
        kernelVer = System.getProperty("os.version");
        cracked = false;
        // cracked is set only when a file exists at /system/bin/su.
        File su = new File("/system/bin/su");
        if (su.exists()) {
            cracked = true;
        }
    }

    private void initSoftConfigInfo() {
        softwareLang = "zh_CN";
        editionId = Utility.getPackageVersionName(App.getInstance());
        try {
            ApplicationInfo ai = mContext.getPackageManager().
                    getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the TD_CHANNEL_ID manifest meta-data. If the app has no meta-data bundle, the
            // exception is caught and channelid stays null.
            channelid = ai.metaData.getString("TD_CHANNEL_ID");
        } catch (Exception e) {

        }
    }

    private void initSelfConfigInfo() {
    }

    /**
     * Uses the cached platform release and may create the singleton on first call; an empty
     * release gives the fixed fallback text.
     */
    public static String getUserAgent() {
        String version = getInstance().platformId;
        if (TextUtils.isEmpty(version)) {
            return "FX Android ";
        } else {
            return "Android " + version;
        }
    }

    /**
     * Test-and-set: only a caller that finds the flag clear gets true, and it sets the flag so
     * later callers get false until endUPInfo runs.
     */
    private synchronized boolean beginUpInfo() {
        if (isInfoUp)
            return false;
        else {
            isInfoUp = true;
            return isInfoUp;
        }
    }

    private synchronized void endUPInfo() {
        isInfoUp = false;
    }

    public void infoDevUpdate() {
        new Thread() {
            @Override
            public void run() {
                // Exits without uploading while an earlier upload's window is still open.
                if (!beginUpInfo()) {
                    return;
                }
                AndroidDevInfo adi = new AndroidDevInfo();
                adi = fillAndroidDevInfo(adi);
                UploadDeviceInfoAPI.getInstance().upLoad(adi);
            }
        }.start();

        // Releases the upload lock after three minutes.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3 * 60 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                endUPInfo();
            }
        }.start();
    }

    /**
     * apn holds the active network's type name at call time, or null with no active network.
     * channelid is sent as the subcoop id.
     */
    private AndroidDevInfo fillAndroidDevInfo(AndroidDevInfo adi) {
        String apn = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            apn = activeNetInfo.getTypeName();
        }
        adi.setApn(apn);
        adi.setBasebandVer(basebandVer);
        adi.setCellId(cellId);
        adi.setCountry(country);
        adi.setCracked(cracked);
        adi.setEditionId(editionId);
        adi.setImei(imei);
        adi.setImsi(imsi);
        adi.setKernelVer(kernelVer);
        adi.setLac(lac);
        adi.setMcc(mcc);
        adi.setMnc(mnc);
        adi.setModel(model);
        adi.setPhoneLang(phoneLang);
        adi.setPlatformId(platformId);
        adi.setSoftwareLang(softwareLang);
        adi.setSubcoopId(channelid);
        adi.setMac(mac);
        return adi;
    }
}
