/*
 * Declares the mod's sound events in one deferred register under the verseworks namespace. Each is
 * built through the sound helper as a variable-range event named after its id. The constants are
 * only holders: the SoundEvent inside is available after register has attached SOUNDS to the mod
 * bus and registration has run, so get must not be called earlier. VerseWorksTest checks that each
 * constant's name, lowercased, equals its id.
 */
package com.welritor.verseworks.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every sound is variable range: its audible distance grows with the volume it is played at.
 */
public final class VerseSounds {
    /**
     * Ids take the form verseworks:<name>, where name is the string passed to sound.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "verseworks");

    /**
     * Each field name in upper case must match its id; for example, ENTER_DIMENSION is
     * enter_dimension. The reflection test in VerseWorksTest depends on that pairing.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTER_DIMENSION = sound("enter_dimension");
    /**
     * Three distinct beat events. WarpHeartBlockTest expects a new heart to play them in the order
     * 2, 3, 1, 2 over its first 52 ticks.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_HEART_BEAT_1 = sound("warp_heart_beat_1");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_HEART_BEAT_2 = sound("warp_heart_beat_2");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_HEART_BEAT_3 = sound("warp_heart_beat_3");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_HEART_HIT = sound("warp_heart_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_HEART_DEATH = sound("warp_heart_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_LURKER_SPAWN = sound("warp_lurker_spawn");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_LURKER_BREATH = sound("warp_lurker_breath");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_LURKER_HIT = sound("warp_lurker_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_LURKER_DEATH = sound("warp_lurker_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_LURKER_MIRROR = sound("warp_lurker_mirror");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_POD_OPENING = sound("warp_pod_opening");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_SPARK_AMBIENT = sound("warp_spark_ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_SPARK_ATTACK = sound("warp_spark_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_SPARK_HIT = sound("warp_spark_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARP_SPARK_DEATH = sound("warp_spark_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARPED_CREEPER_AMBIENT = sound("warped_creeper_ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARPED_CREEPER_CHARGE = sound("warped_creeper_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARPED_CREEPER_EXPLOSION = sound("warped_creeper_explosion");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISPER_SPIDER_PASSIVE = sound("whisper_spider_passive");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISPER_SPIDER_WAKE = sound("whisper_spider_wake");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISPER_SPIDER_WAKE_JUMPSCARE = sound("whisper_spider_wake_jumpscare");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISPER_SPIDER_HURT = sound("whisper_spider_hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISPER_SPIDER_DEATH = sound("whisper_spider_death");

    private VerseSounds() {
    }

    /**
     * The register calls createVariableRangeEvent with the id it creates for this name, so each
     * event carries its own id and has no fixed range.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, SoundEvent::createVariableRangeEvent);
    }

    public static void register(IEventBus modEventBus) {
        // Must be called once on the mod event bus during mod construction, like the other
        // registries.
        SOUNDS.register(modEventBus);
    }
}
