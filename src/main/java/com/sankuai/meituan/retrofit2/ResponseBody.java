/*
 * Abstract HTTP response body that exposes its content type, declared length and a byte stream.
 * string() reads the whole stream once and decodes it with the charset named by the content type.
 * create() copies a stream into memory up front. Builder makes a new body whose type, length and
 * stream can each be replaced, and whose close also closes the body it was built from.
 */
package com.sankuai.meituan.retrofit2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;

/**
 * response body
 */
public abstract class ResponseBody implements Closeable {

    public abstract String contentType();

    /**
     * Returns the number of bytes that will be returned by {@link #source}.
     */
    public abstract long contentLength();

    /**
     * Returns the source stream.
     */
    public abstract InputStream source();

    @Override
    public void close() {
    }

    /**
     * Returns null instead of throwing when anything fails, such as an unknown charset name or a
     * read error.
     */
    public String string() {
        InputStream is = null;
        String charsetName = null;
        String resultStr = null;
        try {
            if (contentType() != null) {
                MediaType mediaType = MediaType.parse(contentType());
                if (mediaType != null && mediaType.charset() != null) {
                    charsetName = mediaType.charset().name();
                }
            }
            // UTF-8 is the fallback when there is no content type, it cannot be parsed, or it
            // carries no charset.
            if (charsetName == null) {
                charsetName = "UTF-8";
            }
            is = source();
            final Buffer buffer = new Buffer();
            buffer.readFrom(is);
            resultStr = new String(buffer.readByteArray(), charsetName);
        } catch (Throwable e) {
            // ignore
        } finally {
            // The stream is closed in every case, including after a failed read, so string()
            // consumes the body and a later source() may give nothing.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return resultStr;
    }

    @Deprecated
    public static ResponseBody create(final String contentType, final long contentLength,
                                      final InputStream source) throws IOException {
        // The whole source is read here, at creation time, so the caller's stream can be closed
        // after this returns; a null source gives an empty body.
        final Buffer buffer = new Buffer();
        if (source != null) {
            buffer.readFrom(source);
        }
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Returns the length passed in, not the number of bytes actually buffered.
                return contentLength;
            }

            @Override
            public InputStream source() {
                // Reading this stream takes bytes out of the okio Buffer, so once one reader has
                // drained it, later calls find it empty.
                return buffer.inputStream();
            }

            @Override
            public void close() {
                buffer.close();
            }

        };
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Builder is an inner class, so each builder belongs to an enclosing ResponseBody instance.
     */
    public final class Builder {
        private String contentType;
        private long contentLength;
        private ResponseBody body;
        private InputStream inputStream;

        public Builder() {
        }

        /**
         * Copies only type and length; the stream stays null until soure() is called.
         */
        Builder(ResponseBody body) {
            this.body = body;
            this.contentType = body.contentType();
            this.contentLength = body.contentLength();
        }

        public Builder contentType(final String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder contentLength(final long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder soure(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public ResponseBody build() {
            return new ResponseBody() {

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
                    return inputStream;
                }

                @Override
                public void close() {
                    // The original body is closed first, then the base close(), which does
                    // nothing.
                    if (body != null) {
                        body.close();
                    }
                    super.close();
                }

            };
        }
    }

}
