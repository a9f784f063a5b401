/*
 * Carries one TPS reading and its threshold as a cancellable, setter-mutable Bukkit event, which
 * JarvisStatListener forwards to the analytics producer.
 */
package net.raldario.jarvis.event;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class JarvisStatTPSEvent extends Event implements Cancellable {
    /**
     * Static and shared by all instances, because Bukkit's handler registration reads it through
     * getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    /**
     * Starts false. Setting it true does not stop MONITOR handlers that leave ignoreCancelled
     * unset from receiving the event.
     */
    private boolean cancelled;
    
    private double tps;
    private double threshold;
    
    public JarvisStatTPSEvent(double tps, double threshold) {
        this.tps = tps;
        this.threshold = threshold;
    }
    
    public double getTPS() {
        return tps;
    }
    
    public void setTPS(double tps) {
        this.tps = tps;
    }
    
    public double getThreshold() {
        return threshold;
    }
    
    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public HandlerList getHandlers() {
        return handlers;
    }
    
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public boolean isCancelled() {
        return cancelled;
    }
    
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
