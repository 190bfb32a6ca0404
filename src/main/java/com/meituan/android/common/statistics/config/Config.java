/*
 * Decides whether statistics reporting is enabled by fetching a remote switch list on a background
 * thread and caching the result in the "configStore" SharedPreferences. start() begins a fetch
 * only when the stored timestamp is at least an hour old and no fetch is running. obtain() retries
 * the request with growing delays, then saveSwitch() writes the switch with the current time,
 * which isSwitchOn() and isNeedRefreshSwitch() read back. The retry count, retry period and report
 * cap have defaults that callers can change.
 */
package com.meituan.android.common.statistics.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.HttpsUtil;
import com.meituan.android.common.statistics.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 配置中心
 */
public class Config {
    //连接服务器错误，尝试次数
    private int mTryCountIfFail;

    //定时发送间隔时间（毫秒）
    private int mReportPeriod;

    //一次闭环中最多发送数量
    private int mReportMaxCount;

    private Context mContext;

    /**
     * start() checks this flag only as a fast path; the compareAndSet inside the thread is what
     * keeps fetches from overlapping.
     */
    private AtomicBoolean mIsRunning;

    public Config(Context context) {
        mContext = context;
        mIsRunning = new AtomicBoolean(false);
        mTryCountIfFail = 5;
        mReportPeriod = 1000;
        mReportMaxCount = 100;
    }

    public void start(){
        //如果现在不在拉取配置，并且时间已经可以去拉取，那么就开始去拉取
        if(isNeedRefreshSwitch() && !mIsRunning.get()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Two threads can pass the outer check together, and only the one winning this
                    // compare-and-set fetches. The flag is reset afterwards so later start() calls
                    // can fetch again.
                    if (mIsRunning.compareAndSet(false, true)) {
                        obtain();
                        mIsRunning.set(false);
                    }
                }
            });
            t.start();
        }
    }

    //获取开关配置
    private void obtain() {
        HttpsUtil.Status status = new HttpsUtil.Status();
        String response = "";
        try {
            int tryCount = getTryCount();
            int time = 0;
            // Each failed attempt sleeps reportPeriod times the attempt number, so with the
            // defaults of 1000 ms and 5 tries the waits are 1, 2, 3, 4 and 5 seconds. At least one
            // request is always made.
            do {
                response = HttpsUtil.get("http://config.example/config/v1/keyvalue.json?appname=" + AppUtil.getApplicationName(mContext) + "&platform=android&version=2.8.1", status, null);
                tryCount--; //尝试次数-1
                time++; //请求的次数
                if (status.mCode != 200) {
                    long sleepTime = getReportPeriod() * time;
                    Thread.sleep(sleepTime);//间隔累加
                }
            } while (status.mCode != 200 && tryCount > 0);
        } catch (IOException e) {
            LogUtil.i("mt-statistics", "Config - obtain: " + e.getMessage());
        } catch (InterruptedException e) {
            LogUtil.i("mt-statistics", "Config - obtain: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsing runs even after every attempt failed; an empty or non-JSON response throws here
        // and leaves the stored switch and time unchanged, so the next start() fetches again.
        try {
            JSONObject jObject = new JSONObject(response);
            String appList = jObject.get("switch").toString();
            if (!TextUtils.isEmpty(appList)) {
                //当前版本在列表中则关闭开关
                if (appList.contains(AppUtil.getVersionName(mContext))) {
                    saveSwitch(false);
                } else {
                    saveSwitch(true);
                }
            }
        } catch (Exception e) {
            LogUtil.i("mt-statistics", "Config - obtain: " + e.getMessage());
        }
    }

    //存储开关状态
    private void saveSwitch(boolean switchState) {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("switch", switchState);
        // isNeedRefreshSwitch compares against this time.
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    //获取开关配置
    public boolean isSwitchOn() {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        // Reporting counts as on when nothing has been stored yet.
        return sp.getBoolean("switch", true);
    }

    //判断距上次存储是否已超过1h
    public boolean isNeedRefreshSwitch() {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        // A missing time reads as 0, so before any successful save a refresh is always needed.
        long configTime = sp.getLong("time", 0);
        if ((System.currentTimeMillis() - configTime) >= 3600000) { //是否大于1小时
            return true;
        }
        return false;
    }

    public void setTryCount(int tryCount) {
        mTryCountIfFail = tryCount;
    }

    public int getTryCount() {
        return mTryCountIfFail;
    }

    /**
     * The period is in milliseconds and is also the base unit of the retry backoff in obtain.
     */
    public void setReportPeriod(int reportPeriod) {
        mReportPeriod = reportPeriod;
    }

    public int getReportPeriod() {
        return mReportPeriod;
    }

    public void setReportCount(int reportCount) {
        mReportMaxCount = reportCount;
    }

    public int getReportCount() {
        return mReportMaxCount;
    }
}
