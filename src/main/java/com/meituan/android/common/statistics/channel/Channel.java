/*
 * Records analytics events for one named channel. Each event is serialized to JSON on the caller's
 * thread, with current tags from TagManager attached in the legacy path, and then handed to a
 * writer thread. There it is either reported at once, or cached together with an environment
 * string built from the manager's defaults overlaid by this channel's values. After caching, the
 * manager's default report strategies and this channel's own strategies are polled, and the first
 * one that asks for a report triggers an upload. The environment map and the strategy list are
 * shared between caller threads and the writer thread.
 */
package com.meituan.android.common.statistics.channel;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.strategy.IReportStrategy;
import com.meituan.android.common.statistics.tag.TagManager;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.JsonUtil;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.android.common.statistics.utils.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计Channel
 */
public class Channel {

    /*Channel名字*/
    private String mChannelName;
    /*Channel下自定义的环境信息*/
    private Map<String, String> mEnvironment;
    /*Channel管理类*/
    private ChannelManager mChannelManager;

    /**
     * 上报策略列表
     */
    private List<IReportStrategy> mReportStrategies;

    /**
     * Channel构造器
     *
     * @param channelName
     * @param channelManager
     */
    public Channel(String channelName, ChannelManager channelManager) {
        this.mChannelName = channelName;
        // A concurrent map because getEnvironment is also called from writer-thread runnables.
        // ConcurrentHashMap rejects null values, which is why updateEnvironment turns a null value
        // into an empty string.
        this.mEnvironment = new ConcurrentHashMap<String, String>();
        this.mReportStrategies = new LinkedList<IReportStrategy>();
        this.mChannelManager = channelManager;
    }

    /**
     * Channel名字
     *
     * @return
     */
    public String getChannelName() {
        return mChannelName;
    }

    /**
     * 更新环境变量
     *
     * @param property
     * @param value
     * @return
     */
    public boolean updateEnvironment(String property, String value) {
        boolean success = false;
        if (TextUtils.isEmpty(property)) {
            LogUtil.i("mt-statistics", "Channel - updateEnvironment: parameters can not be empty.");
        } else {
            try {
                if (value == null) {
                    value = "";
                }
                // Coordinates must parse as numbers. A null value has already become "", so it
                // fails here with NumberFormatException. The catch below swallows that failure,
                // nothing is stored and the method returns false.
                if ("lat".equals(property) || "lng".equals(property)) {
                    value = String.valueOf(AppUtil.convert(Double.valueOf(value)));
                }
                mEnvironment.put(property, value);
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * 从json字符串更新
     *
     * @param jsonPairs
     * @return
     */
    public boolean updateEnvironment(String jsonPairs) {
        boolean success = false;
        if (TextUtils.isEmpty(jsonPairs)) {
            LogUtil.i("mt-statistics", "Channel - updateEnvironment: parameters can not be empty");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonPairs);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // A failure while reading or parsing stops the loop. Keys already applied stay
                    // stored, but the method returns false. A lat or lng value that the
                    // single-pair overload rejects does not change the result, because that
                    // overload only reports failure through its return value.
                    String value = jsonObject.getString(key);
                    updateEnvironment(key, value);
                }
                success = true;
            } catch (Exception e) {
                LogUtil.i("mt-statistics", "Channel - updateEnvironment: parameters parse error.");
            }
        }
        return success;
    }

    /**
     * 获取环境变量
     *
     * @return
     */
    public String getEnvironment(String property) {
        String env = "";
        if (TextUtils.isEmpty(property)) {
        } else {
            // Defaults go in first and channel values second, so a channel value overrides a
            // default with the same key. For example, defaults {a:1,b:2} plus channel {b:3} gives
            // {a:1,b:3}. A key present in neither map yields null, while an empty property yields
            // "".
            Map<String, String> tmp = new TreeMap<String, String>();
            tmp.putAll(mChannelManager.getDefaultEnvironment());
            tmp.putAll(mEnvironment);
            env = tmp.get(property);
        }
        return env;
    }

    /**
     * 获取环境变量
     *
     * @return
     */
    public String getEnvironment() {
        // TreeMap sorts keys, so the same merged values always produce the same JSON string.
        // Cached events from an unchanged environment therefore carry identical environment text.
        Map<String, String> tmp = new TreeMap<String, String>();
        tmp.putAll(mChannelManager.getDefaultEnvironment());
        tmp.putAll(mEnvironment);
        return JsonUtil.mapToJSONString(tmp);
    }

    /**
     * 更新标签
     *
     * @param property
     * @param value
     * @return
     */
    public boolean updateTag(String property, Map<String, Object> value) {
        boolean success = false;
        if (TextUtils.isEmpty(property)) {
            LogUtil.i("mt-statistics", "Channel - updateTag: parameters property can not be empty.");
        } else if (value == null) {
            LogUtil.i("mt-statistics", "Channel - updateTag: parameters value can not be empty.");
        } else {
            success = TagManager.getInstance().writeTag(property, value);
        }
        return success;
    }

    /**
     * 注册Tag
     */
    public void registerTag(String... tags) {
        if (tags == null || tags.length == 0) {
            LogUtil.i("mt-statistics", "Channel - registerTag: parameters can not be empty.");
        } else {
            int len = tags.length;
            for (int i = 0; i < len; i++) {
                String property = tags[i];
                // Registers each name with an empty map. Entries are not checked for null or
                // emptiness, unlike in updateTag.
                TagManager.getInstance().writeTag(property, new HashMap<String, Object>());
            }
        }
    }

    /**
     * 移除标签
     */
    public boolean removeTag(String property) {
        if (TextUtils.isEmpty(property)) {
            LogUtil.i("mt-statistics", "Channel - removeTag: parameters can not be empty.");
            return false;
        } else {
            return TagManager.getInstance().removeTag(property);
        }
    }

    /**
     * 获取标签
     *
     * @param property
     * @return
     */
    public Map<String, Object> getTag(String property) {
        return (TextUtils.isEmpty(property)) ? null : TagManager.getInstance().getTag(property);
    }

    /**
     * 获取标签
     *
     * @return
     */
    private JSONObject getTags() {
        Map<String, Object> tagHolder = TagManager.getInstance().getTags();
        JSONObject result = null;
        // Returns null when there are no tags, so the legacy writer leaves out the "tag" field
        // entirely instead of writing an empty object.
        if (tagHolder != null && tagHolder.size() > 0) {
            result = JsonUtil.mapToJSONObject(tagHolder);
        }
        return result;
    }

    /**
     * 写入统计日志，默认缓存上层接口
     *
     * @param nm
     * @param bid
     * @param cid
     * @param val
     * @param act
     * @param lab
     */
    @Deprecated
    public void writeEvent(EventName nm, String bid, String cid, String val, String act, String lab) {
        writeEvent(nm, bid, cid, val, act, lab, false);
    }

    /**
     * 写入统计日志
     *
     * @param nm
     * @param bid
     * @param cid
     * @param val
     * @param act
     * @param lab
     * @param isNowReport 是否立即上报
     */
    @Deprecated
    public void writeEvent(final EventName nm, final String bid, final String cid, final String val, final String act, final String lab, final boolean isNowReport) {
        // The global switch is checked only in this legacy path. The EventInfo and raw-string
        // overloads do not check it, although report() still does.
        if (!Statistics.isSwitchOn()) {
            LogUtil.i("mt-statistics", "Channel - writeEvent: switch is off.");
        } else if (nm == null) {
            LogUtil.i("mt-statistics", "Channel - writeEvent: event name can not be null.");
        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("nm", nm.toString());
                // Optional fields are added only when non-empty, so absent values never appear as
                // empty strings in the JSON.
                if (!TextUtils.isEmpty(bid)) {
                    obj.put("bid", bid);
                }
                if (!TextUtils.isEmpty(cid)) {
                    obj.put("val_cid", cid);
                }
                if (!TextUtils.isEmpty(val)) {
                    obj.put("val_val", val);
                }
                if (!TextUtils.isEmpty(act)) {
                    obj.put("val_act", act);
                }
                if (!TextUtils.isEmpty(lab)) {
                    obj.put("val_lab", lab);
                }
                JSONObject tags = getTags();
                if (tags != null) {
                    obj.put("tag", tags);
                }
                obj.put("tm", System.currentTimeMillis());

                //支付和订单事件后清除tag数据
                if (nm.toString().equals(EventName.PAY.toString()) || nm.toString().equals(EventName.ORDER.toString())) {
                    TagManager.getInstance().clear();
                }

                // Serializing here fixes the timestamp and tags at call time. Environment lookup
                // and storage happen later on the writer thread.
                final String evs = obj.toString();
                ThreadPoolUtil.writeThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isNowReport) {
                            // The environment is read when the runnable executes, not when
                            // writeEvent was called.
                            ICacheHandler.Event event = new ICacheHandler.Event(getChannelName(), getEnvironment(), evs);
                            //是否可以立即上报
                            if ((!mChannelManager.checkUUID() && !mChannelManager.checkDPID()) ||
                                    !AppUtil.getNetWorkAvailable(Statistics.getApplicationContext())) {
                                // Falls back to the cache when neither the UUID nor the DPID check
                                // passes, or when the network is down. No report strategy is
                                // consulted on this path.
                                mChannelManager.getCacheHandler().writeEvent(event);
                                LogUtil.i("mt-statistics", "Channel - writeNowEvent: can not get uuid or dpid or network.");
                            } else {
                                Statistics.getReporter().report(event);
                            }
                        } else {
                            // The not-immediate path goes through writeEventImpl: environment
                            // check, cache write, then strategy polling.
                            writeEventImpl(evs);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入event
     * @param eventInfo
     * @param isNowReport
     */
    public void writeEvent(final EventInfo eventInfo, final boolean isNowReport) {
       try {
           if (eventInfo != null && eventInfo.nm != null) {
               // Unlike the legacy overload, tags are cleared here before the event is stamped and
               // serialized.
               if (eventInfo.nm == EventName.PAY || eventInfo.nm == EventName.ORDER) {
                   TagManager.getInstance().clear();
               }
               // Overwrites any time the caller set and modifies the caller's EventInfo object.
               eventInfo.tm = System.currentTimeMillis();
               final String evs = eventInfo.toJson().toString();
               ThreadPoolUtil.writeThread(new Runnable() {
                   @Override
                   public void run() {
                       if (isNowReport) {
                           ICacheHandler.Event event = new ICacheHandler.Event(getChannelName(), getEnvironment(), evs);
                           //是否可以立即上报
                           if ((!mChannelManager.checkUUID() && !mChannelManager.checkDPID()) ||
                                   !AppUtil.getNetWorkAvailable(Statistics.getApplicationContext())) {
                               mChannelManager.getCacheHandler().writeEvent(event);
                               LogUtil.i("mt-statistics", "Channel - writeNowEvent: can not get uuid or dpid or network.");
                           } else {
                               Statistics.getReporter().report(event);
                           }
                       } else {
                           writeEventImpl(evs);
                       }
                   }
               });
           } else {
                LogUtil.i("mt-statistics", "Channel - writeEvent: eventInfo is null or eventInfo.nm is null .");
           }
       } catch (Exception e) {
            e.printStackTrace();
       }
    }


    /**
     * 写入事件
     *
     * @param evs
     */
    public void writeEvent(final String evs) {
        if (TextUtils.isEmpty(evs)) {
            LogUtil.i("mt-statistics", "Channel - writeEvent: evs isEmpty.");
            return;
        }
        try {
            // The string must parse as a JSON object, so a JSON array or a plain value is
            // rejected. Parsing only validates the text; the original string is what gets stored.
            new JSONObject(evs);
        } catch (JSONException e) {
            LogUtil.i("mt-statistics", "Channel - writeEvent:  convert json is error.");
            return;
        }
        // Runs synchronously on the caller's thread, unlike the other overloads, which hand off to
        // ThreadPoolUtil.
        writeEventImpl(evs);
    }

    /**
     * 写入页卡跟踪日志
     *
     * @param cid
     * @param val
     */
    @Deprecated
    public void writePageTrack(String cid, String val) {
        // A page-track event carries only cid and val and is cached, not reported at once.
        writeEvent(EventName.MPT, null, cid, val, null, null);
    }

    /**
     * 上报
     */
    private void report() {
        // Both the configured switch and network availability are required. Otherwise nothing is
        // sent and cached events remain for a later trigger.
        if (Statistics.getConfiger().isSwitchOn()) {
            if (AppUtil.getNetWorkAvailable(Statistics.getApplicationContext())) {
                Statistics.getReporter().report();
            }
        }
    }

    /**
     * 添加策略
     *
     * @param reportStrategy
     */
    public void addReportStrategy(IReportStrategy reportStrategy) {
        if (reportStrategy != null) {
            // Locked because writeEventImpl copies this list under the same monitor on the writer
            // thread. A null strategy is silently ignored.
            synchronized (mReportStrategies) {
                mReportStrategies.add(reportStrategy);
            }
        }
    }

    /**
     * 写入实现
     *
     * @param evs
     */
    private void writeEventImpl(final String evs) {
        //获取环境参数
        String environment = getEnvironment();
        // When the merged environment is empty, the event is dropped and never cached.
        if (TextUtils.isEmpty(environment)) {
            LogUtil.i("mt-statistics", "Channel - writeEvent: can not get environment.");
        } else {
            ICacheHandler.Event event = null;
            event = new ICacheHandler.Event(getChannelName(), environment, evs);
            // The event is cached before any report decision, so it is kept even when no upload
            // follows.
            mChannelManager.getCacheHandler().writeEvent(event);

            //是否可以上报
            if (!mChannelManager.checkUUID() && !mChannelManager.checkDPID()) {
                LogUtil.i("mt-statistics", "Channel - writeEvent: can not get uuid or dpid .");
                // Returning here leaves the event in the cache without polling strategies.
                return;
            }
            //合并默认策略和自定义策略，任一策略需要上报即上报
            List<IReportStrategy> reportStrategies = new LinkedList<IReportStrategy>();
            // Copies under the lock so that needReport() calls run without holding it. Default
            // strategies come first and are therefore polled first.
            synchronized (mReportStrategies) {
                reportStrategies.addAll(mChannelManager.getDefaultReportStrategies());
                if (mReportStrategies.size() > 0) {
                    reportStrategies.addAll(mReportStrategies);
                }
            }
            for (IReportStrategy reportStrategy : reportStrategies) {
                // Polling stops at the first strategy that returns true, so later strategies are
                // not called for this event. For example, with defaults [A:false, B:true] and
                // custom [C], A and B are polled, one report runs, and C is skipped.
                if (reportStrategy.needReport()) {
                    report();
                    break;
                }
            }
        }
    }
}
