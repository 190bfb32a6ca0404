/*
 * Session helpers: a session id is the device id plus the current time, and a push launch link can
 * force a new session. A session expires when no id exists or the saved quit time is over 30
 * minutes old. The quit time persists in private shared preferences and is read back by the expiry
 * check.
 */
package com.meituan.android.common.statistics.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.meituan.android.common.statistics.channel.DefaultEnvironment;

public class StatUtil {
    /**
     * 30 minutes in milliseconds.
     */
    private static final long SESSION_VALIDITY = 1800000;//session有效期
    private static final String QUIT_TIME = "quit_time";//程序退出的时间

    /**
     * 更新启动时间并返回
     *
     * @param flag        更新flag
     * @param sStartTime  session开始时间
     * @return sStartTime session开始时间
     */
    public static Long updateStartTime(Long sStartTime,boolean flag) {
        // The Long is passed by value, so only the returned value carries the new time and callers
        // must assign it.
        if (flag) {//判断标志位
            sStartTime = System.currentTimeMillis();//更新session的启动时间
        }
        return sStartTime;
    }

    /**
     * 规范后的sessionid msid(唯一标识码+当前时间毫秒)
     *
     * @param context 上下文
     * @param environment 封装的environment参数的类
     */
    public static void startNewSession(Context context, DefaultEnvironment environment) {
        // Concatenates the device id and epoch milliseconds: id "abc" at 1000 gives "abc1000".
        String msid = AppUtil.getDeviceId(context) + System.currentTimeMillis();//规范后的sessionid msid(唯一标识码+当前时间毫秒)
        environment.setEnvironment("msid", msid);
    }
    /**
     * 是否开启新的session
     *
     * @param activity 从其Intent的数据中读取lch参数
     * @return 判断true or false
     * */
    public static boolean lchTriggerNewSession(Activity activity, DefaultEnvironment environment) {
        boolean flag = false;
        Intent shortLaunch = activity.getIntent();
        Uri uri = shortLaunch.getData();
        String lch;
        // Only links with an lch query parameter are examined, and lch is recorded whatever its
        // value.
        if (uri != null && null != uri.getQueryParameter("lch")) {
            lch = uri.getQueryParameter("lch");
            // Only lch=push asks for a new session; its pushid is stored when present.
            if (lch.equals("push")) {
                String pushId = uri.getQueryParameter("pushid");
                if (pushId != null) {
                    environment.setEnvironment("pushid", pushId);
                }
                flag = true;
            }
            environment.setEnvironment("lch", lch);
        }
        return flag;
    }
    /**
     * 判断session是否过期
     * msid不存在，或(本次时间-上次退出时间)超过session有效期，则session已过期
     *
     * @param context     上下文
     * @return true-session已过期或msid不存在 false-session未过期
     */

    public static boolean isSessionExpired(Context context,DefaultEnvironment defaultEnvironment) {
        // With no saved quit time the default 0 counts as expired; a quit at 1,000,000 and now
        // 2,900,000 gives 1,900,000 > 1,800,000, so expired.
        return defaultEnvironment.getEnvironment().get("msid")==null ||
                System.currentTimeMillis() - getQuitTime(context) > SESSION_VALIDITY;
    }
    /**
     * 保存上次当前手机的退出时间
     *
     * @param context  上下文
     * @param quitTime 当前退出时间
     */
    public static void witheQuitTime(Context context, Long quitTime) {
        SharedPreferences preferences = context.getSharedPreferences(
                "report_sdk_store", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(QUIT_TIME, quitTime);
        // commit writes synchronously and returns once the value is stored.
        edit.commit();
    }

    /**
     * 获取程序退出的时间
     *
     * @param context 上下文
     * @return quitTime 返回退出时间
     */

    public static Long getQuitTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "report_sdk_store", Context.MODE_PRIVATE);
        return preferences.getLong(QUIT_TIME, 0L);
    }


}
