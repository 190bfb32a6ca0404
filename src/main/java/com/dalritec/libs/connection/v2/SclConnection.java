/*
 * Spreads requests over three queues labelled A, B and C, each draining its own list one request
 * at a time in an AsyncTask. appendRequest drops a request if any queue holds an equal one waiting
 * or running; otherwise it gives the request to the queue with the fewest waiting items. Each
 * queue's items, active request and running flag are shared between callers and its background
 * loop and guarded by its sync lock. A new DoTask is started only when the queue is not running.
 */
package com.dalritec.libs.connection.v2;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 将请求分配到三个串行执行的请求队列中，重复的请求会被忽略
 */
public class SclConnection {
    /**
     * Static, so every instance shares it and the last constructor call sets it.
     */
    private static int timeout = 15000;

    private RequestTask taskA;
    private RequestTask taskB;
    private RequestTask taskC;

    public SclConnection(int timeout) {
        SclConnection.timeout = timeout;
        taskA = new RequestTask("A");
        taskB = new RequestTask("B");
        taskC = new RequestTask("C");
    }

    public void appendRequest(Request request) {
        if (request != null) {
            boolean ahas = taskA.hasRequest(request);
            boolean bhas = taskB.hasRequest(request);
            boolean chas = taskC.hasRequest(request);
            // Nothing is reported for a dropped duplicate; its callbacks simply never fire.
            if (!ahas && !bhas && !chas) {
                RequestTask task = getMinSizeTask();
                task.appendRequest(request);
            }
        }
    }

    /**
     * Only waiting items are removed; a request already executing still finishes and delivers its
     * callbacks.
     */
    public void clear() {
        taskA.clearItems();
        taskB.clearItems();
        taskC.clearItems();
    }

    private RequestTask getMinSizeTask() {
        List<RequestTask> tasks = new ArrayList<RequestTask>();
        tasks.add(taskA);
        tasks.add(taskB);
        tasks.add(taskC);
        // Collections.sort is stable, so ties go to A, then B, then C; with sizes A=2, B=0, C=0
        // the request goes to B. The counts exclude the request being executed.
        Collections.sort(tasks, new Comparator<RequestTask>() {
            @Override
            public int compare(RequestTask lhs, RequestTask rhs) {
                return lhs.getItemSize() - rhs.getItemSize();
            }
        });
        return tasks.get(0);
    }

    public static class RequestTask {
        private byte[] sync = new byte[1];
        private Request activeRequest = null;
        Request workingRequest = null;
        private List<Request> items = new ArrayList<Request>();
        private boolean running = false;

        private String flag;

        RequestTask(String flag) {
            this.flag = flag;
        }

        public String getFlag() {
            return flag;
        }

        public int getItemSize() {
            synchronized (sync) {
                return items.size();
            }
        }

        public boolean hasRequest(Request request) {
            synchronized (sync) {
                // Matches an equal request both while it waits in the list and while it is the one
                // being executed.
                return items.contains(request) || (activeRequest != null && activeRequest.equals(request));
            }
        }

        void appendRequest(Request request) {
            if (request != null) {
                synchronized (sync) {
                    // The item is added before running is tested, under the same lock, so a live
                    // loop will pick it up.
                    items.add(request);
                    if (!running) {
                        running = true;
                        execute();
                    }
                }
            }
        }

        void clearItems() {
            synchronized (sync) {
                items.clear();
            }
        }

        private void execute() {
            new DoTask().execute();
        }

        class DoTask extends AsyncTask<String, String, String> {
            private DoTask() {}

            private int recheckSize() {
                synchronized (sync) {
                    int size = items.size();
                    // running is cleared inside the same lock as the size check. An append
                    // therefore lands either before it, and the loop sees the item, or after it,
                    // and starts a new task.
                    if (size == 0) running = false;
                    return size;
                }
            }

            @Override
            protected String doInBackground(String... params) {
                running = true;
                int size = recheckSize();
                while (size > 0) {
                    // pop locked item
                    synchronized (sync) {
                        // The head is read, made active and removed in one lock section, so
                        // hasRequest still finds it after it leaves the list.
                        workingRequest = items.isEmpty() ? null : items.get(0);
                        activeRequest = workingRequest;
                        if (!items.isEmpty()) items.remove(0);
                    }
                    if (workingRequest != null) {
                        // callbacks run later on the handler's thread, so keep the current request
                        final Request request = workingRequest;
                        final Handler handler = request.getHandler();
                        // With no handler the request still runs, but none of its callbacks are
                        // delivered.
                        if (handler != null) handler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.onRequestStarted(RequestTask.this);
                            }
                        });
                        // run a request
                        HttpParams httpParames = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParames, timeout);
                        HttpConnectionParams.setSoTimeout(httpParames, timeout);
                        HttpClient client = new DefaultHttpClient(httpParames);
                        try {
                            HttpResponse response = client.execute(request.getHttpUriRequest());
                            // Any HTTP status, including error codes, leads to onRequestSccessful;
                            // only exceptions go to onRequestError.
                            final String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            if (handler != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.onRequestSccessful(RequestTask.this, result);
                                }
                            });
                        } catch (final Exception e) {
                            // Any exception from building, sending or reading the request reports
                            // only its message, which may be null.
                            if (handler != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.onRequestError(RequestTask.this, e.getMessage());
                                }
                            });
                        }
                    }
                    // Cleared before the recheck so that a finished request no longer counts as a
                    // duplicate and can be queued again.
                    activeRequest = null;
                    // recheck size
                    size = recheckSize();
                }
                return null;
            }
        }
    }
}
