/*
 * Free list of segments shared by every Buffer in the process and guarded by the class lock. take
 * hands out a pooled segment or a new one, and recycle keeps returned ones while the pool holds at
 * most 64 KiB, that is 8 segments.
 */
package com.meituan.android.diskcache;

/** Keeps unused segments for reuse, up to MAX_SIZE bytes of them. */
final class SegmentPool {
    static final long MAX_SIZE = 64 * 1024;

    private static Segment next;
    private static long byteCount;

    private SegmentPool() {
    }

    static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }
        synchronized (SegmentPool.class) {
            // A ninth segment is not kept and is left to the garbage collector.
            if (byteCount + Segment.SIZE > MAX_SIZE) {
                return;
            }
            byteCount += Segment.SIZE;
            segment.next = next;
            segment.pos = 0;
            segment.limit = 0;
            next = segment;
        }
    }
}
