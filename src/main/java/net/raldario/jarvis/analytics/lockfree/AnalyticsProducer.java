/*
 * Wraps each Bukkit event in an EventPackage and spins, yielding the thread, until the shared
 * AnalyticsQueue accepts it.
 */
package net.raldario.jarvis.analytics.lockfree;

import net.raldario.jarvis.model.EventPackage;

import org.bukkit.event.Event;

public class AnalyticsProducer {
    private final AnalyticsQueue<EventPackage> queue;

    public AnalyticsProducer(AnalyticsQueue<EventPackage> aq) {
        this.queue = aq;
    }

    public void addEvent(Event e) {
        EventPackage ep = new EventPackage(e);
        // offer is retried indefinitely, so this call blocks the caller until space appears.
        while(!this.queue.offer(ep)) {
            Thread.yield();
        }
    }
}
