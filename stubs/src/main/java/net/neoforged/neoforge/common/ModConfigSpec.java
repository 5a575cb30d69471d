// Stand-in for NeoForge's ModConfigSpec: only the members VerseWorks calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String comment) {
            return this;
        }

        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(List.of(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop past the root of the config");
            }
            currentPath.removeLast();
            return this;
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            List<String> fullPath = new ArrayList<>(currentPath);
            fullPath.addAll(List.of(path.split("\\.")));
            for (ConfigValue<?> value : values) {
                if (value.getPath().equals(fullPath)) {
                    throw new IllegalArgumentException("Config value " + String.join(".", fullPath) + " is defined twice");
                }
            }
            EnumValue<V> value = new EnumValue<>(fullPath, defaultValue);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalArgumentException("A config section was pushed but never popped: " + currentPath);
            }
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            if (value == null) {
                throw new NullPointerException("Config value " + String.join(".", path) + " cannot be null");
            }
            this.value = value;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue);
        }
    }
}
