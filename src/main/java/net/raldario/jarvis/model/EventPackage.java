/*
 * Wraps a Bukkit event with the whole second of wrapping; 1999 ms since the epoch becomes 1.
 */
package net.raldario.jarvis.model;

import org.bukkit.event.Event;

public class EventPackage {
    // Unix time in seconds
    public final long timestamp = System.currentTimeMillis() / 1000;
    public final Event event;
    
    public EventPackage(Event event) {
        this.event = event;
    }
}
