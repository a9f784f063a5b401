package net.raldario.jarvis.analytics.lockfree;

import java.util.concurrent.atomic.AtomicLong;

/**
 * AtomicLong with extra padding fields to keep neighbouring values off the same cache line.
 */
public class PaddedAtomicLong extends AtomicLong {
    /**
     * These fields are never read here; they exist only to take up space around the value.
     */
    public volatile long p1, p2, p3, p4, p5;

    public PaddedAtomicLong() { super(); }
    public PaddedAtomicLong(long initialValue) { super(initialValue); }

    public volatile long p6 = 7;
}
