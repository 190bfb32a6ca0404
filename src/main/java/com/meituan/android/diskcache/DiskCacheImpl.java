/*
 * Backs DiskCache with plain files in one directory, each entry a file named by its key, written
 * through RealEditor and read through RealSource. Both wrap a java.io file stream with a Buffer,
 * so small writes are batched and reads pull the file in 8192-byte chunks until enough bytes are
 * buffered for the requested value. The directory is created lazily by verifyAndInit, which edit
 * and source call before every open. Open failures come back as null rather than as exceptions.
 * Numbers from writeLong are decimal text that readLong parses back, while writeInt and readInt
 * pair through the Buffer's int form.
 */
package com.meituan.android.diskcache;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DiskCacheImpl{

    private File directory;
    private long maxSize;
    /**
     * Stays true once the directory exists; if mkdirs fails it stays false and the next call tries
     * again.
     */
    private boolean isReady = false;

    public DiskCacheImpl(String directory, long maxSize){
        super();
        this.directory = new File(directory);
        this.maxSize = maxSize;
        verifyAndInit();
    }

    /**
     * Creates the directory tree when absent; an existing path counts as ready without checking
     * that it is a directory.
     */
    private void verifyAndInit(){
        if (!isReady){
            if (!directory.exists()){
                isReady = directory.mkdirs();
            }else {
                isReady = true;
            }
        }
    }

    public DiskCache.Editor edit(String name){
        RealEditor editor = null;
        try {
            verifyAndInit();
            // Any IOException from creating or opening the file is printed and yields null, so
            // callers must null-check the returned Editor.
            editor = new RealEditor(directory.getAbsolutePath(), name);
        } catch (IOException e){
            e.printStackTrace();
        }
        return editor;
    }

    public DiskCache.Source source(String name){
        RealSource source = null;
        try {
            verifyAndInit();
            // Every failure, including a missing file, is swallowed and returns null; this is how
            // callers learn an entry is absent.
            source = new RealSource(directory.getAbsolutePath(), name);
        } catch (Exception e){
        }
        return source;
    }

    public static class RealSource implements DiskCache.Source{

        private String directory;
        private String fileName;
        private FileInputStream inputStream;
        /**
         * Holds bytes read from the file but not yet handed to the caller; all typed reads consume
         * from it.
         */
        private Buffer buffer = new Buffer();

        private boolean closed = false;

        public RealSource(String directory, String name) throws IOException{
            super();
            this.directory = directory;
            this.fileName = name;
            this.inputStream = new FileInputStream(new File(this.directory + File.separator + this.fileName));
        }

        @Override
        public int readBytes(byte[] sink) throws IOException {
            return readBytes(sink, 0, sink.length);
        }

        @Override
        public int readBytes(byte[] sink, int offset, int byteCount) throws IOException {
            Util.checkOffsetAndCount(sink.length, offset, byteCount);
            // Refills only when nothing is buffered, so one call returns at most what is already
            // buffered or one chunk, and callers must loop for exact counts. Example: with 100
            // bytes buffered and byteCount 500, it returns 100 without touching the file.
            if (buffer.size == 0) {
                // refill the buffer from the file before copying out
                byte[] tem = new byte[8192];
                int len = inputStream.read(tem, 0, 8192);
                // End of file with an empty buffer is reported as -1, like InputStream.read.
                if (len == -1) return -1;
                buffer.writeBytes(tem, 0, len);
            }
            int toCopy = (int) Math.min(byteCount, buffer.size);
            return buffer.read(sink, offset, toCopy);
        }

        @Override
        public long readLong() throws IOException {
            // Fails with EOFException on an empty stream before any parsing.
            require(1);

            int pos = 0;
            // Scans ahead, pulling more chunks as needed, so the whole run of digits is buffered
            // before parsing. For "-42\n" pos moves over '-', '4' and '2' and stops at '\n' with
            // pos 3. The newline stays buffered for the next read.
            while (request(pos + 1)) {
                byte b = buffer.getByte(pos);
                // A '-' is allowed only as the first byte; a non-digit at position 0 is an error,
                // while anywhere later it ends the number.
                if ((b < '0' || b > '9') && !(pos == 0 && b == '-')) {
                    if (pos == 0) {
                        throw new NumberFormatException(String.format(
                                "Expected leading [0-9] or '-' character but was %#x", b));
                    }
                    break;
                }
                pos++;
            }
            return buffer.readDecimalLong();
        }

        @Override
        public int readInt() throws IOException {
            // Needs four buffered bytes, matching writeInt on the editor side; a shorter tail ends
            // in EOFException.
            require(4);
            return buffer.readInt();
        }

        @Override
        public String readUtf8LineStrict() throws IOException {
            // Searches from the start of the buffer, reading more of the file until a newline
            // shows up or the file ends.
            long newline = indexOf((byte) '\n');

            if (newline == -1) {
                Buffer data = new Buffer();
                // Puts at most the first 32 buffered bytes into the error message, followed by an
                // ellipsis.
                buffer.copyTo(data, 0, Math.min(32, buffer.size()));
                throw new EOFException("\\n not found: size=" + buffer.size()
                        + " content=" + new String(data.readByteArray()).toString() + "\u2026");
            }

            return buffer.readUtf8Line(newline);
        }

        @Override
        public void close() throws IOException {
            // Guarded so repeated close calls do nothing after the first.
            if (!closed) {
                closed = true;
                inputStream.close();
                buffer.clear();
            }
        }

        @Override
        public InputStream inputStream() {
            return inputStream;
        }

        public long indexOf(byte b) throws IOException {
            return indexOf(b, 0);
        }

        public long indexOf(byte b, long fromIndex) throws IOException {
            if (closed) throw new IllegalStateException("closed");

            while (true){
                long result = buffer.indexOf(b, fromIndex);
                if (result != -1L) return result;
                long lastBufferSize = buffer.size;
                byte[] tem = new byte[8192];
                int len = inputStream.read(tem, 0, 8192);
                if (len == -1){
                    return -1L;
                }
                buffer.writeBytes(tem, 0, len);
                // Resumes at the old buffer end, since earlier bytes were already checked.
                // Example: fromIndex 0, 8192 bytes buffered and no hit; after a refill the search
                // starts at 8192.
                fromIndex = Math.max(fromIndex, lastBufferSize);
            }

        }

        /**
         * Turns a short stream into EOFException for readers that need an exact byte count.
         */
        public void require(int byteCount) throws IOException {
            if (!request(byteCount)) throw new EOFException();
        }

        public boolean request(long byteCount) throws IOException {
            if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            if (closed) throw new IllegalStateException("closed");
            // Reads 8192-byte chunks until at least byteCount bytes are buffered, possibly
            // buffering more than asked. Example: request(4) with 2 bytes buffered does one read
            // of up to 8192 bytes.
            while (buffer.size < byteCount) {
                byte[] tem = new byte[8192];
                int len = inputStream.read(tem, 0, 8192);
                // End of file before enough bytes returns false, leaving whatever was read in the
                // buffer.
                if (len == -1){
                    return false;
                }
                buffer.writeBytes(tem, 0, len);
            }
            return true;
        }

    }

    public static class RealEditor implements DiskCache.Editor{

        private String directory;
        private String fileName;
        private FileOutputStream outputStream;
        /**
         * Collects written values; only what emitCompleteSegments reports as complete goes to the
         * file right away, and the rest waits for commit.
         */
        private Buffer buffer = new Buffer();

        private boolean closed = false;

        public RealEditor(String directory, String name) throws IOException{
            super();
            this.directory = directory;
            this.fileName = name;

            File file = new File(this.directory + File.separator + this.fileName);
            if (!file.exists()){
                file.createNewFile();
            }
            // FileOutputStream without the append flag truncates the file, so edit always starts
            // the entry from empty.
            this.outputStream = new FileOutputStream(this.directory + File.separator + this.fileName);
        }

        @Override
        public void writeBytes(byte[] bytes) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            buffer.writeBytes(bytes);
            emitCompleteSegments();
        }

        @Override
        public void writeBytes(byte[] bytes, int offset, int byteCount) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            buffer.writeBytes(bytes, offset, byteCount);
            emitCompleteSegments();
        }

        @Override
        public void writeString(String string) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            buffer.writeString(string);
            emitCompleteSegments();
        }

        @Override
        public void writeInt(int value) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            buffer.writeInt(value);
            emitCompleteSegments();
        }

        @Override
        public void writeLong(long value) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            // Stores the long as decimal text, which readLong parses back.
            buffer.writeDecimalLong(value);
            emitCompleteSegments();
        }

        @Override
        public void writeUtf8LineStrict() throws IOException {
            // Line ends are a single \n, the only terminator readUtf8LineStrict looks for.
            writeString("\n");
        }

        @Override
        public void commit() throws IOException {
            if (closed) throw new IllegalStateException("closed");
            // Drains all remaining buffered bytes before flushing; commit does not close, so more
            // writes may follow.
            if (buffer.size > 0) {
                writeOutputStream(buffer, buffer.size);
            }
            flushOutputStream();
        }

        @Override
        public void close() throws IOException {
            // Closing writes no buffered bytes, so anything written after the last commit never
            // reaches the file.
            if (!closed) {
                closeOutputStream();
                closed = true;
            }
        }

        @Override
        public void clean() throws IOException {
            // Closes first so the file is released before deletion; only a delete failure that
            // leaves the file in place raises IOException.
            close();
            File file = new File(directory + File.separator + fileName);
            if (file.exists()){
                if (!file.delete() && file.exists()){
                    throw new IOException("DiskCache Editor failed to clean date");
                }
            }
        }

        @Override
        public OutputStream outputStream() {
            return outputStream;
        }

        private void emitCompleteSegments() throws IOException {
            if (closed) throw new IllegalStateException("closed");
            // Writes out only the count completeSegmentByteCount returns, leaving any partial tail
            // in the buffer.
            long byteCount = buffer.completeSegmentByteCount();
            if (byteCount > 0) writeOutputStream(buffer, byteCount);
        }

        private void writeOutputStream(Buffer source, long byteCount) throws IOException {
            Util.checkOffsetAndCount(source.size, 0, byteCount);
            // Copies from the head segment onward, at most one segment's readable span per pass,
            // and lowers source.size in step so the Buffer's count stays accurate. Example: 10000
            // bytes with 8192 readable in the head segment take two passes, 8192 then 1808.
            while (byteCount > 0) {
                Segment head = source.head;
                int toCopy = (int)Math.min(byteCount, head.limit - head.pos);
                outputStream.write(head.data, head.pos, toCopy);

                head.pos += toCopy;
                byteCount -= toCopy;
                source.size -= toCopy;
                // A drained segment is unlinked from the buffer and handed to SegmentPool for
                // reuse.
                if (head.pos == head.limit) {
                    source.head = head.pop();
                    SegmentPool.recycle(head);
                }
            }
        }

        private void flushOutputStream() throws IOException {
            outputStream.flush();
        }

        private void closeOutputStream() throws IOException {
            outputStream.close();
        }

    }

}
