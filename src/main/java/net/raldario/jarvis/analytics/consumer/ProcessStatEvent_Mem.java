/*
 * Raises a memory alert when, within the configured window, more memory samples than the quantity
 * threshold reported a percentage below the threshold each sample carries. The alert includes the
 * average percentage of all samples in the window.
 */
package net.raldario.jarvis.analytics.consumer;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.api.Emitter;
import net.raldario.jarvis.event.JarvisStatMemEvent;
import net.raldario.jarvis.model.EventPackage;
import net.raldario.jarvis.model.bundle.StatEventBundle;

public class ProcessStatEvent_Mem extends ProcessStatEvent
{

    @Override
    public void doProcessStatEvent(StatEventBundle bundle)
    {
        if(!Jarvis.getInstance().config.isLowMemEnabled()) return;

        LinkedBlockingQueue<EventPackage> lbqStatRecord = bundle.lbqStatRecord;

        int countHit = 0, countAll = 0;
        double totalPercent = 0;

        long timestampDurationAgo = (System.currentTimeMillis() / 1000L) - Jarvis.getInstance().config.getLowMemDurationThreshold();
        for(EventPackage ep : lbqStatRecord)
        {
            if(ep.timestamp > timestampDurationAgo && ep.event instanceof JarvisStatMemEvent) {
                // A sample is a hit by its own threshold, not the configured one, while every
                // in-window sample, hit or not, goes into the average.
                if(((JarvisStatMemEvent) ep.event).getPercent() < ((JarvisStatMemEvent) ep.event).getThreshold()) {
                    countHit++;
                }
                totalPercent += ((JarvisStatMemEvent) ep.event).getPercent();
                countAll++;
            }
        }

        if(countHit > Jarvis.getInstance().config.getLowMemQuantityThreshold()) {

            // With a quantity threshold of zero or more, countHit is at least one here, so
            // countAll is nonzero. StrictMath.round yields a whole number, so the message shows
            // values such as 42.0.
            double averagePercent = totalPercent / countAll;
            averagePercent = StrictMath.round(averagePercent);

            Emitter.emit(
                    Jarvis.getInstance().config.getLowMemSeverity(),
                    "MEM",
                    "Sir, there have been " + Jarvis.getInstance().config.getLowMemQuantityThreshold() + " instances where memory fell below the threshold in the previous " + Jarvis.getInstance().config.getLowMemDurationThreshold() + " seconds, with an average of " + averagePercent + "% free memory."
            );
        }
    }
}
