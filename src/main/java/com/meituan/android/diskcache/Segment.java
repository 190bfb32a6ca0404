/*
 * Fixed 8192-byte storage unit that moves between Buffer and SegmentPool. pop and push keep the
 * ring links consistent, and a popped segment has null links, which SegmentPool.recycle requires.
 */
package com.meituan.android.diskcache;

/**
 * A piece of a Buffer: bytes [pos, limit) of data are readable. Segments of a buffer form a
 * circular doubly-linked list whose head is the buffer's first segment.
 */
final class Segment {
    static final int SIZE = 8192;

    final byte[] data;
    int pos;
    int limit;
    Segment next;
    Segment prev;

    Segment() {
        this.data = new byte[SIZE];
    }

    /** Unlinks this segment and returns the one after it, or null when it was the only one. */
    Segment pop() {
        // On the only segment next is itself, so null is returned and the owning buffer's head
        // becomes null.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    /** Links a segment after this one and returns it. */
    Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
