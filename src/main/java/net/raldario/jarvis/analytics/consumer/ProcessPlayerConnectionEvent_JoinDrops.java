/*
 * Counts player quits and player joins in the connection record, each over its own configured
 * window. It raises an alert for each kind whose count exceeds its quantity threshold. Both checks
 * read the record that the entry method stores in a field, so that method must run before either
 * check.
 */
package net.raldario.jarvis.analytics.consumer;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.api.Emitter;
import net.raldario.jarvis.model.EventPackage;
import net.raldario.jarvis.model.bundle.PlayerConnectionEventBundle;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ProcessPlayerConnectionEvent_JoinDrops extends ProcessPlayerConnectionEvent
{
    /**
     * Set on each call; since the consumer creates a new instance per event, nothing carries over
     * between events.
     */
    public LinkedBlockingQueue<EventPackage> lbqPlayerConnectionRecord;

    @Override
    public void doProcessPlayerConnectionEvent(PlayerConnectionEventBundle bundle)
    {
        this.lbqPlayerConnectionRecord = bundle.lbqPlayerConnectionRecord;

        this._doPlayerDroppingCheck();
        // The two checks are independent, so one event can produce both a drop and a join alert.
        this._doPlayerJoiningCheck();
    }

    private void _doPlayerDroppingCheck()
    {
        if(!Jarvis.getInstance().config.isConnectionDropEnabled()) return;

        // With now at 1000 and a drop duration of 30 the cutoff is 970, so only quits stamped 971
        // or later count.
        long timestampDurationAgo = (System.currentTimeMillis() / 1000L) - Jarvis.getInstance().config.getConnectionDropDurationThreshold();
        int dropped = 0;
        for(EventPackage ep : lbqPlayerConnectionRecord) {
            if(ep.timestamp > timestampDurationAgo && ep.event instanceof PlayerQuitEvent) {
                dropped++;
            }
        }
        // Strictly greater: a threshold of 4 needs five quits in the window.
        if(dropped > Jarvis.getInstance().config.getConnectionDropQuantityThreshold()) {
            Emitter.emit(
                    Jarvis.getInstance().config.getConnectionDropSeverity(),
                    "ConnectionDrop",
                    "Sir, there have been " + dropped + " connection drops in the previous " + Jarvis.getInstance().config.getConnectionDropDurationThreshold() + " seconds."
            );
        }
    }

    private void _doPlayerJoiningCheck()
    {
        if(!Jarvis.getInstance().config.isConnectionJoinEnabled()) return;

        long timestampDurationAgo = (System.currentTimeMillis() / 1000L) - Jarvis.getInstance().config.getConnectionJoinDurationThreshold();
        int joined = 0;
        // Same window logic as the drop check, counting joins against the join duration instead.
        for(EventPackage ep : lbqPlayerConnectionRecord) {
            if(ep.timestamp > timestampDurationAgo && ep.event instanceof PlayerJoinEvent) {
                joined++;
            }
        }
        if(joined > Jarvis.getInstance().config.getConnectionJoinQuantityThreshold()) {
            Emitter.emit(
                    Jarvis.getInstance().config.getConnectionJoinSeverity(),
                    "ConnectionJoin",
                    "Sir, there have been " + joined + " connection joins in the previous " + Jarvis.getInstance().config.getConnectionJoinDurationThreshold() + " seconds."
            );
        }
    }

}
