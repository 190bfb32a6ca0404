/*
 * Static facade for the statistics module: it holds the shared context, environment, cache,
 * channel manager, reporter and config that init creates, and other classes reach them through
 * these methods. Call init before any other method, because most of them dereference those fields
 * without a null check. onStart and onStop keep a count of visible activities. The count going
 * from 0 to 1 writes a "start" event and may begin a new session, and going from 1 to 0 writes a
 * "quit" event. setUUID, setDPID and getUnionId keep identifiers in the environment map that
 * events read from.
 */
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.annotation.MPTParser;
import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.channel.ChannelManager;
import com.meituan.android.common.statistics.channel.DefaultEnvironment;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.common.statistics.config.Config;
import com.meituan.android.common.statistics.report.Reporter;
import com.meituan.android.common.statistics.tag.TagManager;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.StatUtil;
import com.meituan.android.common.unionid.AbsNetworkHandler;
import com.meituan.android.common.unionid.HttpNetworkHandler;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;

public class Statistics {
    /**
     * Set by init and cleared by unInit. unInit resets only this field, so the other components
     * stay built and still hold their own references.
     */
    private static Context sContext;
    private static Reporter sReporter;
    private static DefaultEnvironment sEnvironment;
    private static ChannelManager sChannelManager;
    private static ICacheHandler sCacheHandler;
    private static Config sConfig;
    private static String sDefaultChannelName = null;
    /**
     * Set at class load, then replaced with the result of StatUtil.updateStartTime on each session
     * start or identifier change. onStop sends it as text in the quit event.
     */
    private static Long sStartTime = System.currentTimeMillis();
    /**
     * Number of activities started and not yet stopped. Only the transitions to and from 0 write
     * start and quit events. It is not guarded by the lock that setUUID and setDPID take.
     */
    private static int sActivityAlive = 0;

    /**
     * Order matters: the cache handler and DefaultEnvironment must exist before ChannelManager,
     * and ChannelManager before Reporter, because each is passed to the next constructor. The quit
     * time is written once here as well as in onStop.
     */
    public static void init(Context context, IEnvironment environment,
            AbsNetworkHandler networkHandler) {
        sContext = context.getApplicationContext();
        sCacheHandler = CacheFactory.getDBCacheHandler(sContext);
        UnionIdHandler handler = UnionIdHandler.getSingleInstance(sContext);
        handler.init(networkHandler);
        sEnvironment = new DefaultEnvironment(sContext);
        sChannelManager = new ChannelManager(
                sCacheHandler,
                sEnvironment,
                environment
        );
        sReporter = new Reporter(sCacheHandler, sChannelManager);
        sConfig = new Config(sContext);
        sConfig.start();
        StatUtil.witheQuitTime(sContext, System.currentTimeMillis());
    }

    public static void init(Context context, IEnvironment environment) {
        // Without a network handler, the union-id handler gets a new HttpNetworkHandler.
        init(context, environment, new HttpNetworkHandler());
    }

    public static void init(Context context) {
        // ChannelManager receives a null IEnvironment on this path.
        init(context, null);
    }

    public static void unInit() {
        sContext = null;
    }

    public static Config getConfiger() {
        return sConfig;
    }

    public static Reporter getReporter() {
        return sReporter;
    }

    public static Channel getChannel(String channelName) {
        return sChannelManager.getChannel(channelName);
    }

    /**
     * Picks the channel named by the application name, not by getDefaultChannelName.
     * StatisticsAgent writes here whenever it has no channel name.
     */
    public static Channel getChannel() {
        String appName = AppUtil.getApplicationName(sContext);
        return sChannelManager.getChannel(appName);
    }

    public static Context getApplicationContext() {
        return sContext == null ? null : sContext.getApplicationContext();
    }

    /**
     * Example: after setDefaultChannelName("shop") this returns "data_sdk_shop". With nothing set
     * and app name "demo" it returns "data_sdk_demo". An empty app name gives "".
     */
    public static String getDefaultChannelName() {
        String tmpChannelName;
        if (TextUtils.isEmpty(sDefaultChannelName)) {
            String appName = AppUtil.getApplicationName(sContext);
            tmpChannelName = TextUtils.isEmpty(appName) ? "" : "data_sdk_" + appName;
        } else {
            tmpChannelName = sDefaultChannelName;
        }
        return tmpChannelName;
    }

    /**
     * Null or empty names are ignored. The prefix is added here, so the getter returns the stored
     * value unchanged.
     */
    public static void setDefaultChannelName(String defaultChannelName) {
        if (!TextUtils.isEmpty(defaultChannelName)) {
            sDefaultChannelName = "data_sdk_" + defaultChannelName;
        }
    }

    /**
     * Requires init, because sConfig is null until then.
     */
    public static boolean isSwitchOn() {
        return sConfig.isSwitchOn();
    }

    public static void onResume(Object object) {
        MPTParser.parse(object);
    }

    /**
     * Both launch checks run on every start, but their results are only used when no other
     * activity is alive.
     */
    public static void onStart(Activity activity) {
        TagManager.getInstance().insertPageName(activity.getClass().getSimpleName());

        // 处理外链启动information数据
        boolean hasLch = StatUtil.lchTriggerNewSession(activity, sEnvironment);

        // 处理推送启动information数据
        boolean sessionExpired = StatUtil.isSessionExpired(sContext, sEnvironment);

        // Only the first visible activity opens a session. Starting a second activity on top of
        // the first only increments the counter.
        if (sActivityAlive == 0) {
            // A new session is started for an external-link or push launch, or when the last one
            // has expired. Page tags are cleared only in that case.
            if (hasLch || sessionExpired) { // 外链 | 推送单独触发启动 start
                StatUtil.startNewSession(sContext, sEnvironment);
                // Only an expired session resets pushid to "0" and sets lch to the application
                // name. A session opened by the launch check keeps whatever those entries already
                // hold.
                if (sessionExpired) {
                    sEnvironment.getEnvironment().put("pushid", "0");
                    sEnvironment.getEnvironment().put("lch",
                            AppUtil.getApplicationName(sContext));
                }
                TagManager.getInstance().clear();
            }
            // The start event is written on every 0-to-1 transition, even when no new session was
            // started.
            Channel tmpChannel = getChannel();
            tmpChannel.writeEvent(EventName.REPORT, null, null,
                    null, "start",
                    null, true);

            // A report is sent only when checkUUID or checkDPID returns true; otherwise the events
            // stay with the channel.
            if (sChannelManager.checkUUID() || sChannelManager.checkDPID()) {
                sReporter.report();
            }

            sStartTime = StatUtil.updateStartTime(sStartTime, true);
        }
        sActivityAlive += 1;
    }

    /**
     * Empty ids are ignored. Example: old uuid "a" and new "a" writes nothing, while new "b" with
     * an activity alive writes another start event. The start time is updated for any non-empty
     * id, even an unchanged one. The method locks on the class, shared with setDPID.
     */
    synchronized public static void setUUID(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            String oldUuid = sEnvironment.getEnvironment().get("uuid");
            sEnvironment.getEnvironment().put("uuid", uuid);
            if (sActivityAlive > 0 && !TextUtils.equals(uuid, oldUuid)) {
                Channel tmpChannel = getChannel();
                tmpChannel.writeEvent(EventName.REPORT, null, null,
                        null, "start",
                        null, true);
            }

            sStartTime = StatUtil.updateStartTime(sStartTime, true);
        }
    }

    /**
     * Same steps as setUUID, applied to the "dpid" entry.
     */
    synchronized public static void setDPID(String dpid) {
        if (!TextUtils.isEmpty(dpid)) {
            String oldDpid = sEnvironment.getEnvironment().get("dpid");
            sEnvironment.getEnvironment().put("dpid", dpid);
            if (sActivityAlive > 0 && !TextUtils.equals(dpid, oldDpid)) {
                Channel tmpChannel = getChannel();
                tmpChannel.writeEvent(EventName.REPORT, null, null,
                        null, "start",
                        null, true);
            }

            sStartTime = StatUtil.updateStartTime(sStartTime, true);
        }
    }

    /**
     * Must pair with onStart. A stop without a start drives the count below 0, and later starts
     * then no longer see 0. The quit time is stored through the context passed in, not sContext.
     */
    public static void onStop(Context context) {
        sActivityAlive -= 1;
        if (sActivityAlive == 0) {
            Channel tmpChannel = getChannel();
            tmpChannel.writeEvent(EventName.REPORT, null, null,
                    null, "quit",
                    sStartTime.toString(), true);

            if (sChannelManager.checkUUID() || sChannelManager.checkDPID()) {
                sReporter.report();
            }

            StatUtil.witheQuitTime(context.getApplicationContext(), System.currentTimeMillis());
        }
    }

    /**
     * Returns the cached "union_id", or "" if the environment is missing. When the value is empty,
     * it starts a fetch whose callback stores any non-empty result and returns "" now, so only a
     * later call sees the fetched id.
     */
    public static String getUnionId() {
        String unionId = "";
        if (sEnvironment == null
                || sEnvironment.getEnvironment() == null) {
            return unionId;
        }
        unionId = sEnvironment.getEnvironment().get("union_id");
        if (TextUtils.isEmpty(unionId)) {
            UnionIdHandler handler = UnionIdHandler.getSingleInstance(sContext);
            handler.getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String unionId) {
                    if (!TextUtils.isEmpty(unionId)) {
                        sEnvironment.getEnvironment().put("union_id", unionId);
                    }
                }
            });
            // Turns a null map value into "" for the caller.
            unionId = "";
        }
        return unionId;
    }

    public static void getUnionId(IUnionIdCallback callback) {
        // A null callback starts no fetch.
        if (callback != null) {
            UnionIdHandler handler = UnionIdHandler.getSingleInstance(sContext);
            handler.getUnionId(callback);
        }
    }
}
