// Stand-in for NeoForge's ModContainer: only the members VerseWorks calls, and its configs for the stand-in loader.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
        configs.put(type, configSpec);
    }

    /** The registered configs, which the stand-in loader reads from their files. */
    public Map<ModConfig.Type, IConfigSpec> getConfigs() {
        return configs;
    }
}
