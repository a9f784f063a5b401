/*
 * Forwards every chat, join and quit event, whole and unfiltered, to the analytics producer at
 * MONITOR priority, after other handlers have finished with it.
 */
package net.raldario.jarvis.listener;

import net.raldario.jarvis.analytics.AnalyticsConsumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventsListener implements Listener {
    /**
     * Bukkit may fire AsyncPlayerChatEvent off the main server thread, so addEvent can be called
     * at the same time as the join and quit handlers.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent event) {
        AnalyticsConsumer.getInstance().producer.addEvent(event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        AnalyticsConsumer.getInstance().producer.addEvent(event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        AnalyticsConsumer.getInstance().producer.addEvent(event);
    }
}
