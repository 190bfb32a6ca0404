/*
 * Defines the storage contract for buffered statistics events. Each Event holds a channel name, an
 * environment snapshot and the serialized event body, and the interface writes, reads up to a
 * limit, removes and counts these records, singly or in batches.
 */
package com.meituan.android.common.statistics.cache;

import java.util.List;

/**
 * 数据存储接口
 */
public interface ICacheHandler {

    /**
     * Storage record for one event. The id stays 0 until a storage implementation assigns one
     * through setId.
     */
    static class Event {
        private int id = 0;
        private String channel;
        private String environment;
        private String evs;

        public Event(String channel, String environment, String evs) {
            this.channel = channel;
            this.environment = environment;
            this.evs = evs;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getEnvironment() {
            return environment;
        }

        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        public String getEvs() {
            return evs;
        }

        public void setEvs(String evs) {
            this.evs = evs;
        }

        /**
         * Returns a boolean rather than an ordering. It matches on channel and environment only
         * and ignores id and evs, so two different event bodies from the same channel and
         * environment count as equal. A null argument throws NullPointerException unless this
         * itself is null.
         */
        public boolean compareTo(Event event) {
            return this == event || ((channel != null ? channel.equals(event.channel) : event.channel == null) &&
                    (environment != null ? environment.equals(event.environment) : event.environment == null));
        }
    }

    /**
     * 写入event
     * @param event
     */
    void writeEvent(Event event);

    /**
     * 批量写入event
     * @param events
     */
    void writeEvent(List<Event> events);

    /**
     * 读取event
     * @param reportLimit
     * @return
     */
    List<Event> getEvent(int reportLimit);

    /**
     * 删除event
     * @param event
     */
    void removeEvent(Event event);

    /**
     * 删除批量事件
     * @param events
     */
    void removeEvent(List<Event> events);

    /**
     * 读取event数目
     * @return
     */
    int getCount();
}
