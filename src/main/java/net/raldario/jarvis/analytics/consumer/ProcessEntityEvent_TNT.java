/*
 * Raises one alert when more uncancelled primed explosions than the configured quantity fall
 * inside the configured duration. The alert gives the block position and world of the prime that
 * crossed the limit.
 */
package net.raldario.jarvis.analytics.consumer;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.api.Emitter;
import net.raldario.jarvis.model.EventPackage;
import net.raldario.jarvis.model.bundle.EntityEventBundle;

import org.bukkit.event.entity.ExplosionPrimeEvent;

public class ProcessEntityEvent_TNT extends ProcessEntityEvent
{

    @Override
    public void doProcessEntityEvent(EntityEventBundle bundle)
    {
        if(!Jarvis.getInstance().config.isTntEnabled()) return;

        LinkedBlockingQueue<EventPackage> lbqEntityRecord = bundle.lbqEntityRecord;

        int counter = 0;
        long thresholdDuration = (System.currentTimeMillis() / 1000L) - Jarvis.getInstance().config.getTntDurationThreshold();

        String world = "";
        int xLoc = 0, yLoc = 0, zLoc = 0;

        // Records are walked oldest first and the location is overwritten on each counted prime,
        // so when the limit is crossed it holds that prime's coordinates.
        for(EventPackage ep : lbqEntityRecord) {
            if(ep.event instanceof ExplosionPrimeEvent && ep.timestamp > thresholdDuration && !((ExplosionPrimeEvent) ep.event).isCancelled()) {
                counter++;

                world = ((ExplosionPrimeEvent) ep.event).getEntity().getLocation().getWorld().getName();
                xLoc = ((ExplosionPrimeEvent) ep.event).getEntity().getLocation().getBlockX();
                yLoc = ((ExplosionPrimeEvent) ep.event).getEntity().getLocation().getBlockY();
                zLoc = ((ExplosionPrimeEvent) ep.event).getEntity().getLocation().getBlockZ();

                // With a threshold of 3 the fourth counted prime emits; the return limits each
                // call to one alert, and the message states the configured threshold.
                if(counter > Jarvis.getInstance().config.getTntQuantityThreshold()) {
                    Emitter.emit(
                            Jarvis.getInstance().config.getTntSeverity(),
                            "TNT",
                            "Sir, there have been " + Jarvis.getInstance().config.getTntQuantityThreshold() + " TNT being primed in the last " + Jarvis.getInstance().config.getTntDurationThreshold() + " seconds. Latest one is located at " + xLoc + ", " + yLoc + ", " + zLoc + ", in the World " + world + "."
                    );
                    return;
                }
            }
        }

    }
}
