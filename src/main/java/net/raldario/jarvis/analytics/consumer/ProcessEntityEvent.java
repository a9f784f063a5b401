/*
 * Base for entity processors: casts the bundle to EntityEventBundle and calls the subclass hook
 * only if the entity record holds any events.
 */
package net.raldario.jarvis.analytics.consumer;

import net.raldario.jarvis.model.bundle.EntityEventBundle;

public abstract class ProcessEntityEvent implements ProcessEvent
{
    public abstract void doProcessEntityEvent(EntityEventBundle bundle);

    @Override
    public void doProcessEvent(Object bundle)
    {
        if(((EntityEventBundle) bundle).lbqEntityRecord.isEmpty()) return;
        doProcessEntityEvent((EntityEventBundle) bundle);
    }
}
