/*
 * Base for chat processors: casts the bundle to ChatEventBundle and runs the subclass hook only
 * when the chat record is non-empty.
 */
package net.raldario.jarvis.analytics.consumer;

import net.raldario.jarvis.model.bundle.ChatEventBundle;

public abstract class ProcessChatEvent implements ProcessEvent
{
    public abstract void doProcessChatEvent(ChatEventBundle bundle);

    @Override
    public void doProcessEvent(Object bundle)
    {
        if(((ChatEventBundle) bundle).lbqChatRecord.isEmpty()) return;
        doProcessChatEvent((ChatEventBundle) bundle);
    }

}
