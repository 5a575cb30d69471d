// Stand-in for NeoForge's ModList: only the members VerseWorks calls.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static volatile ModList instance;
    private final Set<String> modIds;

    private ModList(Collection<String> modIds) {
        this.modIds = Set.copyOf(modIds);
    }

    public static ModList get() {
        return instance;
    }

    // Stand-in: the loader builds (and rebuilds) the list; get() is null until then, as before FML has loaded mods.
    public static ModList of(Collection<String> modIds) {
        ModList list = new ModList(modIds);
        instance = list;
        return list;
    }

    public boolean isLoaded(String modTarget) {
        return modIds.contains(modTarget);
    }
}
