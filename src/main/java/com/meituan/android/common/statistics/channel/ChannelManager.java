/*
 * Registry that lazily creates one Channel per name and passes each the manager itself, so
 * channels reach the shared cache, the default report strategies and the merged environment. The
 * environment is rebuilt on every getDefaultEnvironment call: SDK defaults first, then the app's
 * IEnvironment on top. Later changes on either side therefore show up without re-registering.
 */
package com.meituan.android.common.statistics.channel;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.strategy.DefaultStrategy;
import com.meituan.android.common.statistics.strategy.IReportStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one Channel per name, the event cache they share, and the environment that every channel
 * starts from: the SDK's defaults, then the app's IEnvironment fields.
 */
public class ChannelManager {
    private final ICacheHandler mCacheHandler;
    private final DefaultEnvironment mDefaultEnvironment;
    private final IEnvironment mEnvironment;
    private final Map<String, Channel> mChannels = new ConcurrentHashMap<String, Channel>();
    /**
     * Seeded with a single DefaultStrategy over the shared cache. The field itself is returned, so
     * callers that add to the list change it for everyone.
     */
    private final List<IReportStrategy> mDefaultReportStrategies = new ArrayList<IReportStrategy>();

    public ChannelManager(ICacheHandler cacheHandler, DefaultEnvironment defaultEnvironment, IEnvironment environment) {
        mCacheHandler = cacheHandler;
        mDefaultEnvironment = defaultEnvironment;
        mEnvironment = environment;
        mDefaultReportStrategies.add(new DefaultStrategy(cacheHandler));
    }

    public synchronized Channel getChannel(String channelName) {
        // Null is mapped to "", so a null name and an empty name share one channel;
        // ConcurrentHashMap rejects null keys.
        String name = channelName == null ? "" : channelName;
        Channel channel = mChannels.get(name);
        // The check-then-put is atomic only because the method is synchronized; the concurrent map
        // alone would not stop two channels from being created for one name.
        if (channel == null) {
            channel = new Channel(name, this);
            mChannels.put(name, channel);
        }
        return channel;
    }

    public boolean checkUUID() {
        return !TextUtils.isEmpty(getDefaultEnvironment().get("uuid"));
    }

    public boolean checkDPID() {
        return !TextUtils.isEmpty(getDefaultEnvironment().get("dpid"));
    }

    public Map<String, String> getDefaultEnvironment() {
        // Copied, so app overrides never write into the live default map.
        Map<String, String> environment = new HashMap<String, String>(mDefaultEnvironment.getEnvironment());
        if (mEnvironment != null && mEnvironment.getEnvironment() != null) {
            for (Map.Entry<String, String> entry : mEnvironment.getEnvironment().entrySet()) {
                // Skipping nulls means the app cannot erase a default by mapping it to null.
                if (entry.getKey() != null && entry.getValue() != null) {
                    environment.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return environment;
    }

    public ICacheHandler getCacheHandler() {
        return mCacheHandler;
    }

    public List<IReportStrategy> getDefaultReportStrategies() {
        return mDefaultReportStrategies;
    }
}
