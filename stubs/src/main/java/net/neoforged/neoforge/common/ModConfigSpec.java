// Stand-in for NeoForge's ModConfigSpec: only the members VerseWorks calls, and the IConfigSpec side the stand-in loader uses.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import net.neoforged.fml.config.IConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(value -> value.spec = this);
    }

    @Override
    public boolean isCorrect(UnmodifiableCommentedConfig config) {
        return values.stream().allMatch(value -> value.isValid(config.get(value.getPath())));
    }

    @Override
    public void correct(CommentedConfig config) {
        // Keys that the spec does not define are left in the file, where NeoForge's correct
        // removes them.
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.getPath());
            if (!value.isValid(raw)) {
                if (raw != null) {
                    LOGGER.warn("Config value {} is {}, which is not valid; using the default, {}",
                            String.join(".", value.getPath()), raw, value.defaultValue);
                }
                config.set(value.getPath(), value.defaultRaw());
            }
            config.setComment(value.getPath(), value.comment);
        }
    }

    @Override
    public void acceptConfig(UnmodifiableConfig config) {
        values.forEach(value -> value.accept(config.get(value.getPath())));
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            String allowed = "Allowed Values: " + Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            EnumValue<V> value = new EnumValue<>(List.of(path.split("\\.")), defaultValue, comment == null ? allowed : comment + "\n" + allowed);
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        /** Refused, as NeoForge refuses it, until the spec's config file has been loaded. */
        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value " + String.join(".", path) + " before its config is loaded");
            }
            return value;
        }

        abstract boolean isValid(Object raw);

        abstract T fromRaw(Object raw);

        abstract Object defaultRaw();

        private void accept(Object raw) {
            value = fromRaw(raw);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue, String comment) {
            super(path, defaultValue, comment);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        boolean isValid(Object raw) {
            // Accepts only the exact constant name, where NeoForge's default defineEnum also
            // accepts the name in other letter case.
            return raw instanceof String name && Arrays.stream(type.getEnumConstants()).anyMatch(constant -> constant.name().equals(name));
        }

        @Override
        T fromRaw(Object raw) {
            return Enum.valueOf(type, (String) raw);
        }

        @Override
        Object defaultRaw() {
            return super.defaultValue.name();
        }
    }
}
