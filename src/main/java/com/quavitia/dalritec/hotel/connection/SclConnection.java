/*
 * Spreads Request objects over three worker queues, each drained by its own AsyncTask that makes
 * the HTTP calls one after another. appendRequest ignores a request equal to one already queued or
 * in flight on any worker; otherwise it gives the request to the worker with the fewest queued
 * items. A worker takes the head of its list under its lock, posts the start callback to the
 * request's Handler and runs the call with a fresh DefaultHttpClient. It then posts success with
 * the UTF-8 body, or error with the exception message.
 */
package com.quavitia.dalritec.hotel.connection;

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
import org.apache.http.util.EntityUtils;

public class SclConnection {

    private RequestTask taskA;
    private RequestTask taskB;
    private RequestTask taskC;

    /**
     * Static, so each new SclConnection resets the millisecond timeout used by the workers of
     * every instance, including ones already built.
     */
    private static int timeout = 15000;//连接、写读超时时间

    public SclConnection(int timeout) {
        SclConnection.timeout = timeout;
        taskA = new RequestTask("A");
        taskB = new RequestTask("B");
        taskC = new RequestTask("C");
    }

    public void appendRequest(Request request) {
        if (request != null) {
            boolean rea = false;
            boolean reb = false;
            boolean rec = false;
            rea = taskA.hasRequest(request);
            reb = taskB.hasRequest(request);
            rec = taskC.hasRequest(request);
            // Duplicates are found with Request.equals, checking each worker's queue and its
            // current request.
            if (!rea && !reb && !rec) {
                RequestTask task = getMinSizeTask();
                task.appendRequest(request);
            }
        }
    }

    /**
     * Clearing drops only waiting requests. A call already in flight still completes and posts its
     * callbacks.
     */
    public void clear() {
        taskA.clearItems();
        taskB.clearItems();
        taskC.clearItems();
    }

    /**
     * Collections.sort is stable, so on a tie the earlier of A, B, C wins: sizes 2, 0, 0 pick B.
     * Sizes count queued items only, so a worker busy with its last request reads 0.
     */
    private RequestTask getMinSizeTask() {

        List<RequestTask> tasks = new ArrayList<RequestTask>();
        tasks.add(taskA);
        tasks.add(taskB);
        tasks.add(taskC);
        Collections.sort(tasks, new Comparator<RequestTask>() {

            @Override
            public int compare(RequestTask lhs, RequestTask rhs) {
                return lhs.getItemSize() - rhs.getItemSize();
            }
        });


        return tasks.get(0);
    }

    public static class RequestTask {

        /**
         * This one-element array serves only as the lock object for this worker's list and stop
         * decision.
         */
        private byte[] sync = {0};

        /**
         * hasRequest checks currentRequest for the in-flight call. workingRequest is the item the
         * loop is handling.
         */
        private Request currentRequest = null;
        private Request workingRequest = null;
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
                return items.contains(request) || (currentRequest != null && currentRequest.equals(request));
            }
        }

        void appendRequest(Request request) {
            if (request != null) {
                synchronized (sync) {
                    items.add(request);
                    // The add and the running check share the lock that sizeOrStop uses to clear
                    // running. So an item added just after a worker decides to stop makes this
                    // call start a new DoTask.
                    if (!running) {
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

        private class DoTask extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                running = true;


                // The loop keeps taking items until sizeOrStop finds the list empty and clears
                // running, so one DoTask can serve many requests.
                int size = sizeOrStop();
                while (size > 0) {
                    synchronized (sync) {
                        // Checked again under the lock because clearItems may have emptied the
                        // list after sizeOrStop returned.
                        if (items.isEmpty()) {
                            running = false;
                            return null;
                        }
                        workingRequest = items.get(0);
                        currentRequest = workingRequest;

                        items.remove(0);
                    }

                    if (workingRequest != null) {
                        // callbacks run later on the handler, so they keep this request
                        final Request request = workingRequest;
                        final Handler handler = request.getHandler();
                        // With no Handler the call still runs, but none of its callbacks are
                        // delivered.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.onRequestStarted(RequestTask.this);
                                }
                            });
                        }

                        HttpParams httpParames = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParames, timeout);
                        HttpConnectionParams.setSoTimeout(httpParames, timeout);
                        // A new client for each request applies the current static timeout to both
                        // connecting and socket reads.
                        HttpClient hc = new DefaultHttpClient(httpParames);

                        try {

                            HttpResponse hr = hc.execute(request.getHttpUriRequest());
                            // Any HTTP status reaches this point. The body text is passed to
                            // onRequestSccessful whatever the status code.
                            final String body = EntityUtils.toString(hr.getEntity(), "UTF-8");

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        request.onRequestSccessful(RequestTask.this, body);
                                    }
                                });
                            }

                        } catch (final Exception e) {
                            // Connection failures, timeouts and other exceptions land here.
                            // getMessage can be null for exceptions built without a message.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        request.onRequestError(RequestTask.this, e.getMessage());
                                    }
                                });
                            }
                        }
                    }

                    // Cleared after the call so hasRequest no longer counts this request as a
                    // duplicate.
                    currentRequest = null;

                    size = sizeOrStop();
                }
                return null;
            }

            private int sizeOrStop() {
                synchronized (sync) {
                    int size = items.size();
                    if (size == 0) {
                        running = false;
                    }
                    return size;
                }
            }
        }


    }
}
