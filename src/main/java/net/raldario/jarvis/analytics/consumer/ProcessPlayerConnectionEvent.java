/*
 * Base for connection processors: casts the untyped bundle to PlayerConnectionEventBundle,
 * throwing ClassCastException otherwise, and calls the subclass hook only when the connection
 * record is non-empty.
 */
package net.raldario.jarvis.analytics.consumer;

import net.raldario.jarvis.model.bundle.PlayerConnectionEventBundle;

public abstract class ProcessPlayerConnectionEvent implements ProcessEvent
{
    public abstract void doProcessPlayerConnectionEvent(PlayerConnectionEventBundle bundle);

    @Override
    public void doProcessEvent(Object bundle)
    {
        if(((PlayerConnectionEventBundle) bundle).lbqPlayerConnectionRecord.isEmpty()) return;
        doProcessPlayerConnectionEvent((PlayerConnectionEventBundle) bundle);
    }
}
