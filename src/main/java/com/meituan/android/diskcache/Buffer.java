/*
 * Keeps a byte queue in pooled segments. Writes append to the tail segment and link a fresh one
 * from SegmentPool when it is full; reads consume from the head and return each emptied segment to
 * the pool. size always equals the readable bytes across all segments. getByte and indexOf count
 * from the first unread byte. Big-endian ints, decimal numbers and UTF-8 lines are built on
 * writeBytes, readByte and read.
 */
package com.meituan.android.diskcache;

import java.io.EOFException;
import java.nio.charset.Charset;

/**
 * Bytes in a list of segments: written at the tail, read from the head. The disk cache's reader and
 * writer keep their pending bytes here.
 */
final class Buffer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * First segment of a circular list, or null when nothing is buffered; head.prev is the tail.
     */
    Segment head;
    long size;

    long size() {
        return size;
    }

    /**
     * Returns the tail if it has room for minimumCapacity more bytes, otherwise links a fresh
     * segment after it; an empty buffer gets a one-segment ring.
     */
    private Segment writableSegment(int minimumCapacity) {
        if (head == null) {
            head = SegmentPool.take();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        if (tail.limit + minimumCapacity > Segment.SIZE) {
            tail = tail.push(SegmentPool.take());
        }
        return tail;
    }

    void writeBytes(byte[] source) {
        writeBytes(source, 0, source.length);
    }

    void writeBytes(byte[] source, int offset, int byteCount) {
        Util.checkOffsetAndCount(source.length, offset, byteCount);
        int limit = offset + byteCount;
        while (offset < limit) {
            Segment tail = writableSegment(1);
            // Each pass fills the tail as far as it can, so 10000 bytes written into an empty
            // buffer land as 8192 in one segment and 1808 in a second.
            int toCopy = Math.min(limit - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
    }

    void writeString(String string) {
        writeBytes(string.getBytes(UTF_8));
    }

    void writeInt(int i) {
        // Big-endian: 258 is written as the bytes 0, 0, 1, 2.
        writeBytes(new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
    }

    /** The number in decimal digits, e.g. -42 as "-42". */
    void writeDecimalLong(long v) {
        writeString(Long.toString(v));
    }

    /** Bytes in full segments, which a writer can emit while the last segment still fills. */
    long completeSegmentByteCount() {
        long result = size;
        if (result == 0) {
            return 0;
        }
        Segment tail = head.prev;
        // Example: a full 8192-byte segment plus a tail holding 1808 bytes gives 8192; a tail that
        // is itself full counts whole.
        if (tail.limit < Segment.SIZE) {
            result -= tail.limit - tail.pos;
        }
        return result;
    }

    int read(byte[] sink, int offset, int byteCount) {
        Util.checkOffsetAndCount(sink.length, offset, byteCount);
        Segment s = head;
        if (s == null) {
            return -1;
        }
        // One call copies from the head segment only, so it may return fewer than byteCount bytes,
        // and callers loop.
        int toCopy = Math.min(byteCount, s.limit - s.pos);
        System.arraycopy(s.data, s.pos, sink, offset, toCopy);
        s.pos += toCopy;
        size -= toCopy;
        // An emptied segment is unlinked and pooled, so the head segment never sits empty.
        if (s.pos == s.limit) {
            head = s.pop();
            SegmentPool.recycle(s);
        }
        return toCopy;
    }

    byte readByte() {
        if (size == 0) {
            throw new IllegalStateException("size == 0");
        }
        byte b = head.data[head.pos++];
        size--;
        if (head.pos == head.limit) {
            Segment s = head;
            head = s.pop();
            SegmentPool.recycle(s);
        }
        return b;
    }

    byte getByte(long pos) {
        Util.checkOffsetAndCount(size, pos, 1);
        // Walks from the head, subtracting each segment's readable count until pos falls inside
        // one.
        for (Segment s = head; true; s = s.next) {
            int segmentByteCount = s.limit - s.pos;
            if (pos < segmentByteCount) {
                return s.data[s.pos + (int) pos];
            }
            pos -= segmentByteCount;
        }
    }

    int readInt() {
        if (size < 4) {
            throw new IllegalStateException("size < 4: " + size);
        }
        return (readByte() & 0xff) << 24 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 8 | (readByte() & 0xff);
    }

    /** Reads a decimal number (optional leading '-') up to the first other byte. */
    long readDecimalLong() {
        if (size == 0) {
            throw new IllegalStateException("size == 0");
        }
        StringBuilder digits = new StringBuilder();
        while (size > 0) {
            byte b = getByte(0);
            // A '-' is accepted only as the first character.
            if ((b >= '0' && b <= '9') || (digits.length() == 0 && b == '-')) {
                digits.append((char) readByte());
            } else {
                break;
            }
        }
        // Example: "-42\n" yields -42 and leaves "\n" unread; "-x" throws after consuming the
        // sign. Digits too large for a long make parseLong throw.
        if (digits.length() == 0 || "-".contentEquals(digits)) {
            throw new NumberFormatException("Expected leading [0-9] or '-' character");
        }
        return Long.parseLong(digits.toString());
    }

    /** Copies [offset, offset + byteCount) to out, leaving this buffer as it is. */
    void copyTo(Buffer out, long offset, long byteCount) {
        Util.checkOffsetAndCount(size, offset, byteCount);
        for (long i = 0; i < byteCount; i++) {
            out.writeBytes(new byte[]{getByte(offset + i)});
        }
    }

    byte[] readByteArray() {
        // Drains the whole buffer, looping because read stops at each segment end.
        byte[] result = new byte[(int) size];
        int offset = 0;
        while (offset < result.length) {
            offset += read(result, offset, result.length - offset);
        }
        return result;
    }

    /** Reads the line that ends at index newline (dropping "\n" or "\r\n"). */
    String readUtf8Line(long newline) throws EOFException {
        // Example: with "ab\r\nc" and newline 3, byte 2 is '\r', so "ab" is returned, both
        // terminator bytes are dropped, and "c" stays.
        if (newline > 0 && getByte(newline - 1) == '\r') {
            String line = readUtf8(newline - 1);
            readByte();
            readByte();
            return line;
        }
        String line = readUtf8(newline);
        readByte();
        return line;
    }

    private String readUtf8(long byteCount) throws EOFException {
        // Checked before reading, so a short buffer throws EOFException without consuming
        // anything.
        if (byteCount > size) {
            throw new EOFException();
        }
        byte[] bytes = new byte[(int) byteCount];
        int offset = 0;
        while (offset < bytes.length) {
            offset += read(bytes, offset, bytes.length - offset);
        }
        return new String(bytes, UTF_8);
    }

    long indexOf(byte b, long fromIndex) {
        // A negative fromIndex starts at 0; -1 means not found.
        for (long i = Math.max(fromIndex, 0); i < size; i++) {
            if (getByte(i) == b) {
                return i;
            }
        }
        return -1L;
    }

    void clear() {
        // Every segment goes back to the pool, leaving the buffer empty and reusable.
        while (head != null) {
            Segment s = head;
            head = s.pop();
            SegmentPool.recycle(s);
        }
        size = 0;
    }
}
