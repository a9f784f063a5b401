/*
 * Forwards explosion-prime events to the analytics producer only when the priming entity is primed
 * TNT; explosion primes from any other entity are ignored.
 */
package net.raldario.jarvis.listener;

import net.raldario.jarvis.analytics.AnalyticsConsumer;

import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ExplosionPrimeEvent;

public class EntityEventListener implements Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    public void onExplosionPrimeEvent(ExplosionPrimeEvent event) {
        if (event.getEntity() instanceof TNTPrimed) {
            AnalyticsConsumer.getInstance().producer.addEvent(event);
        }
    }
}
