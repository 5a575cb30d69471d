package com.welritor.verseworks;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Defaults to AUTO. The key sableCompatMode is what the config file stores.
     */
    private static final ModConfigSpec.EnumValue<SableCompatMode> SABLE_COMPAT_MODE =
            BUILDER.comment("How VerseWorks manages Sable physics in its own dimensions")
                    .defineEnum("sableCompatMode", SableCompatMode.AUTO);

    /**
     * Must be built after every define above. A value defined after build() would not belong to
     * SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    public static SableCompatMode sableCompatMode() {
        return SABLE_COMPAT_MODE.get();
    }

    /**
     * How VerseWorks manages Sable physics in its dimensions: not at all, pausing and repairing
     * invalid pipelines, pausing only, or always forcing the static pipeline.
     */
    public enum SableCompatMode {
        OFF,
        AUTO,
        PAUSE_ONLY,
        STATIC_ALWAYS_FOR_VERSEWORKS
    }
}
