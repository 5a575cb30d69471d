// Stand-in for NeoForge's EventBus: only the members VerseWorks calls.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<? extends Event> type, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private final Class<?> markerType;
    private final Consumer<Class<? extends Event>> classChecker;

    public EventBus(@Nullable Class<?> markerType, Consumer<Class<? extends Event>> classChecker) {
        this.markerType = markerType;
        this.classChecker = classChecker;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = isClass ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = isClass ? null : c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers()) != isClass) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + (isClass
                            ? " must be static: register() was called with a class" : " must not be static: register() was called with an instance"));
                }
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event parameter");
                }
                methods.add(method);
            }
        }
        if (methods.isEmpty()) {
            throw new IllegalArgumentException(target + " has no @SubscribeEvent methods, but register was called anyway");
        }
        Object receiver = isClass ? null : target;
        for (Method method : methods) {
            method.setAccessible(true);
            @SuppressWarnings("unchecked")
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            addListener(type, event -> invoke(method, receiver, event));
        }
    }

    private static void invoke(Method method, @Nullable Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        checkType(eventType);
        listeners.add(new Listener(eventType, (Consumer<Event>) consumer));
    }

    @Override
    public <T extends Event> T post(T event) {
        checkType(event.getClass());
        // Listeners run in the order they were added: this stub has no priorities and no
        // cancellation, both of which NeoForge's bus supports.
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) {
                listener.consumer().accept(event);
            }
        }
        return event;
    }

    private void checkType(Class<? extends Event> eventType) {
        if (markerType != null && !markerType.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("This bus only accepts events implementing " + markerType.getName() + ": " + eventType.getName());
        }
        classChecker.accept(eventType);
    }
}
