/*
 * Base for stat processors: casts the bundle to StatEventBundle and runs the subclass hook only
 * when the stat record is non-empty.
 */
package net.raldario.jarvis.analytics.consumer;

import net.raldario.jarvis.model.bundle.StatEventBundle;

public abstract class ProcessStatEvent implements ProcessEvent
{
    public abstract void doProcessStatEvent(StatEventBundle bundle);

    @Override
    public void doProcessEvent(Object bundle)
    {
        if(((StatEventBundle) bundle).lbqStatRecord.isEmpty()) return;
        doProcessStatEvent((StatEventBundle) bundle);
    }
}
