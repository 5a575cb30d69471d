// Stand-in for Minecraft's SynchedEntityData: only the members VerseWorks calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Object[] values;
    private final boolean[] defined;

    private SynchedEntityData(SyncedDataHolder entity, Object[] values, boolean[] defined) {
        this.entity = entity;
        this.values = values;
        this.defined = defined;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = ID_POOL.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        // This stub sets no upper bound on ids; Minecraft throws once an id would pass 254.
        ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    private int checked(EntityDataAccessor<?> key) {
        if (key.id() >= defined.length || !defined[key.id()]) {
            throw new IllegalArgumentException("Data value id " + key.id() + " is not defined for " + entity.getClass().getName());
        }
        return key.id();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return (T) values[checked(key)];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        int id = checked(key);
        if (!Objects.equals(values[id], value)) {
            values[id] = value;
            entity.onSyncedDataUpdated(key);
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> items = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (items.containsKey(key.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + entity.getClass().getName());
            }
            items.put(key.id(), Objects.requireNonNull(value));
            return this;
        }

        public SynchedEntityData build() {
            // Sized by the highest defined id, with gaps allowed; Minecraft sizes by the class's
            // registered ids and throws here on any undefined one.
            int size = items.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] values = new Object[size];
            boolean[] defined = new boolean[size];
            items.forEach((id, value) -> {
                values[id] = value;
                defined[id] = true;
            });
            return new SynchedEntityData(entity, values, defined);
        }
    }
}
