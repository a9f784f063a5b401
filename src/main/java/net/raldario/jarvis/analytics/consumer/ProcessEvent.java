/*
 * Single entry point the consumer calls on every processor, with an untyped bundle.
 */
package net.raldario.jarvis.analytics.consumer;

public interface ProcessEvent
{
    public void doProcessEvent(Object bundle);
}
