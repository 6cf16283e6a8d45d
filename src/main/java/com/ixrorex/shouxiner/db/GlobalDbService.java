/*
 * Singleton SQLite store for app-wide lists: ads by type, discover services, banners, discover ads
 * and the newer discover services. Each list has a query run through queryAsync and a replace
 * method that, in one transaction started by startAsync, deletes the old rows and writes each new
 * model with replaceModel. Fresh creation runs SQL statements read from an asset, and onUpgrade
 * steps the schema one version at a time.
 */
package com.ixrorex.shouxiner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.ixrorex.common.Environment;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.ISyncWrapper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.model.Ad;
import com.ixrorex.shouxiner.model.Banner;
import com.ixrorex.shouxiner.model.DiscoverAd;
import com.ixrorex.shouxiner.model.DiscoverService;
import com.ixrorex.shouxiner.model.DiscoverServiceNew;

import java.util.LinkedList;
import java.util.List;

public class GlobalDbService extends SQLiteDbService {
    private static final String TAG = GlobalDbService.class.getName();

    /**
     * Matches the last upgrade step, 2 to 3; raising it needs a new case in onUpgrade, or the loop
     * returns at the first version lacking one.
     */
    private static final int DbVersion = 3;
    static GlobalDbService mInstance;
    /**
     * Synchronized so concurrent first calls create only one instance over global.db.
     */
    public static synchronized GlobalDbService getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalDbService(
                    Environment.getAppContext(),
                    "global.db", null, DbVersion);
        }

        return mInstance;
    }

    private GlobalDbService(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The ? placeholder is bound to adType, so only that type's ads load.
     */
    public void getAdListAsync(final int adType, IAsyncCallback<List<Ad>> cb) {
        queryAsync(
                Ad.class,
                "select * from [Ad] where type = ?",
                new Object[] { adType },
                cb);
    }

    public void replaceAdsAsync(final int adType, final List<Ad> ads,
                                IAsyncCallback<Void> cb) {
        // Only ads of this type are deleted, so lists of other types survive.
        startAsync(
                new ISyncWrapper<Void>() {
                    @Override public Void run() {
                        // Delete and writes commit together; if replaceModel throws,
                        // endTransaction runs without setTransactionSuccessful and rolls back,
                        // keeping the old ads.
                        beginTransaction();
                        try {
                            execSQL("delete from [Ad] where type = ?", adType);
                            for (Ad ad : ads) {
                                replaceModel(ad);
                            }

                            setTransactionSuccessful();
                        } finally {
                            endTransaction();
                        }

                        // Void result handed to cb once the transaction ends.
                        return null;
                    }
                },
                cb);
    }

    public void getDiscoverServiceListAsync(IAsyncCallback<List<DiscoverService>> cb) {
        // Sorted by aid, highest first.
        queryAsync(
                DiscoverService.class,
                "select * from [DiscoverService] order by aid desc",
                null,
                cb);
    }

    public void replaceDiscoverServicesAsync(final List<DiscoverService> discoverservices,
                                IAsyncCallback<Void> cb) {
        startAsync(
                new ISyncWrapper<Void>() {
                    @Override public Void run() {
                        beginTransaction();
                        try {
                            // Every row is cleared, so the passed list becomes the whole table.
                            execSQL("delete from [DiscoverService]");
                            for (DiscoverService discoverservice : discoverservices) { replaceModel(discoverservice); }

                            setTransactionSuccessful();
                        } finally {
                            endTransaction();
                        }

                        return null;
                    }
                },
                cb);
    }

    public void getDiscoverBannerListAsync(IAsyncCallback<List<Banner>> cb) {
        // Sorted by bid, highest first.
        queryAsync(
                Banner.class,
                "select * from [Banner] order by bid desc",
                null,
                cb);
    }

    /**
     * Same delete-then-replace transaction, over the whole Banner table.
     */
    public void replaceDiscoverBannerListAsync(final List<Banner> banners,
                                               IAsyncCallback<Void> cb) {
        startAsync(
                new ISyncWrapper<Void>() {
                    @Override public Void run() {
                        beginTransaction();
                        try {
                            execSQL("delete from [Banner]");
                            for (Banner banner : banners) { replaceModel(banner); }

                            setTransactionSuccessful();
                        } finally {
                            endTransaction();
                        }

                        return null;
                    }
                },
                cb);
    }

    public void getDiscoverAdListAsync(IAsyncCallback<List<DiscoverAd>> cb) {
        // Sorted by aid, highest first.
        queryAsync(
                DiscoverAd.class,
                "select * from [DiscoverAd] order by aid desc",
                null,
                cb);
    }

    /**
     * Same delete-then-replace transaction, over the whole DiscoverAd table.
     */
    public void replaceDiscoverAdAsync(final List<DiscoverAd> discoverAds,
                                               IAsyncCallback<Void> cb) {
        startAsync(
                new ISyncWrapper<Void>() {
                    @Override public Void run() {
                        beginTransaction();
                        try {
                            execSQL("delete from [DiscoverAd]");
                            for (DiscoverAd discoverAd : discoverAds) { replaceModel(discoverAd); }

                            setTransactionSuccessful();
                        } finally {
                            endTransaction();
                        }

                        return null;
                    }
                },
                cb);
    }

    public void getDiscoverServiceNewListAsync(IAsyncCallback<List<DiscoverServiceNew>> cb) {
        // Sorted by sid, highest first.
        queryAsync(
                DiscoverServiceNew.class,
                "select * from [DiscoverServiceNew] order by sid desc",
                null,
                cb);
    }

    /**
     * Same delete-then-replace transaction, over the whole DiscoverServiceNew table.
     */
    public void replaceDiscoverServicesNewAsync(final List<DiscoverServiceNew> discoverservicesnew,
                                                 IAsyncCallback<Void> cb) {
        startAsync(
                new ISyncWrapper<Void>() {
                    @Override public Void run() {
                        beginTransaction();
                        try {
                            execSQL("delete from [DiscoverServiceNew]");
                            for (DiscoverServiceNew discoverservicenew : discoverservicesnew) { replaceModel(discoverservicenew); }

                            setTransactionSuccessful();
                        } finally {
                            endTransaction();
                        }

                        return null;
                    }
                },
                cb);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each asset statement inside one transaction, so a failing statement keeps none of
        // them.
        LinkedList<String> sqls = getSqlsByAssets("db_global_create.sql");
        db.beginTransaction();
        try {
            for (String sql : sqls) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Steps one version per pass; e.g. from 2 to 3 the V2-to-V3 step runs once. A version
            // with no case returns at once, so from 1 nothing runs.
            for (int curVer = oldVersion; curVer < newVersion; ) {
                switch (curVer) {
                    case 2: upgradeDbFromV2ToV3(db); ++curVer; break;
                    default: return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            App.runOnMainThread(new Runnable() {
                @Override public void run() {
                    Toast.makeText(
                            App.getAppContext(),
                            "升级数据库失败，您可能无法正常使用APP！",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the banner, discover-ad and new-service tables read by the queries above; each
     * unique index makes a second row with the same id conflict.
     */
    private void upgradeDbFromV2ToV3(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE [Banner] ([bid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300));");
        db.execSQL("CREATE UNIQUE INDEX [i_banner_uid] ON [Banner] ([bid]);");

        db.execSQL("CREATE TABLE [DiscoverAd] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[adNum] INT NOT NULL);");
        db.execSQL("CREATE UNIQUE INDEX [i_discoverad_uid] ON [DiscoverAd] ([aid]);");

        db.execSQL("CREATE TABLE [DiscoverServiceNew] ([sid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[isNew] INT NOT NULL,[groupNum] INT NOT NULL);");
        db.execSQL("CREATE UNIQUE INDEX [i_discoverservicenew_uid] ON [DiscoverServiceNew] ([sid]);");

    }

    /**
     * Same constant the constructor passes, so both agree.
     */
    @Override
    protected int getDbVersion() {
        return DbVersion;
    }
}
