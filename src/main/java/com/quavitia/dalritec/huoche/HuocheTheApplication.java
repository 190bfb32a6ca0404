/*
 * Sets up process-wide state for the train app when Android creates the application. onCreate
 * first lays out a directory tree on external or private storage. It then builds the client,
 * query, database, image-download and auth models that activities reach through the getters.
 * Because createPath runs before any model is constructed, the path getters already return set
 * values to every object created afterwards, and before onCreate they return null. The
 * image-download model is started here and stopped in onTerminate, and a single page-content flag,
 * true at start, is kept here for callers to read and flip.
 */
package com.quavitia.dalritec.huoche;

import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.MKGeneralListener;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.huoche.bean.CheZhanToCity;
import com.quavitia.dalritec.huoche.model.HuoCheAuthModel;
import com.quavitia.dalritec.huoche.model.HuoCheClientModel;
import com.quavitia.dalritec.huoche.model.HuoCheDatabaseModel;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class HuocheTheApplication extends TheApplication {

    /**
     * Each path field stays null until createPath assigns it, and the getters below hand out these
     * values as they are.
     */
    private String mRootPath;
    private String mIconsPath;
    private String mApks;
    private String mCachePath;
    private String mOffLinePath;
    private String mOfflinePathTemp;

    /**
     * Starts true and changes only through setPageContentViewOnce; as a field of the Application
     * object it lasts as long as the process.
     */
    private boolean isPageContentViewOnce = true;

    private HuoCheClientModel mClientModel;
    private HuoCheQueryModel mQueryModel;
    private HuoCheDatabaseModel mDatabaseModel;
    private SclDownloadImageModel mSclDownloadImageModel;
    private HuoCheAuthModel mAuthModel;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paths come first so that the models built below, and anything they start, see the final
        // directory values through the getters.
        createPath();
        Sp.init(this);
        mClientModel = new HuoCheClientModel(this);
        mQueryModel = new HuoCheQueryModel(this);
        mDatabaseModel = new HuoCheDatabaseModel(this);
        mSclDownloadImageModel = new SclDownloadImageModel(this);
        // The image model is the only one started here; its matching stop is in onTerminate.
        mSclDownloadImageModel.start();
        mAuthModel = new HuoCheAuthModel(this);
        new CheZhanToCity(this);
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, not when a device kills the
        // process, so this stop cannot be relied on to run.
        mSclDownloadImageModel.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * With external storage mounted, the tree lives under it: for a storage root of "/sdcard",
     * mRootPath is "/sdcard/quavitia/huoche", the cache is "/sdcard/quavitia/huoche/cache" and offline
     * is "/sdcard/quavitia/huoche/cache/offline". Otherwise the same layout is built under the app's
     * private files directory. mApks is set only in the second branch and stays null when storage
     * is mounted.
     */
    @Override
    public void createPath() {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            // 获得跟目录
            mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavitia/huoche";
            File rootFile = new File(mRootPath);
            // mkdirs also creates any missing parent directories, and its boolean result is
            // ignored, so the path fields are set even when creation fails.
            if (!rootFile.exists()) {
                rootFile.mkdirs();
                Log.i("test", "mrootpaht not exist !");
            } else {
                Log.i("test", "mrootpaht exist !");
            }

            // 保存icon的文件夹
            mIconsPath = mRootPath + "/icons";
            File IconsFile = new File(mIconsPath);
            if (!IconsFile.exists()) {
                IconsFile.mkdirs();
                Log.i("test", "mIconsPath not exist !");
            } else {
                Log.i("test", "mIconsPath exist !");
            }

            // 缓存目录
            mCachePath = mRootPath + "/cache";
            File mCachePathFile = new File(mCachePath);
            if (!mCachePathFile.exists()) {
                mCachePathFile.mkdirs();
                Log.i("test", "mCachePath not exist !");
            } else {
                Log.i("test", "mCachePath exist !");
            }
            
            // 离线缓存包的目录
            mOffLinePath = mCachePath + "/offline";
            File mOffLinePathFile = new File(mOffLinePath);
            if (!mOffLinePathFile.exists()) {
                mOffLinePathFile.mkdirs();
                Log.i("test", "mOffLinePath not exist !");
            } else {
                Log.i("test", "mOffLinePath exist !");
            }
            
            mOfflinePathTemp = mCachePath + "/offlineTemp";
            File mOfflinePathTempFile = new File(mOfflinePathTemp);
            if (!mOfflinePathTempFile.exists()) {
                mOfflinePathTempFile.mkdirs();
                Log.i("test", "mOfflinePathTemp not exist !");
            } else {
                Log.i("test", "mOfflinePathTemp exist !");
            }
            
            // 清除应用程序文件旧目录中的所有文件与所有文件所在文件夹
            File quavitiaFile = new File("/data/data/com.quavitia.dalritec.huoche/files/quavitia");
            Tools.deleteFiles(quavitiaFile);
        } else {
            // 获得跟目录
            mRootPath = "/data/data/com.quavitia.dalritec.huoche/files/quavitia/huoche";
            File rootFile = new File(mRootPath);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
                Log.i("test", "mrootpaht not exist !");
            } else {
                Log.i("test", "mrootpaht exist !");
            }

            // 保存icon的文件夹
            mIconsPath = mRootPath + "/icons";
            File IconsFile = new File(mIconsPath);
            if (!IconsFile.exists()) {
                IconsFile.mkdirs();
                Log.i("test", "mIconsPath not exist !");
            } else {
                Log.i("test", "mIconsPath exist !");
            }

            // 缓存目录
            mCachePath = mRootPath + "/cache";
            File mCachePathFile = new File(mCachePath);
            if (!mCachePathFile.exists()) {
                mCachePathFile.mkdirs();
                Log.i("test", "mCachePath not exist !");
            } else {
                Log.i("test", "mCachePath exist !");
            }
            
            // 离线缓存包的目录
            mOffLinePath = mCachePath + "/offline";
            File mOffLinePathFile = new File(mOffLinePath);
            if (!mOffLinePathFile.exists()) {
                mOffLinePathFile.mkdirs();
                Log.i("test", "mOffLinePath not exist !");
            } else {
                Log.i("test", "mOffLinePath exist !");
            }
            
            mOfflinePathTemp = mCachePath + "/offlineTemp";
            File mOfflinePathTempFile = new File(mOfflinePathTemp);
            if (!mOfflinePathTempFile.exists()) {
                mOfflinePathTempFile.mkdirs();
                Log.i("test", "mOfflinePathTemp not exist !");
            } else {
                Log.i("test", "mOfflinePathTemp exist !");
            } 
            
            // apks is a sibling of huoche under files/quavitia, not a child of mRootPath.
            mApks = "/data/data/com.quavitia.dalritec.huoche/files/quavitia/apks";
            File mApkFile = new File(mApks);
            if (!mApkFile.exists()) {
                mApkFile.mkdirs();
            }
        }
    }

    public HuoCheClientModel getClientModelHuoChe() {
        return mClientModel;
    }

    public HuoCheQueryModel getQueryModelHuoChe() {
        return mQueryModel;
    }

    public HuoCheDatabaseModel getDatabaseModelHuoChe() {
        return mDatabaseModel;
    }

    @Override
    public SclDownloadImageModel getDownloadImageModel() {
        return mSclDownloadImageModel;
    }

    public HuoCheAuthModel getAuthModel() {
        return mAuthModel;
    }

    @Override
    public String getRootPath() {
        return mRootPath;
    }

    @Override
    public String getIconsPath() {
        return mIconsPath;
    }

    @Override
    public String getCachePath() {
        return mCachePath;
    }

    public String getOfflinePath() {
        return mOffLinePath;
    }
    
    public String getOfflinePathTemp() {
        return mOfflinePathTemp;
    }
    
    
    /**
     * Returns mLocationClient, which this class does not declare and takes from TheApplication;
     * nothing in this file assigns it.
     */
    public LocationClient getBaiDuLocationClient() {
        return mLocationClient;
    }

    private MKGeneralListener mMKGeneralListener = new MKGeneralListener() {
        @Override
        public void onGetPermissionState(int error) {
        }

        @Override
        public void onGetNetworkState(int error) {
        }
    };

    public boolean getPageContentViewOnce() {
        return isPageContentViewOnce;
    }

    /**
     * Overwrites the shared flag, so any activity holding this application sees the new value on
     * its next getPageContentViewOnce call.
     */
    public void setPageContentViewOnce(boolean isOnce) {
        isPageContentViewOnce = isOnce;
    }
}
