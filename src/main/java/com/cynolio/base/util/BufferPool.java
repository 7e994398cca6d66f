package com.cynolio.base.util;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Reuses byte buffers for stream copies: a buffer given back is handed out again to the next
 * request it is large enough for.
 */
public final class BufferPool {

    private static final int MAX_POOLED = 4;
    private static final ArrayDeque<byte[]> POOL = new ArrayDeque<>();

    /** A buffer of at least size bytes. */
    public static byte[] obtain(int size) {
        synchronized (POOL) {
            for (Iterator<byte[]> it = POOL.iterator(); it.hasNext(); ) {
                byte[] buf = it.next();
                if (buf.length >= size) {
                    it.remove();
                    return buf;
                }
            }
        }
        return new byte[size];
    }

    public static byte[] acquire(int size) {
        return obtain(size);
    }

    public static void recycle(byte[] buf) {
        if (buf == null) return;
        synchronized (POOL) {
            if (POOL.size() < MAX_POOLED) POOL.push(buf);
        }
    }

    public static void release(byte[] buf) {
        recycle(buf);
    }
}
