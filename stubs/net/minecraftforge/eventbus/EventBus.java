// Stand-in for Forge 40 (stubs/, see README): calls each @SubscribeEvent method whose parameter the event fits.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object target, Method method) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        // Listeners run in the order getMethods gives, with none of Forge's priority ordering.
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) listeners.add(new Listener(target, method));
        }
    }

    @Override
    public void unregister(Object target) { listeners.removeIf(listener -> listener.target() == target); }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            // Listeners still run after one has cancelled the event, which Forge skips unless they
            // subscribe with receiveCanceled.
            if (!listener.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method().invoke(listener.target(), event);
            } catch (InvocationTargetException ex) {
                // A handler's own exception reaches the poster as it was thrown.
                if (ex.getCause() instanceof RuntimeException cause) throw cause;
                if (ex.getCause() instanceof Error cause) throw cause;
                throw new IllegalStateException(ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return event.isCanceled();
    }
}
