/*
 * Passes both custom stat events, TPS and memory, unchanged to the analytics producer. MONITOR
 * priority means it sees the values after every other handler has run.
 */
package net.raldario.jarvis.listener;

import net.raldario.jarvis.analytics.AnalyticsConsumer;
import net.raldario.jarvis.event.JarvisStatMemEvent;
import net.raldario.jarvis.event.JarvisStatTPSEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class JarvisStatListener implements Listener {
    /**
     * ignoreCancelled is left false, so cancelled readings are forwarded too.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJarvisStatTPSEvent(JarvisStatTPSEvent event) {
        AnalyticsConsumer.getInstance().producer.addEvent(event);
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJarvisStatMemEvent(JarvisStatMemEvent event) {
        AnalyticsConsumer.getInstance().producer.addEvent(event);
    }
}
