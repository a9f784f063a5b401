/*
 * Runs one background thread that drains event packages from a shared queue and keeps a rolling
 * time window of recent events for each category. Producers add packages through the public
 * producer, which wraps the same queue that run() polls. Each event is sorted by type into the
 * chat, entity, stat or player-connection record. Old entries are pruned first and then the event
 * is appended. Every concrete subclass of that category's base processor is found by package scan
 * and run on the record. Creating the singleton starts the thread.
 */
package net.raldario.jarvis.analytics;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.analytics.consumer.ProcessChatEvent;
import net.raldario.jarvis.analytics.consumer.ProcessEntityEvent;
import net.raldario.jarvis.analytics.consumer.ProcessEvent;
import net.raldario.jarvis.analytics.consumer.ProcessPlayerConnectionEvent;
import net.raldario.jarvis.analytics.consumer.ProcessStatEvent;
import net.raldario.jarvis.analytics.lockfree.AnalyticsProducer;
import net.raldario.jarvis.analytics.lockfree.AnalyticsQueue;
import net.raldario.jarvis.event.JarvisStatMemEvent;
import net.raldario.jarvis.event.JarvisStatTPSEvent;
import net.raldario.jarvis.model.EventPackage;
import net.raldario.jarvis.model.bundle.ChatEventBundle;
import net.raldario.jarvis.model.bundle.EntityEventBundle;
import net.raldario.jarvis.model.bundle.PlayerConnectionEventBundle;
import net.raldario.jarvis.model.bundle.StatEventBundle;
import net.raldario.xlibs.org.reflections.Reflections;

import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AnalyticsConsumer implements Runnable
{

    private static AnalyticsConsumer instance;
    private final AnalyticsQueue<EventPackage> aq = new AnalyticsQueue<EventPackage>(32768);
    public final AnalyticsProducer producer = new AnalyticsProducer(aq);
    /**
     * Only the consumer thread changes these records, and each bundle is built from the queue
     * object itself, which already holds the event just added.
     */
    private LinkedBlockingQueue<EventPackage> lbqChatRecord = new LinkedBlockingQueue<EventPackage>();
    private LinkedBlockingQueue<EventPackage> lbqEntityRecord = new LinkedBlockingQueue<EventPackage>();
    private LinkedBlockingQueue<EventPackage> lbqStatRecord = new LinkedBlockingQueue<EventPackage>();
    private LinkedBlockingQueue<EventPackage> lbqPlayerConnectionRecord = new LinkedBlockingQueue<EventPackage>();

    private Thread threadConsumer;
    /**
     * run() checks this after handling an event, and while aq is empty, on each poll.
     */
    private volatile boolean running = true;

    /**
     * Lazily creates the instance, and the constructor starts the consumer thread, so the first
     * call starts consumption.
     */
    public static AnalyticsConsumer getInstance()
    {
        if (instance == null) {
            instance = new AnalyticsConsumer();
        }
        return instance;
    }

    private AnalyticsConsumer()
    {
        instance = this;
        startConsumer();
    }

    public void startConsumer()
    {
        // Reset before starting, so a thread started after stopConsumer does not exit on its first
        // check.
        running = true;
        threadConsumer = new Thread(this);
        threadConsumer.start();
    }

    public void stopConsumer()
    {
        // Only clears the flag and does not wait. The thread exits at its next check: after the
        // event it is handling, or within about 50 ms while idle.
        running = false;
    }

    @Override
    public void run()
    {
        while (running) {
            EventPackage event = null;
            // Poll from aq, if we don't have anything, yield and sleep
            while(null == (event = aq.poll())) {
                if(!running) return;
                Thread.yield();
                try {
                    Thread.sleep(50);
                } catch (Exception ex) {}
            }

            // Categories are tested in order and each ends with continue, so an event lands in at
            // most one record; events of any other type are taken off the queue and dropped.
            if(event.event instanceof AsyncPlayerChatEvent) {
                // Pruning before the add keeps each record to about the reporting-frequency
                // window, so a processor whose own duration is longer only sees what remains.
                lbqChatRecord = removeOldRecord(lbqChatRecord);
                lbqChatRecord.add(event);

                // Process ChatEvent Related Consumers
                processConsumers(
                    ProcessChatEvent.class,
                    new ChatEventBundle(lbqChatRecord, ((AsyncPlayerChatEvent)event.event).getPlayer())
                );

                continue;
            }

            // Keep records of entity events, for example, tnt
            if(event.event instanceof ExplosionPrimeEvent) {
                lbqEntityRecord = removeOldRecord(lbqEntityRecord);
                lbqEntityRecord.add(event);

                // Process EntityEvent Related Consumers
                processConsumers(
                    ProcessEntityEvent.class,
                    new EntityEventBundle(lbqEntityRecord, null)
                );
                continue;
            }

            // Keep records of stats
            if(event.event instanceof JarvisStatTPSEvent || event.event instanceof JarvisStatMemEvent) {
                lbqStatRecord = removeOldRecord(lbqStatRecord);
                lbqStatRecord.add(event);

                // Process StatEvent Related Consumers
                processConsumers(
                    ProcessStatEvent.class,
                    new StatEventBundle(lbqStatRecord)
                );
                continue;
            }

            if(event.event instanceof PlayerJoinEvent || event.event instanceof PlayerQuitEvent) {
                lbqPlayerConnectionRecord = removeOldRecord(lbqPlayerConnectionRecord);
                lbqPlayerConnectionRecord.add(event);

                processConsumers(
                    ProcessPlayerConnectionEvent.class,
                    new PlayerConnectionEventBundle(lbqPlayerConnectionRecord)
                );
                continue;
            }

            // Otherwise, move to next.

        }
    }

    private void processConsumers(Class baseProcessorClass, Object bundle)
    {
        // The package is scanned for every event, and each matching class gets a fresh instance,
        // so processors keep no state between events and need a no-argument constructor.
        Reflections reflections = new Reflections("net.raldario.jarvis.analytics.consumer");
        Set<Class> classes = reflections.getSubTypesOf(baseProcessorClass);
        for(Class classProcessor : classes) {
            // An exception from creating or running a processor is logged and the loop moves on,
            // so one failing processor does not stop the others.
            try {
                ProcessEvent processor = (ProcessEvent) classProcessor.newInstance();
                processor.doProcessEvent(bundle);
            } catch (Exception ex) {
                Jarvis.getInstance().logInfo("Unable to instantiate " + classProcessor.getName());
                Jarvis.getInstance().logInfo(ex.getMessage());
            }
        }
    }

    /**
     * Returns the same queue it was given. Entries older than the configured reporting frequency
     * are dropped.
     */
    private LinkedBlockingQueue<EventPackage> removeOldRecord(LinkedBlockingQueue<EventPackage> linkedBlockingQueue)
    {
        // An empty record returns before the configuration is read.
        if (linkedBlockingQueue.isEmpty()) {
            return linkedBlockingQueue;
        }

        // Timestamps are compared in epoch seconds: with now at 1000 and a reporting frequency of
        // 60 the cutoff is 940, so an entry stamped 939 is removed and one stamped 940 stays.
        long timestampCutoffFrequency = System.currentTimeMillis() / 1000 - Jarvis.getInstance().config.getReportingFrequency();
        for(EventPackage ep : linkedBlockingQueue) {
            if(ep.timestamp < timestampCutoffFrequency) {
                // Removing while iterating is allowed because LinkedBlockingQueue iterators are
                // weakly consistent and do not throw ConcurrentModificationException.
                linkedBlockingQueue.remove(ep);
            }
        }
        return linkedBlockingQueue;
    }
}
