/*
 * Carries one memory reading (allocation, free, threshold, percent) as a cancellable Bukkit event.
 * Handlers may rewrite any value through the setters or cancel it, and JarvisStatListener forwards
 * it to the analytics producer.
 */
package net.raldario.jarvis.event;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class JarvisStatMemEvent extends Event implements Cancellable {
    /**
     * Bukkit finds handlers through the static getHandlerList, so every instance shares this one
     * list, and getHandlers returns the same object.
     */
    private static final HandlerList handlers = new HandlerList();
    private boolean cancelled;
    
    /**
     * No relation between these four values is enforced; the constructor and setters store
     * whatever is passed.
     */
    private double allocation;
    private double free;
    private double threshold;
    private double percent;
    
    public JarvisStatMemEvent(double allocation, double free, double threshold, double percent) {
        this.allocation = allocation;
        this.free = free;
        this.threshold = threshold;
        this.percent = percent;
    }
    
    public double getAllocation() {
        return allocation;
    }
    
    public void setAllocation(double allocation) {
        this.allocation = allocation;
    }
    
    public double getFree() {
        return free;
    }
    
    public void setFree(double free) {
        this.free = free;
    }
    
    public double getThreshold() {
        return threshold;
    }
    
    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }
    
    public double getPercent() {
        return percent;
    }
    
    public void setPercent(double percent) {
        this.percent = percent;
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
