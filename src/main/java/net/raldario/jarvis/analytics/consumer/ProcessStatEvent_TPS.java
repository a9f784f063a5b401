/*
 * Raises a TPS alert when, within the configured window, more TPS samples than the quantity
 * threshold fell below the threshold each sample carries. The alert reports the average TPS of all
 * samples in the window.
 */
package net.raldario.jarvis.analytics.consumer;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.api.Emitter;
import net.raldario.jarvis.event.JarvisStatTPSEvent;
import net.raldario.jarvis.model.EventPackage;
import net.raldario.jarvis.model.bundle.StatEventBundle;

public class ProcessStatEvent_TPS extends ProcessStatEvent
{

    @Override
    public void doProcessStatEvent(StatEventBundle bundle)
    {
        if(!Jarvis.getInstance().config.isLowTPSEnabled()) return;

        LinkedBlockingQueue<EventPackage> lbqStatRecord = bundle.lbqStatRecord;

        int countHit = 0, countAll = 0;
        double totalTPS = 0;

        long timestampDurationAgo = (System.currentTimeMillis() / 1000L) - Jarvis.getInstance().config.getLowTPSDurationThreshold();
        for(EventPackage ep : lbqStatRecord)
        {
            if(ep.timestamp > timestampDurationAgo && ep.event instanceof JarvisStatTPSEvent) {
                // Hits use each sample's own threshold; every in-window sample, hit or not, is
                // summed for the average.
                if(((JarvisStatTPSEvent) ep.event).getTPS() < ((JarvisStatTPSEvent) ep.event).getThreshold()) {
                    countHit++;
                }
                totalTPS += ((JarvisStatTPSEvent) ep.event).getTPS();
                countAll++;
            }
        }

        // Strictly greater: a quantity threshold of 2 needs three low samples in the window.
        if(countHit > Jarvis.getInstance().config.getLowTPSQuantityThreshold()) {

            double averageTPS = totalTPS / countAll;
            // Rounds to two decimals: an average of 18.456 becomes 1845.6, rounds to 1846, and
            // divides back to 18.46.
            averageTPS = StrictMath.round(averageTPS * 100) / 100.0;

            Emitter.emit(
                    Jarvis.getInstance().config.getLowTPSSeverity(),
                    "TPS",
                    "Sir, there have been " + Jarvis.getInstance().config.getLowTPSQuantityThreshold() + " instances where TPS fell below the threshold in the last " + Jarvis.getInstance().config.getLowTPSDurationThreshold() + " seconds, with a reported average of " + averageTPS + " TPS."
            );
        }

    }
}
