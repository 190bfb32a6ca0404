/*
 * Caches HTTP responses on disk through DiskCache, storing each request under three entries
 * derived from one MD5 key: metadata (key.0), body (key.1) and a commit marker (key.2) that holds
 * the long 1 once the body is complete. writeResponse invalidates the old marker, writes metadata
 * at once, and returns a response whose body stream copies each byte it reads into the body entry.
 * The marker is written only when that stream reaches its end. readResponse accepts an entry only
 * when the marker reads 1, then rebuilds status and headers from the metadata and streams the body
 * from disk. Requests without an origin key must also match the stored URL, method and Vary
 * headers.
 */
package com.sankuai.meituan.retrofit2.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.diskcache.DiskCache;
import com.sankuai.meituan.retrofit2.CacheOrigin;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Headers;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.cache.internal.Util;
import com.sankuai.meituan.retrofit2.cache.internal.http.StatusLine;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RetrofitCache implements Cache {

    /**
     * Suffixes appended to the URL key to name the three disk entries of one cached response; for
     * example an MD5 key k gives entries k.0, k.1 and k.2.
     */
    private static final int ENTRY_METADATA = 0;

    /**
     * Body entry: the raw response bytes as CacheInputStream copies them while the caller reads.
     */
    private static final int ENTRY_BODY = 1;

    /**
     * Commit entry: holds the long 1 once the body has been fully written; readResponse treats a
     * missing entry or any other value as a miss.
     */
    private static final int ENTRY_COMMIT = 2;

    /**
     * Plain value holder for a response rebuilt from the metadata entry; each accessor returns the
     * field given to the constructor.
     */
    private static class CacheRawResponse implements RawResponse {

        private String url;

        private int code;

        private String reason;

        private List<Header> headers;

        private ResponseBody body;

        public CacheRawResponse(String url, int code, String reason, List<Header> headers, ResponseBody body) {
            this.url = url;
            this.code = code;
            this.reason = reason;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public int code() {
            return code;
        }

        @Override
        public String reason() {
            return reason;
        }

        @Nullable
        @Override
        public List<Header> headers() {
            return headers;
        }

        @Override
        public ResponseBody body() {
            return body;
        }
    }

    /**
     * Body of a cache hit, read straight from the disk body entry; contentType and contentLength
     * come from the stored response headers, with -1 as length when none was stored or it did not
     * parse.
     */
    private static class CacheResponseBody extends ResponseBody {

        private DiskCache.Source bodySource;

        private String contentType;

        private long contentLength;

        public CacheResponseBody(DiskCache.Source bodySource, String contentType, long contentLength) {
            this.bodySource = bodySource;
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        @Override
        public String contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            return contentLength;
        }

        @Override
        public InputStream source() {
            return bodySource.inputStream();
        }

        /**
         * An IOException while closing is printed and swallowed, so closing a cached body never
         * throws.
         */
        @Override
        public void close() {
            try {
                bodySource.inputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Body handed to the caller on a cache write: type and length come from the network body,
     * while its stream is wrapped so that reading it fills the body entry.
     */
    private static class CacheWritingResponseBody extends ResponseBody {
        private InputStream inputStream;
        private ResponseBody originalResponseBody;

        public CacheWritingResponseBody(DiskCache diskCache, String bodyEntryName, String commitEntryName, ResponseBody originalResponseBody) {
            this.originalResponseBody = originalResponseBody;
            // When the network body has no stream, no editors are opened and source() returns
            // null, so nothing reaches the body or commit entries.
            if (this.originalResponseBody.source() != null) {
                inputStream = new CacheInputStream(diskCache, bodyEntryName, commitEntryName, this.originalResponseBody.source());
            }
        }


        @Override
        public String contentType() {
            return originalResponseBody.contentType();
        }

        @Override
        public long contentLength() {
            return originalResponseBody.contentLength();
        }

        @Override
        public InputStream source() {
            return inputStream;
        }
    }

    /**
     * Tee stream: bytes returned to the caller are also written to the body editor, and reaching
     * end of stream commits the body and writes the commit marker. cacheNeedCommit is true while
     * bytes have been saved but the marker is not yet written; cacheRequestClosed limits the
     * end-of-stream commit to one run.
     */
    private static class CacheInputStream extends InputStream {

        private DiskCache.Editor bodyEditor = null;
        private DiskCache.Editor commitEditor = null;
        boolean cacheRequestClosed = false;
        boolean cacheNeedCommit = false;

        private InputStream originalInputStream;


        public CacheInputStream(DiskCache diskCache, String bodyEntryName, String commitEntryName, InputStream originalInputStream) {
            // Either editor may be null when the disk cache will not open that entry; save then
            // does nothing and close skips that editor.
            bodyEditor = diskCache.edit(bodyEntryName);
            commitEditor = diskCache.edit(commitEntryName);
            this.originalInputStream = originalInputStream;
        }

        @Override
        public int available() throws IOException {
            return originalInputStream.available();
        }

        @Override
        public void close() throws IOException {
            // A caller may close without having read the final -1. One extra read decides: -1
            // means the body was complete and may still be committed, while another byte or an
            // error means the stored body would be truncated, so the commit is dropped.
            if (cacheNeedCommit) {
                try {
                    int nextByte = originalInputStream.read();
                    if (nextByte != -1) {
                        cacheNeedCommit = false;
                    }
                } catch (Throwable e) {
                    cacheNeedCommit = false;
                }
            }
            // The network stream is closed before the editors, so it is released even when
            // committing fails.
            originalInputStream.close();
            try {
                if (bodyEditor != null) {
                    if (cacheNeedCommit) {
                        bodyEditor.commit();
                    }
                    bodyEditor.close();
                }
                if (commitEditor != null) {
                    if (cacheNeedCommit) {
                        // Same marker as the end-of-stream path in save: the long 1 that
                        // readResponse checks.
                        commitEditor.writeLong(1);
                        commitEditor.writeUtf8LineStrict();
                        commitEditor.commit();
                    }
                    commitEditor.close();
                }
            } catch (IOException e) {
                try {
                    bodyEditor.close();
                    commitEditor.close();
                    bodyEditor.clean();
                    commitEditor.clean();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } finally {
                // Reset so a second close does not try to commit again.
                cacheNeedCommit = false;
            }
        }

        @Override
        public void mark(int readlimit) {
            originalInputStream.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return originalInputStream.markSupported();
        }

        @Override
        public int read() throws IOException {
            // A single-byte read passes only real data to save; end of stream is not passed on
            // here, so the commit from this path is left to close.
            int data = originalInputStream.read();
            if (data != -1) {
                save(new byte[]{(byte)data}, 0, 1);
            }
            return data;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            // The length from the network stream is passed as is, so -1 reaches save and runs the
            // end-of-stream commit.
            int len = originalInputStream.read(buffer);
            save(buffer, 0, len);
            return len;
        }

        private void save(byte[] buffer, int offset, int len) {
            // Missing editors mean this response is not being cached; the bytes still go back to
            // the caller unchanged.
            if (bodyEditor == null || commitEditor == null) {
                return;
            }
            // len -1 marks end of stream; any other value is a chunk to append. Example: reads of
            // 4096, 1200 and then -1 append 5296 bytes and then commit.
            if (len != -1) {
                try {
                    bodyEditor.writeBytes(buffer, offset, len);
                    // Records that data was saved, so close knows a commit may still be pending.
                    cacheNeedCommit = true;
                } catch (IOException e) {
                    // A write error abandons the disk copy: the pending commit is cleared and both
                    // entries are closed and cleaned.
                    cacheNeedCommit = false;
                    try {
                        bodyEditor.close();
                        commitEditor.close();
                        bodyEditor.clean();
                        commitEditor.clean();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    // The body is committed before the marker is written, so a reader that sees
                    // marker 1 finds a complete body.
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true;
                        bodyEditor.commit();
                        bodyEditor.close();
                        commitEditor.writeLong(1);
                        commitEditor.writeUtf8LineStrict();
                        commitEditor.commit();
                        commitEditor.close();
                        cacheNeedCommit = false;
                    }
                } catch (IOException e) {
                    cacheNeedCommit = false;
                    try {
                        bodyEditor.close();
                        commitEditor.close();
                        bodyEditor.clean();
                        commitEditor.clean();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            // Same tee as read(byte[]), honouring the caller's offset so the saved bytes are
            // exactly those placed in the buffer.
            int len = originalInputStream.read(buffer, byteOffset, byteCount);
            save(buffer, byteOffset, len);
            return len;
        }

        @Override
        public synchronized void reset() throws IOException {
            originalInputStream.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return originalInputStream.skip(byteCount);
        }
    }

    private DiskCache diskCache;

    /**
     * Opens the disk cache in the given folder, passing maxSize to DiskCache as its size limit.
     */
    public RetrofitCache(File folder, long maxSize) {
        diskCache = DiskCache.create(folder.getAbsolutePath(), maxSize);
    }

    private static String getEntryMetadataKey(Request request) {
        return getUrlKey(request) + "." + ENTRY_METADATA;
    }

    private static String getEntryBodyKey(Request request) {
        return getUrlKey(request) + "." + ENTRY_BODY;
    }

    private static String getEntryCommitKey(Request request) {
        return getUrlKey(request) + "." + ENTRY_COMMIT;
    }

    /**
     * Requests with a non-empty origin key share entries by that key whatever their URL; otherwise
     * the URL itself is hashed. Both go through Util.md5Hex.
     */
    private static String getUrlKey(Request request) {
        return request.origin() != null && !TextUtils.isEmpty(request.origin().key())
                ? Util.md5Hex(request.origin().key())
                : Util.md5Hex(request.url());
    }

    /**
     * Returns null rather than a response when the commit marker is missing or not 1, the metadata
     * cannot be read, the body cannot be opened, the entry is older than the origin's valid
     * period, or the Vary check fails.
     */
    @Override
    public RawResponse readResponse(Request request) throws IOException {

        DiskCache.Source source = null;
        long longVal;
        try {
            // The commit entry is checked first; only a marker of exactly 1, written after the
            // body was committed, makes the entry usable. Its source is closed in finally before
            // the metadata is opened.
            source = diskCache.source(getEntryCommitKey(request));
            if (source == null) {
                return null;
            }
            longVal = source.readLong();
            if (longVal != 1) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (source != null) {
                source.close();
            }
        }

        try {
            source = diskCache.source(getEntryMetadataKey(request));
            if (source == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        Entry entry;
        try {
            // The Entry constructor closes the metadata source itself, on success and on failure.
            entry = new Entry(source);
        } catch (IOException e) {
            source.close();
            return null;
        }

        DiskCache.Source bodySource = null;
        RawResponse response = null;
        try {
            // The body source is opened last and, on success, backs the returned response body; it
            // is closed here when building the response fails.
            bodySource = diskCache.source(getEntryBodyKey(request));
            if (bodySource == null) {
                bodySource.close();
                return null;
            }
            // the body source stays open: it backs the returned response body
            response = entry.response(request, bodySource);
        } catch (Exception e) {
            if (bodySource != null) {
                bodySource.close();
            }
            return null;
        }

        // With an origin key the entry is found by that key alone and is returned without this
        // check; URL-keyed entries must match the request's URL, method and Vary headers.
        if (request.origin() == null || TextUtils.isEmpty(request.origin().key())) {
            if (response != null) {
                if (!entry.matches(request, response)) {
                    // A rejected hit closes its body so the open disk source is released.
                    Util.closeQuietly(response.body());
                    return null;
                }
            }
        }
        return response;
    }

    /**
     * Cleans all three entries of the request; an entry the disk cache gives no editor for is left
     * as it is, and IOExceptions are printed, not thrown.
     */
    @Override
    public void remove(Request request) throws IOException {
        try {
            DiskCache.Editor metadataEditor = diskCache.edit(getEntryMetadataKey(request));
            DiskCache.Editor bodyEditor = diskCache.edit(getEntryBodyKey(request));
            DiskCache.Editor commitEditor = diskCache.edit(getEntryCommitKey(request));
            if (metadataEditor != null) {
                metadataEditor.clean();
            }
            if (bodyEditor != null) {
                bodyEditor.clean();
            }
            if (commitEditor != null) {
                commitEditor.clean();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores metadata now and returns a wrapped response whose body fills the cache as it is read;
     * on a failure before that point the original response is returned and no new entry becomes
     * readable.
     */
    @Override
    public RawResponse writeResponse(Request request, RawResponse response) throws IOException {
        Entry entry = new Entry(request, response);
        DiskCache.Editor metadataEditor = null;
        try {
            // Getting the commit editor acts as the gate: with no editor nothing is cached and the
            // response goes back untouched.
            DiskCache.Editor oldCommitEditor = diskCache.edit(getEntryCommitKey(request));
            if (oldCommitEditor == null) {
                return response;
            }
            // Closing and cleaning the old marker invalidates any earlier copy before its metadata
            // is overwritten, so readers miss until the new body finishes and writes a fresh
            // marker.
            oldCommitEditor.close();
            oldCommitEditor.clean();
            metadataEditor = diskCache.edit(getEntryMetadataKey(request));
            if (metadataEditor == null) {
                return response;
            }
            // writeTo commits and closes the metadata editor itself.
            entry.writeTo(metadataEditor);
        } catch (IOException e) {
            // On a metadata write error the partly written entry is closed and cleaned.
            if (metadataEditor != null) {
                metadataEditor.close();
                metadataEditor.clean();
            }
            return response;
        }
        return cacheWritingResponse(request, response);
    }

    /**
     * Wraps original so its body stream is copied into the body entry and ends with the commit
     * marker; url, code, reason and headers are delegated to original. A response without a body
     * gets a null body, so no marker is written and later reads miss.
     */
    public RawResponse cacheWritingResponse(Request request, RawResponse original) {

        final RawResponse cacheResponse = original;
        String bodyEntryName = getEntryBodyKey(request);
        String commitEntryName = getEntryCommitKey(request);

        ResponseBody cacheResponseBody = null;
        if (original.body() != null) {
            cacheResponseBody = new CacheWritingResponseBody(diskCache, bodyEntryName, commitEntryName, original.body());
        }
        final ResponseBody body = cacheResponseBody;
        return new RawResponse() {
            @Override
            public String url() {
                return cacheResponse.url();
            }

            @Override
            public int code() {
                return cacheResponse.code();
            }

            @Override
            public String reason() {
                return cacheResponse.reason();
            }

            @Nullable
            @Override
            public List<Header> headers() {
                return cacheResponse.headers();
            }

            @Override
            public ResponseBody body() {
                return body;
            }
        };
    }

    /**
     * In-memory form of the metadata entry. The stream constructor parses what writeTo produces:
     * save time, expiry time, URL, method, count and lines of the Vary request headers, status
     * line, then count and lines of the response headers, each number on its own line.
     */
    private final class Entry {
        private final String url;
        private final Headers varyHeaders;
        private final String requestMethod;
        private final int code;
        private final String message;
        private final List<Header> responseHeaders;
        private final long saveMillisTime;
        private final long expiresMillisTime;

        public Entry(DiskCache.Source source) throws IOException {
            try {
                saveMillisTime = readSourceLong(source);
                expiresMillisTime = readSourceLong(source);
                url = source.readUtf8LineStrict();
                requestMethod = source.readUtf8LineStrict();
                Headers.Builder varyHeadersBuilder = new Headers.Builder();
                long varyRequestHeaderLineCount = readSourceLong(source);
                // Header lines are "Name: Value" as written by writeTo and are added leniently.
                for (int i = 0; i < varyRequestHeaderLineCount; i++) {
                    varyHeadersBuilder.addLenient(source.readUtf8LineStrict());
                }
                varyHeaders = varyHeadersBuilder.build();

                StatusLine statusLine = StatusLine.parse(source.readUtf8LineStrict());
                code = statusLine.code;
                message = statusLine.message;
                Headers.Builder responseHeadersBuilder = new Headers.Builder();
                long responseHeaderLineCount = readSourceLong(source);
                for (int i = 0; i < responseHeaderLineCount; i++) {
                    responseHeadersBuilder.addLenient(source.readUtf8LineStrict());
                }
                responseHeaders = responseHeadersBuilder.build().get();
            } finally {
                source.close();
            }
        }

        /**
         * Captures a network response for storage; the save time is the current wall-clock time,
         * and the expiry comes from the request's origin or
         * CacheOrigin.DEFAULT_EXPIRES_MILLIS_TIME when there is none.
         */
        public Entry(Request request, RawResponse response) {
            this.url = response.url();
            // Only the request headers named by the response's Vary headers are kept for later
            // matching.
            this.varyHeaders = varyHeaders(request.headers(), response.headers());
            this.requestMethod = request.method();
            this.code = response.code();
            this.message = response.reason();
            this.responseHeaders = response.headers();
            this.saveMillisTime = System.currentTimeMillis();
            if (request.origin() != null) {
                this.expiresMillisTime = request.origin().expiresMillisTime();
            } else {
                this.expiresMillisTime = CacheOrigin.DEFAULT_EXPIRES_MILLIS_TIME;
            }
        }

        /**
         * Writes the layout the stream constructor reads, then commits and closes the editor.
         * Example: two response headers are written as 2 followed by two "Name: Value" lines.
         */
        public void writeTo(DiskCache.Editor metadataEditor) throws IOException {
            metadataEditor.writeLong(saveMillisTime);
            metadataEditor.writeString("\n");
            metadataEditor.writeLong(expiresMillisTime);
            metadataEditor.writeString("\n");
            metadataEditor.writeString(url);
            metadataEditor.writeString("\n");
            metadataEditor.writeString(requestMethod);
            metadataEditor.writeString("\n");
            metadataEditor.writeLong(varyHeaders.get().size());
            metadataEditor.writeString("\n");
            for (int i = 0, size = varyHeaders.get().size(); i < size; i++) {
                metadataEditor.writeString(varyHeaders.get().get(i).getName());
                metadataEditor.writeString(": ");
                metadataEditor.writeString(varyHeaders.get().get(i).getValue());
                metadataEditor.writeString("\n");
            }

            metadataEditor.writeString(new StatusLine(code, message).toString());
            metadataEditor.writeString("\n");
            metadataEditor.writeLong(responseHeaders.size());
            metadataEditor.writeString("\n");
            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                metadataEditor.writeString(responseHeaders.get(i).getName());
                metadataEditor.writeString(": ");
                metadataEditor.writeString(responseHeaders.get(i).getValue());
                metadataEditor.writeString("\n");
            }
            metadataEditor.commit();
            metadataEditor.close();
        }

        /**
         * An entry matches only the same URL and method and, for each field named in the stored
         * response's Vary headers, the same request header values.
         */
        public boolean matches(Request request, RawResponse response) {
            return url.equals(request.url())
                    && requestMethod.equals(request.method())
                    && varyMatches(Headers.of(response.headers()), varyHeaders, request);
        }

        public RawResponse response(Request request, DiskCache.Source bodySource) throws IOException {

            // Age check, only for requests with an origin: the cutoff is now minus the origin's
            // valid period, and an entry saved before it is removed through the enclosing cache
            // and reported as a miss. Example: now 100000 and period 30000 give cutoff 70000, so
            // an entry saved at 65000 is dropped and one saved at 80000 is served. A non-positive
            // cutoff never expires anything.
            if (request.origin() != null) {
                long validMillisTime = System.currentTimeMillis() - request.origin().validMillisTime();
                if (validMillisTime > 0 && validMillisTime > this.saveMillisTime) {
                    remove(request);
                    return null;
                }
            }
            String contentType = getHead(responseHeaders, "Content-Type");
            String contentLengthString = getHead(responseHeaders, "Content-Length");
            // -1 is the length when Content-Length is absent or not a number.
            long contentLength = -1;
            if (contentLengthString != null) {
                try {
                    contentLength = Long.parseLong(contentLengthString);
                } catch (NumberFormatException ignored) {
                }
            }
            return new CacheRawResponse(url, code, message, responseHeaders, new CacheResponseBody(bodySource, contentType, contentLength));
        }
    }

    /**
     * Reads a number written by writeTo and the rest of its line, which must be empty; a non-empty
     * rest or a NumberFormatException becomes an IOException, so Entry parsing fails as a whole
     * and readResponse reports a miss.
     */
    private static long readSourceLong(DiskCache.Source source) throws IOException {
        try {
            long result = source.readLong();
            String line = source.readUtf8LineStrict();
            if (result < Long.MIN_VALUE || result > Long.MAX_VALUE || !line.isEmpty()) {
                throw new IOException("expected an int but was \"" + result + line + "\"");
            }
            return result;
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Compares, with Util.equal, the stored and the new request's values for each field named by
     * the cached response's Vary headers; with no Vary header the loop is empty and the result is
     * true.
     */
    public static boolean varyMatches(Headers cachedResponseHeaders, Headers cachedRequestHeaders, Request newRequest) {

        for (String field : varyFields(cachedResponseHeaders.get())) {
            if (!Util.equal(cachedRequestHeaders.values(field), Headers.of(newRequest.headers()).values(field))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the request headers whose names appear in the response's Vary fields. Names are
     * matched case-insensitively through the set's comparator; for example Vary: Accept-Encoding
     * keeps a request header accept-encoding: gzip.
     */
    public static Headers varyHeaders(List<Header> requestHeaders, List<Header> responseHeaders) {
        Set<String> varyFields = varyFields(responseHeaders);
        if (varyFields.isEmpty()) {
            return new Headers.Builder().build();
        }
        Headers.Builder result = new Headers.Builder();
        for (Header header : requestHeaders) {
            String fieldName = header.getName();
            if (varyFields.contains(fieldName)) {
                result.add(fieldName, header.getValue());
            }
        }
        return result.build();
    }

    /**
     * Merges the comma-separated names of each Vary header, its name compared ignoring case, into
     * one case-insensitive set, trimming spaces. Example: "Vary: Accept-Encoding, User-Agent" plus
     * "vary: accept-encoding" gives {Accept-Encoding, User-Agent}. With no Vary header the
     * immutable empty set is returned.
     */
    public static Set<String> varyFields(List<Header> responseHeaders) {
        Set<String> result = Collections.emptySet();
        for (Header header : responseHeaders) {
            if ("Vary".equalsIgnoreCase(header.getName())) {
                String value = header.getValue();
                if (result.isEmpty()) {
                    result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                }
                for (String varyField : value.split(",")) {
                    result.add(varyField.trim());
                }
            }
        }
        return result;
    }

    /**
     * Returns the value of the first header whose name equals name ignoring case, or null when
     * there is none; later duplicates are ignored.
     */
    public static String getHead(List<Header> headers, String name) {
        for (int i = 0, size = headers.size(); i < size; i++) {
            Header header = headers.get(i);
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
