package net.raldario.jarvis.analytics.lockfree;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Bounded lock-free queue: any number of threads may offer, one thread polls. Producers claim a
 * slot by moving tail; the consumer empties its slot before moving head, so a producer that sees
 * room never finds its slot taken.
 */
public class AnalyticsQueue<E> {
    private final AtomicReferenceArray<E> slots;
    private final int capacity;
    // Next slot to poll, and next slot to claim.
    private final PaddedAtomicLong head = new PaddedAtomicLong();
    private final PaddedAtomicLong tail = new PaddedAtomicLong();

    public AnalyticsQueue(int capacity) {
        this.capacity = capacity;
        this.slots = new AtomicReferenceArray<E>(capacity);
    }

    /**
     * False when the queue is full.
     */
    public boolean offer(E e) {
        long claimed;
        do {
            claimed = tail.get();
            if (claimed - head.get() >= capacity) {
                return false;
            }
        } while (!tail.compareAndSet(claimed, claimed + 1));
        slots.set((int) (claimed % capacity), e);
        return true;
    }

    /**
     * Null when the queue is empty, or when the oldest claimed slot is not written yet.
     */
    public E poll() {
        long next = head.get();
        int slot = (int) (next % capacity);
        E e = slots.get(slot);
        if (e == null) {
            return null;
        }
        slots.set(slot, null);
        head.set(next + 1);
        return e;
    }
}
