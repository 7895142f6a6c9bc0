// Stand-in for Forge 40 (stubs/, see README): where handlers register and events are posted.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    void register(Object target);

    void unregister(Object target);

    // True when the event ended cancelled.
    boolean post(Event event);
}
