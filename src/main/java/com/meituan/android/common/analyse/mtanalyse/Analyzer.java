/*
 * Records analytics events in a local SQLite store and uploads them to a collector over HTTP.
 * logEvent builds an Event, inserts it through DbController and notifies listeners, then asks each
 * ReportStrategy whether to upload. A positive answer starts a single background EventReportTask,
 * guarded by mIsReporting, which posts stored events in batches and deletes the ones the server
 * accepts. Every upload runs the interceptors to build an info map, adds its own payload,
 * serializes it to JSON and sends it as a form that may be gzip-compressed. onStart and onStop
 * count live activities, so only the first start and the last stop log the start and quit events.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.AnalyseModernAsyncTask;

import com.meituan.android.common.analyse.mtanalyse.bean.EventWrapper;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.interfaces.AnalyseInterceptor;
import com.meituan.android.common.analyse.mtanalyse.interfaces.JsonSerializer;
import com.meituan.android.common.analyse.mtanalyse.interfaces.ReportStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Analyzer {
    /**
     * Upper bound on rows pulled per upload request. EventReportTask passes it as the query limit,
     * so 250 stored events go out as posts of 100, 100 and 50.
     */
    public static final int MAX_REPORT_EVENT_AMOUNT = 100;
    private static final String URL = "http://collector.example/data/collect.json";
    private static final String DEBUG_URL = "http://192.168.2.228/data/collect.json";
    private static final String DB_NAME = "meituan_analyse.db";

    /**
     * Read at each post to choose DEBUG_URL over URL, so toggling it affects only uploads that
     * start afterwards.
     */
    private boolean mIsDebug;
    private final JsonSerializer mJsonSerializer;
    private final HttpClient mHttpClient;

    private final Set<EventListener> mEventListeners;

    private final Set<StartQuitEventListener> mStartQuitEventListeners;

    private final List<AnalyseInterceptor> mInterceptors;

    private final List<ReportStrategy> mReportStrategies;

    /**
     * Timestamp in seconds of the latest start event; onStop sends it as "st" in the quit event.
     */
    private int mStartTime;

    private DbController dbController;
    /**
     * True while an EventReportTask is running. report sets it with compareAndSet and
     * onPostExecute clears it, so a report call made while an upload loop runs starts nothing.
     */
    private AtomicBoolean mIsReporting;

    /**
     * The default interceptors and strategies are added last, once the collections exist. Anything
     * added later through the add methods runs after these defaults.
     */
    public Analyzer(final Context context, JsonSerializer jsonSerializer, HttpClient httpClient) {
        dbController = new DbController(DbOpenHelper.getInstance(context, DB_NAME));
        mInterceptors = new ArrayList<AnalyseInterceptor>();
        mReportStrategies = new ArrayList<ReportStrategy>();
        mEventListeners = new HashSet<EventListener>();
        mStartQuitEventListeners = new HashSet<StartQuitEventListener>();
        mJsonSerializer = jsonSerializer;
        mHttpClient = httpClient;
        mIsReporting = new AtomicBoolean(false);
        addDefaultInterceptors(context);
        addDefaultReportStrategies(context);

    }

    public void setDebug(boolean debug) {
        mIsDebug = debug;
    }

    private void addDefaultInterceptors(Context context) {
        mInterceptors.add(new DeviceInfoInterceptor(context));
        mInterceptors.add(new AppInfoInterceptor(context));
    }

    /**
     * Order matters here: onEventLogged stops consulting strategies after the first one that asks
     * for a report, so a later strategy may never see a given event.
     */
    protected void addDefaultReportStrategies(Context context) {
        mReportStrategies.add(new QuitEventReportStrategy());
        mReportStrategies.add(new CountReportStrategy(dbController));
        mReportStrategies.add(new OrderEventReportStrategy());
    }

    public void addInterceptors(List<AnalyseInterceptor> interceptors) {
        mInterceptors.addAll(interceptors);
    }

    public void addReportStrategies(List<ReportStrategy> strategies) {
        mReportStrategies.addAll(strategies);
    }

    public void addReportStrategie(ReportStrategy strategie) {
        mReportStrategies.add(strategie);
    }

    /**
     * Listeners are kept in a HashSet, so registering the same listener twice keeps one entry and
     * notification order is unspecified; null is rejected.
     */
    public void registerEventListener(EventListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException();
        }
        mEventListeners.add(listener);
    }

    public void unRegisterEventListener(EventListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException();
        }
        mEventListeners.remove(listener);
    }

    public void registerStartQuitEventListener(StartQuitEventListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException();
        }
        mStartQuitEventListeners.add(listener);
    }

    public void unregisterStartQuitEventListener(StartQuitEventListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException();
        }
        mStartQuitEventListeners.remove(listener);
    }

    /**
     * Plain counter with no locking, raised by onStart and lowered by onStop. The transitions from
     * 0 to 1 and from 1 to 0 mark app start and quit.
     */
    private int mActivitysAlive;

    /**
     * Only the call that moves the counter from 0 logs "start". For example, a second activity
     * starting while one is visible just raises the count to 2.
     */
    public void onStart(Activity activity) {
        if (mActivitysAlive == 0) {
            Event event = logEvent("start", null);
            mStartTime = event.getTm();
            for (StartQuitEventListener listener : mStartQuitEventListeners) {
                listener.onStart(event, activity);
            }
        }
        mActivitysAlive++;
    }

    /**
     * Decrements first, so the stop that brings the count to 0 logs "quit" with the stored start
     * time under "st". An unmatched onStop drives the count negative and logs no quit.
     */
    public void onStop(Activity activity) {
        mActivitysAlive--;
        if (mActivitysAlive == 0) {
            Map<String, Object> val = new HashMap<String, Object>();
            val.put("st", mStartTime);
            Event event = logEvent("quit", val);
            for (StartQuitEventListener listener : mStartQuitEventListeners) {
                listener.onQuit(event, activity);
            }
        }
    }

    /**
     * Listeners see the event after it is stored. Once any strategy returns true, needReport stays
     * true and the || short-circuits, so the remaining strategies are not asked; the result is the
     * OR of the strategies evaluated in list order.
     */
    private void onEventLogged(Event event) {
        for (EventListener eventListener : mEventListeners) {
            eventListener.onEventLogged(event);
        }
        boolean needReport = false;
        for (ReportStrategy reportStrategy : mReportStrategies) {
            if (needReport || reportStrategy.needReport(event)) {
                needReport = true;
                continue;
            }
            needReport = false;
        }
        if (needReport) {
            report();
        }
    }

    /**
     * Sends one ad hoc upload with the given type and the caller's map merged into the interceptor
     * info. Nothing is stored locally and a failed post is not retried.
     */
    public void reportInfo(Map<String, Object> info, String type) {
        new InfoReportTask(info, type).exe();
    }

    /**
     * The event is persisted before listeners and strategies run, so a report triggered here can
     * already include it in the queried batch.
     */
    public Event logEvent(String nm, Map<String, Object> values) {
        Event event = createEvent(nm, values);
        dbController.insert(event);
        onEventLogged(event);
        return event;
    }

    /**
     * The time is seconds since the epoch truncated to int, e.g. 1,700,000,123,456 ms becomes
     * 1,700,000,123. A null map is stored as an empty string rather than serialized.
     */
    private Event createEvent(String nm, Map<String, Object> values) {
        Event event = new Event();
        event.setNm(nm);
        event.setTm((int) (System.currentTimeMillis() / 1000));
        if (values == null) {
            event.setVal("");
        } else {
            event.setVal(mJsonSerializer.serialize(values));
        }
        return event;
    }

    /**
     * compareAndSet lets only one caller start a task, and later triggers are dropped while it
     * runs. The running loop keeps draining the table until it is empty or a post fails.
     */
    private void report() {
        if (mIsReporting.compareAndSet(false, true)) {
            new EventReportTask().exe();
        }
    }

    /**
     * Builds a fresh map on each call, with each interceptor filling the same map in list order.
     */
    public Map<String, Object> getContent() {
        Map<String, Object> info = new HashMap<String, Object>();
        if (null != mInterceptors) {
            for (AnalyseInterceptor interceptor : mInterceptors) {
                interceptor.process(info);
            }
        }
        return info;
    }

    /**
     * Base upload task: doInBackground posts once. Subclasses change the payload by overriding
     * getContent, which httpPost calls while building the form.
     */
    private class ReportTask extends AnalyseModernAsyncTask<Void, Void, Boolean> {

        private final String type;

        private ReportTask(String type) {
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return httpPost();
        }

        /**
         * Posts two form fields, type and content (the JSON of getContent), wrapped in
         * GzipCompressingEntity. Success means the response body parses as JSON whose "status" is
         * 200, while any exception or throwable leaves result false. The entity is consumed on
         * every path so the client can release the connection.
         */
        protected boolean httpPost() {
            boolean result = false;
            HttpEntity entity = null;
            HttpPost request = new HttpPost(mIsDebug ? DEBUG_URL : URL);
            List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
            paramList.add(new BasicNameValuePair("type", type));
            paramList.add(new BasicNameValuePair("content", mJsonSerializer
                    .serialize(getContent())));
            try {
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(paramList, "UTF-8");
                request.setEntity(new GzipCompressingEntity(form));
                HttpResponse response = mHttpClient.execute(request);
                if (response != null) {
                    entity = response.getEntity();
                    JSONObject obj = new JSONObject(EntityUtils.toString(entity));
                    // optInt returns 0 when status is missing or not numeric, which counts as
                    // failure.
                    result = obj.optInt("status") == 200;
                }

            } catch (Exception e) {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e1) {
                    }
                }
                return result;
            } catch (Throwable e) {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e1) {
                    }
                }
                return result;
            }
            if (null != entity) {
                try {
                    entity.consumeContent();
                } catch (IOException ignore) {
                }
            }
            return result;
        }

        /**
         * Called from httpPost on the background thread, so interceptors run off the caller's
         * thread during uploads.
         */
        protected Map<String, Object> getContent() {
            Map<String, Object> info = new HashMap<String, Object>();
            for (AnalyseInterceptor interceptor : mInterceptors) {
                interceptor.process(info);
            }
            return info;
        }

        /**
         * Above API 10 the task runs on THREAD_POOL_EXECUTOR, so several report tasks can run
         * concurrently; older versions use plain execute.
         */
        public void exe() {
            if (Build.VERSION.SDK_INT > 10) {
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }
    }

    private class InfoReportTask extends ReportTask {

        private final Map<String, Object> info;

        private InfoReportTask(Map<String, Object> info, String type) {
            super(type);
            this.info = info;
        }

        /**
         * Caller keys are applied after the interceptor info, so a caller key replaces an
         * interceptor key of the same name. A null info sends the interceptor info alone.
         */
        @Override
        protected Map<String, Object> getContent() {
            Map<String, Object> content = super.getContent();
            if (null != info) {
                content.putAll(info);
            }
            return content;
        }

    }

    private class EventReportTask extends ReportTask {
        /**
         * Current batch, set before each httpPost so that getContent can put it under "evs". It is
         * the same list later passed to delete.
         */
        private List<Event> events;

        public EventReportTask() {
            super("stat");
        }

        /**
         * Drains the table in batches: it queries up to 100 rows, posts them, deletes them only
         * after a 200 status, and repeats. It stops on an empty query, a failed post or a count of
         * 0, so unsent rows stay for the next trigger. It always returns true; the outcome shows
         * only in what remains in the table.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            while (true) {
                List<Event> events = dbController.query(MAX_REPORT_EVENT_AMOUNT);
                if (events == null || events.size() == 0) {
                    break;
                }
                this.events = events;
                boolean status = httpPost();
                if (status) {
                    dbController.delete(events);
                    // count also returns 0 on a database error, which ends the loop early.
                    if (dbController.count() <= 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return true;
        }

        @Override
        protected Map<String, Object> getContent() {
            Map<String, Object> info = super.getContent();
            List<EventWrapper> evs = new ArrayList<EventWrapper>();
            if (null != events) {
                for (Event event : events) {
                    evs.add(new EventWrapper(event));
                }
            }
            info.put("evs", evs);
            return info;
        }

        /**
         * Runs on the main thread after the loop ends and reopens report for the next trigger.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mIsReporting.set(false);
        }
    }

    /**
     * Buffers and gzips the wrapped form only when its declared length exceeds 10,240 bytes. A
     * 12,000-byte form is compressed in memory, while a 5,000-byte form, or one of unknown length
     * (-1), is sent unchanged. After compression, every getter reports the compressed bytes and a
     * gzip Content-Encoding.
     */
    static class GzipCompressingEntity extends HttpEntityWrapper {
        static final int COMPRESS_SIZE = 1024 * 10;
        private byte[] compressedBytes;

        public GzipCompressingEntity(final HttpEntity entity) throws IOException {
            super(entity);
            if (wrappedEntity.getContentLength() > COMPRESS_SIZE) {
                final InputStream wrappedin = wrappedEntity.getContent();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
                        byteArrayOutputStream);
                final byte buffer[] = new byte[4096];
                int n;
                while (-1 != (n = wrappedin.read(buffer))) {
                    gzipOutputStream.write(buffer, 0, n);
                }
                // Closing the gzip stream writes its trailer; calling toByteArray before this
                // would miss it.
                gzipOutputStream.close();
                compressedBytes = byteArrayOutputStream.toByteArray();
            }
        }

        @Override
        public Header getContentEncoding() {
            return compressedBytes == null ? super.getContentEncoding()
                    : new BasicHeader("Content-Encoding", "gzip");
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            return compressedBytes == null ? super.getContent() : new ByteArrayInputStream(
                    compressedBytes);
        }

        @Override
        public long getContentLength() {
            return compressedBytes == null ? super.getContentLength() : compressedBytes.length;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            if (compressedBytes == null) {
                super.writeTo(outstream);
            } else {
                if (outstream == null) {
                    throw new IllegalArgumentException("Output stream may not be null");
                }
                outstream.write(compressedBytes);
                outstream.flush();
            }
        }
    }

    /**
     * Lets callers supply how an Analyzer is obtained for a Context.
     */
    public interface AnalyzerFactory {

        Analyzer getAnalyzer(Context context);

    }

}
