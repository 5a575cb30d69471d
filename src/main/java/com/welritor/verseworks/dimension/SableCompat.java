/*
 * Controls the Sable mod's per-level physics system for dimensions in the "verseworks" namespace.
 * Every Sable class and member is reached through reflection, and each lookup is cached after its
 * first success. Each reconcileRuntimeLevel call keeps physics paused while a level is new, has
 * pending activity or is not ready for entry. It then waits 60 stable game ticks before unpausing,
 * or swaps in Sable's static pipeline when configured or when a Rapier pipeline has no scene.
 * Unloads pause physics first and are held back for two seconds. Per-dimension state sits in
 * concurrent sets and maps; reflective failures are logged once and treated as "nothing done".
 */
package com.welritor.verseworks.dimension;

import com.welritor.verseworks.Config;
import com.welritor.verseworks.VerseWorks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

final class SableCompat {
    private static final String SABLE_MOD_ID = "sable";
    private static final int STABLE_UNPAUSE_DELAY_TICKS = 60;
    private static final long UNLOAD_SETTLE_DELAY_NANOS = TimeUnit.SECONDS.toNanos(2L);
    /**
     * Keyed by the format string, not the arguments. The same message for a second dimension is
     * therefore suppressed until clear().
     */
    private static final Set<String> LOGGED_REASONS = ConcurrentHashMap.newKeySet();
    /**
     * Dimensions known to run the static pipeline. These skip pausing logic in AUTO and are never
     * unpaused by unpause.
     */
    private static final Set<ResourceKey<Level>> STATIC_PIPELINE_LEVELS = ConcurrentHashMap.newKeySet();
    private static final Set<ResourceKey<Level>> REPLACEMENT_WARNED_LEVELS = ConcurrentHashMap.newKeySet();
    /**
     * Entries are removed on a successful unpause, so the next pause in that dimension is logged
     * again.
     */
    private static final Set<ResourceKey<Level>> PAUSE_LOGGED_LEVELS = ConcurrentHashMap.newKeySet();
    /**
     * Game tick when a level was first seen outside a protected phase; removed whenever it
     * re-enters one.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, Long> STABLE_SINCE_TICKS = new ConcurrentHashMap<>();
    /**
     * System.nanoTime deadline after which an unload of that dimension may proceed.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, Long> UNLOAD_READY_NANOS = new ConcurrentHashMap<>();

    /**
     * Filled lazily on first use. Concurrent first calls may each repeat the lookup, which only
     * repeats work.
     */
    private static volatile Class<?> subLevelPhysicsSystemClass;
    private static volatile Method physicsSystemGetMethod;
    private static volatile Method getPausedMethod;
    private static volatile Method setPausedMethod;
    private static volatile Method getPipelineMethod;
    private static volatile Field pipelineField;
    private static volatile Constructor<?> staticPipelineConstructor;
    private static volatile Field rapierSceneField;

    private SableCompat() {
    }

    static boolean isLoaded() {
        try {
            // Any throwable from the lookup counts as not loaded, so every other check here falls
            // back to doing nothing.
            return ModList.get().isLoaded(SABLE_MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    static boolean shouldSuppressBackgroundActivation() {
        return isLoaded() && Config.sableCompatMode() != Config.SableCompatMode.OFF;
    }

    /**
     * Distinct "verseworks" dimension ids that currently hold a player; empty when there are none.
     */
    static Set<ResourceLocation> livePlayerVerseDimensions(MinecraftServer server) {
        return server.getPlayerList().getPlayers().stream()
                .map(player -> player.serverLevel().dimension().location())
                .filter(dimensionId -> "verseworks".equals(dimensionId.getNamespace()))
                .collect(Collectors.toSet());
    }

    static boolean hasLivePlayerInDimension(MinecraftServer server, ResourceLocation dimensionId) {
        return server.getPlayerList().getPlayers().stream()
                .anyMatch(player -> player.serverLevel().dimension().location().equals(dimensionId));
    }

    /**
     * Startup activation is deferred only while compatibility is active and nobody is in that
     * dimension.
     */
    static boolean shouldDeferStartupActivation(MinecraftServer server, ResourceLocation dimensionId) {
        return shouldSuppressBackgroundActivation()
                && !hasLivePlayerInDimension(server, dimensionId);
    }

    static boolean shouldUnloadIdleVerseLevel(ServerLevel level) {
        return isLoaded()
                && Config.sableCompatMode() != Config.SableCompatMode.OFF
                && "verseworks".equals(level.dimension().location().getNamespace())
                && level.players().isEmpty()
                && !VerseDimensionRuntimeHooks.hasPendingActivity(level);
    }

    /**
     * Returns true when the unload may go ahead, and always does for unmanaged levels. The first
     * call records now plus two seconds and returns false. Calls before that deadline keep
     * returning false, and a call at or after it returns true. The deadline is not removed here:
     * only clear or a player being present during reconcile resets it.
     */
    static boolean prepareForRuntimeLevelUnload(ServerLevel level, String reason) {
        if (!shouldManage(level)) {
            return true;
        }
        // Every attempt re-pauses physics, and may swap the pipeline, even when the unload is then
        // refused.
        beforeRuntimeLevelUnload(level);
        long now = System.nanoTime();
        long readyAt = UNLOAD_READY_NANOS.computeIfAbsent(level.dimension(), ignored -> now + UNLOAD_SETTLE_DELAY_NANOS);
        if (now < readyAt) {
            logOnce("VerseWorks delayed Sable-managed dimension unload for {} during {} so Sable physics can settle.",
                    level.dimension().location(), reason);
            return false;
        }
        return true;
    }

    /**
     * Passing newlyCreated = true forces the protected phase, so the level stays paused and its
     * stable timer is reset.
     */
    static void protectNewRuntimeLevel(ServerLevel level) {
        if (!shouldManage(level)) {
            return;
        }
        pause(level, "runtime dimension activation");
        reconcileRuntimeLevel(level, true);
    }

    static void reconcileRuntimeLevel(ServerLevel level) {
        reconcileRuntimeLevel(level, false);
    }

    /**
     * For an unmanaged level there is nothing to pause, so only its stored state is dropped.
     * PAUSE_ONLY mode skips the pipeline swap.
     */
    static void beforeRuntimeLevelUnload(ServerLevel level) {
        if (!shouldManage(level)) {
            clear(level.dimension());
            return;
        }
        pause(level, "runtime dimension unload");
        if (Config.sableCompatMode() != Config.SableCompatMode.PAUSE_ONLY) {
            replaceInvalidOrForcedPipeline(level, "runtime dimension unload");
        }
    }

    /**
     * Forgets the dimension after it has gone; a recreated level with the same key starts from
     * fresh state.
     */
    static void afterRuntimeLevelUnload(ResourceKey<Level> levelKey) {
        clear(levelKey);
    }

    static void logOnce(String reason, Object... args) {
        // Nothing is recorded while Sable is absent, so the message can still log once Sable
        // reports loaded.
        if (isLoaded() && LOGGED_REASONS.add(reason)) {
            VerseWorks.LOGGER.info(reason, args);
        }
    }

    /**
     * Wipes state for every dimension, including the once-only log keys.
     */
    static void clear() {
        LOGGED_REASONS.clear();
        STATIC_PIPELINE_LEVELS.clear();
        REPLACEMENT_WARNED_LEVELS.clear();
        PAUSE_LOGGED_LEVELS.clear();
        STABLE_SINCE_TICKS.clear();
        UNLOAD_READY_NANOS.clear();
    }

    private static void reconcileRuntimeLevel(ServerLevel level, boolean newlyCreated) {
        if (!shouldManage(level)) {
            return;
        }
        // A player in the level ends any unload attempt, so a later one waits out a fresh deadline.
        if (!level.players().isEmpty()) {
            UNLOAD_READY_NANOS.remove(level.dimension());
        }

        Config.SableCompatMode mode = Config.sableCompatMode();
        // This mode never enters the pause and grace logic below.
        if (mode == Config.SableCompatMode.STATIC_ALWAYS_FOR_VERSEWORKS) {
            replacePipelineWithStatic(level, "configured static VerseWorks mode");
            return;
        }

        // In AUTO, a level that is already static or just became static stops here. Otherwise, as
        // in the remaining modes, it falls through to pausing.
        if (mode == Config.SableCompatMode.AUTO && replaceInvalidOrForcedPipeline(level, "invalid Rapier scene")) {
            return;
        }

        boolean runtimeLevel = LiveDimensionInstantiator.isRuntimeLevel(level);
        // Levels not created at runtime count as ready for entry.
        boolean entryReady = !runtimeLevel || LiveDimensionInstantiator.isReadyForEntry(level);
        boolean playerTicking = VerseDimensionRuntimeHooks.hasEntityTickingPlayer(level);
        // An entity-ticking player overrides "not ready for entry". Pending activity or unfinished
        // entry preparation does not.
        boolean protectedPhase = newlyCreated
                || VerseDimensionRuntimeHooks.hasPendingActivity(level)
                || !VerseDimensionRuntimeHooks.isEntryPreparationComplete(level)
                || (!entryReady && !playerTicking);

        if (protectedPhase) {
            STABLE_SINCE_TICKS.remove(level.dimension());
            pause(level, "runtime dimension transition");
            return;
        }

        long gameTime = level.getGameTime();
        // Example: the first stable call is at tick 1000. Calls up to tick 1059 keep physics
        // paused, and the first call at 1060 or later unpauses it.
        Long stableSince = STABLE_SINCE_TICKS.computeIfAbsent(level.dimension(), ignored -> gameTime);
        if (gameTime - stableSince < STABLE_UNPAUSE_DELAY_TICKS) {
            pause(level, "post-transition grace");
            return;
        }

        unpause(level);
    }

    /**
     * Returns true when the level already is, or just became, static. Returns false when the
     * system or pipeline cannot be resolved, when the pipeline is not a scene-less Rapier one, or
     * when the swap fails.
     */
    private static boolean replaceInvalidOrForcedPipeline(ServerLevel level, String reason) {
        Object physicsSystem = physicsSystem(level);
        if (physicsSystem == null) {
            return false;
        }
        Object pipeline = pipeline(physicsSystem);
        if (pipeline == null) {
            return false;
        }
        // The known-static shortcut runs only after a live pipeline has been confirmed.
        if (STATIC_PIPELINE_LEVELS.contains(level.dimension())) {
            return true;
        }
        if (!isRapierPipelineWithNullScene(pipeline)) {
            return false;
        }
        return replacePipelineWithStatic(level, reason);
    }

    private static boolean replacePipelineWithStatic(ServerLevel level, String reason) {
        Object physicsSystem = physicsSystem(level);
        if (physicsSystem == null) {
            return false;
        }
        Object pipeline = pipeline(physicsSystem);
        // Already static: the level is recorded and unpaused without logging a replacement
        // warning.
        if (pipeline != null && pipeline.getClass().getName().equals("dev.ryanhcode.sable.physics.impl.none.StaticPhysicsPipeline")) {
            STATIC_PIPELINE_LEVELS.add(level.dimension());
            setPaused(physicsSystem, false);
            return true;
        }

        try {
            // Builds a new static pipeline through its no-argument constructor and writes it into
            // the system's private field. The result is unpaused at once, which is why unpause
            // later skips static levels.
            Object staticPipeline = staticPipelineConstructor().newInstance();
            pipelineField().set(physicsSystem, staticPipeline);
            setPaused(physicsSystem, false);
            STATIC_PIPELINE_LEVELS.add(level.dimension());
            if (REPLACEMENT_WARNED_LEVELS.add(level.dimension())) {
                VerseWorks.LOGGER.warn("VerseWorks replaced Sable physics pipeline with static pipeline for {} during {}.",
                        level.dimension().location(), reason);
            }
            return true;
        } catch (Throwable throwable) {
            logOnce("VerseWorks could not replace Sable physics pipeline for {} during {}: {}",
                    level.dimension().location(), reason, throwable.toString());
            // If the swap fails, the level is paused instead, and the reason is tagged so its log
            // line can be told apart.
            pause(level, reason + " fallback");
            return false;
        }
    }

    private static void pause(ServerLevel level, String reason) {
        Object physicsSystem = physicsSystem(level);
        if (physicsSystem == null) {
            return;
        }
        // Logs only when the pause took effect (or was already set), and only for the first pause
        // since the last unpause.
        if (setPaused(physicsSystem, true) && PAUSE_LOGGED_LEVELS.add(level.dimension())) {
            VerseWorks.LOGGER.info("VerseWorks paused Sable physics for {} during {}.",
                    level.dimension().location(), reason);
        }
    }

    private static void unpause(ServerLevel level) {
        if (STATIC_PIPELINE_LEVELS.contains(level.dimension())) {
            return;
        }
        Object physicsSystem = physicsSystem(level);
        if (physicsSystem == null) {
            return;
        }
        if (setPaused(physicsSystem, false)) {
            PAUSE_LOGGED_LEVELS.remove(level.dimension());
        }
    }

    /**
     * Returns true whenever the system ends up in the requested state, skipping the setter if it
     * already matches. A non-Boolean getter result falls through to a set call. Returns false only
     * when reflection fails.
     */
    private static boolean setPaused(Object physicsSystem, boolean paused) {
        try {
            Method getPaused = getPausedMethod();
            Object current = getPaused.invoke(physicsSystem);
            if (current instanceof Boolean currentPaused && currentPaused == paused) {
                return true;
            }
            setPausedMethod().invoke(physicsSystem, paused);
            return true;
        } catch (Throwable throwable) {
            logOnce("VerseWorks could not set Sable physics paused={}: {}", paused, throwable.toString());
            return false;
        }
    }

    private static Object physicsSystem(ServerLevel level) {
        try {
            // A null receiver means this calls the static get(Level). A null result is treated by
            // every caller as "no physics system".
            return physicsSystemGetMethod().invoke(null, level);
        } catch (Throwable throwable) {
            logOnce("VerseWorks could not resolve Sable physics system for {}: {}",
                    level.dimension().location(), throwable.toString());
            return null;
        }
    }

    private static Object pipeline(Object physicsSystem) {
        try {
            return getPipelineMethod().invoke(physicsSystem);
        } catch (Throwable throwable) {
            logOnce("VerseWorks could not resolve Sable physics pipeline: {}", throwable.toString());
            return null;
        }
    }

    private static boolean isRapierPipelineWithNullScene(Object pipeline) {
        // Exact class-name comparison, so subclasses of the Rapier pipeline are not matched.
        if (!pipeline.getClass().getName().equals("dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline")) {
            return false;
        }
        try {
            // The field is looked up on the first Rapier pipeline class seen and then reused from
            // the cache.
            return rapierSceneField(pipeline.getClass()).get(pipeline) == null;
        } catch (Throwable throwable) {
            logOnce("VerseWorks could not inspect Sable Rapier scene: {}", throwable.toString());
            return false;
        }
    }

    /**
     * The null check comes first, so a null level is reported as unmanaged rather than failing.
     */
    private static boolean shouldManage(ServerLevel level) {
        return level != null
                && isLoaded()
                && Config.sableCompatMode() != Config.SableCompatMode.OFF
                && "verseworks".equals(level.dimension().location().getNamespace());
    }

    private static void clear(ResourceKey<Level> levelKey) {
        STATIC_PIPELINE_LEVELS.remove(levelKey);
        REPLACEMENT_WARNED_LEVELS.remove(levelKey);
        PAUSE_LOGGED_LEVELS.remove(levelKey);
        STABLE_SINCE_TICKS.remove(levelKey);
        UNLOAD_READY_NANOS.remove(levelKey);
    }

    /**
     * The accessors below share one pattern: return the cached member, otherwise look it up and
     * cache it. A missing class or member is thrown to the caller, which logs it and treats the
     * step as failed.
     */
    private static Method physicsSystemGetMethod() throws ClassNotFoundException, NoSuchMethodException {
        Method cached = physicsSystemGetMethod;
        if (cached != null) {
            return cached;
        }
        Class<?> type = subLevelPhysicsSystemClass();
        Method method = type.getMethod("get", Level.class);
        physicsSystemGetMethod = method;
        return method;
    }

    private static Method getPausedMethod() throws ClassNotFoundException, NoSuchMethodException {
        Method cached = getPausedMethod;
        if (cached != null) {
            return cached;
        }
        Method method = subLevelPhysicsSystemClass().getMethod("getPaused");
        getPausedMethod = method;
        return method;
    }

    private static Method setPausedMethod() throws ClassNotFoundException, NoSuchMethodException {
        Method cached = setPausedMethod;
        if (cached != null) {
            return cached;
        }
        Method method = subLevelPhysicsSystemClass().getMethod("setPaused", boolean.class);
        setPausedMethod = method;
        return method;
    }

    private static Method getPipelineMethod() throws ClassNotFoundException, NoSuchMethodException {
        Method cached = getPipelineMethod;
        if (cached != null) {
            return cached;
        }
        Method method = subLevelPhysicsSystemClass().getMethod("getPipeline");
        getPipelineMethod = method;
        return method;
    }

    private static Field pipelineField() throws ClassNotFoundException, NoSuchFieldException {
        Field cached = pipelineField;
        if (cached != null) {
            return cached;
        }
        // The pipeline field is not public, so it is fetched with getDeclaredField and made
        // accessible before it is written.
        Field field = subLevelPhysicsSystemClass().getDeclaredField("pipeline");
        field.setAccessible(true);
        pipelineField = field;
        return field;
    }

    private static Constructor<?> staticPipelineConstructor() throws ClassNotFoundException, NoSuchMethodException {
        Constructor<?> cached = staticPipelineConstructor;
        if (cached != null) {
            return cached;
        }
        // The constructor may be non-public, so it is made accessible before newInstance is called
        // on it.
        Class<?> type = Class.forName("dev.ryanhcode.sable.physics.impl.none.StaticPhysicsPipeline");
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        staticPipelineConstructor = constructor;
        return constructor;
    }

    private static Field rapierSceneField(Class<?> pipelineClass) throws NoSuchFieldException {
        Field cached = rapierSceneField;
        if (cached != null) {
            return cached;
        }
        Field field = pipelineClass.getDeclaredField("scene");
        field.setAccessible(true);
        rapierSceneField = field;
        return field;
    }

    private static Class<?> subLevelPhysicsSystemClass() throws ClassNotFoundException {
        Class<?> cached = subLevelPhysicsSystemClass;
        if (cached != null) {
            return cached;
        }
        // The root lookup for the other accessors; if this class is missing, every reflective step
        // fails and is logged once.
        Class<?> type = Class.forName("dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem");
        subLevelPhysicsSystemClass = type;
        return type;
    }
}
