// Stand-in for NeoForge's BusBuilder: only the members VerseWorks calls.
package net.neoforged.bus.api;

import java.util.function.Consumer;
import net.neoforged.bus.EventBus;

public final class BusBuilder {
    private Class<?> markerType;
    private Consumer<Class<? extends Event>> classChecker = type -> {};

    private BusBuilder() {
    }

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public BusBuilder markerType(Class<?> markerInterface) {
        this.markerType = markerInterface;
        return this;
    }

    public BusBuilder classChecker(Consumer<Class<? extends Event>> checker) {
        this.classChecker = checker;
        return this;
    }

    public IEventBus build() {
        return new EventBus(markerType, classChecker);
    }
}
