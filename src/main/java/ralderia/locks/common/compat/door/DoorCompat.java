package ralderia.locks.common.compat.door;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.config.LocksServerConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/**
 * Detection and diagnostics for the multi-member door compatibility system:
 * installed mod versions, recorded hook outcomes, discovery settings, limits
 * and rate-limited diagnostic logging.
 */
public final class DoorCompat
{
    private DoorCompat() {}

    /** Outcome of the analysis of one installed mod version. */
    public record Support(boolean supported, String reason)
    {
        public static final Support OK = new Support(true, "supported");

        public static Support unsupported(String reason)
        {
            return new Support(false, reason);
        }
    }

    /** Semantic version of the installed {@code modId}, or {@code null} if absent. */
    @Nullable public static String modVersion(String modId)
    {
        // Fall back to LoadingModList when ModList is not available.
        try
        {
            // ModList may be absent or throw this early in loading; either case falls through to
            // LoadingModList.
            if(ModList.get() != null)
            {
                return ModList.get().getModContainerById(modId)
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse(null);
            }
        }
        catch(Throwable ignored) {}
        try
        {
            LoadingModList list = LoadingModList.get();
            if(list == null) return null;
            ModFileInfo file = list.getModFileById(modId);
            if(file == null) return null;
            // A mod file can declare several mods, so pick the one whose id matches.
            return file.getMods().stream()
                .filter(mod -> mod.getModId().equals(modId))
                .findFirst()
                .map(mod -> mod.getVersion().toString())
                .orElse(null);
        }
        catch(Throwable t) { return null; }
    }

    public static boolean isLoaded(String modId)
    {
        return modVersion(modId) != null;
    }

    /** Garage behaviour family for a MCW Doors version, if known. */
    @Nullable public static String macawGarageFamily(@Nullable String version)
    {
        if(version == null) return null;
        return switch(version)
        {
            case "1.1.5" -> "retracting";
            case "1.1.2" -> "persistent";
            default -> null; // not a known version
        };
    }

    /**
     * Whether {@code version} equals one of {@code prefixes} or extends it with a
     * {@code .} or {@code -} suffix, so {@code 1.2} also accepts {@code 1.2.0}.
     */
    public static boolean versionIn(@Nullable String version, String... prefixes)
    {
        if(version == null) return false;
        for(String prefix : prefixes)
        {
            // Prefix "1.2" accepts "1.2", "1.2.0" and "1.2-beta", but not "1.20", because a
            // separator must follow.
            if(version.equals(prefix) || version.startsWith(prefix + ".") || version.startsWith(prefix + "-"))
            {
                return true;
            }
        }
        return false;
    }

    public enum HookState
    {
        ACCEPTED,
        APPLIED,
        REFUSED
    }

    public record Hook(String mixin, String target, HookState state, String reason) {}

    /** Recorded hook outcomes by mixin name. */
    private static final Map<String, Hook> HOOKS = new ConcurrentHashMap<>();

    public static void recordHook(String mixin, String target, HookState state, String reason)
    {
        // Once a mixin is recorded as APPLIED, later ACCEPTED or REFUSED records are ignored.
        // Otherwise the newest record replaces the old one.
        HOOKS.merge(mixin, new Hook(mixin, target, state, reason), (old, now) ->
            // Never downgrade an applied hook.
            old.state() == HookState.APPLIED ? old : now);
    }

    public static Map<String, Hook> hooks()
    {
        // This is a sorted copy by mixin name, so callers never see or change the live map.
        return new TreeMap<>(HOOKS);
    }

    public static boolean hooksApplied(Set<String> mixins)
    {
        // An empty set counts as all applied.
        for(String mixin : mixins)
        {
            Hook hook = HOOKS.get(mixin);
            if(hook == null || hook.state() != HookState.APPLIED) return false;
        }
        return true;
    }

    /** Recorded outcome of one hook, or {@code null} if none was recorded. */
    @Nullable public static Hook hook(String mixin)
    {
        return HOOKS.get(mixin);
    }

    /**
     * Whether discovery is enabled for {@code modId}. Discovery can be turned off
     * wholesale (leaving only vanilla) or per source.
     */
    public static boolean discoveryEnabled(String modId)
    {
        // Until the server config is loaded, every source counts as enabled.
        if(!LocksServerConfig.SPEC.isLoaded()) return true;
        // With door compat disabled, only vanilla doors ("minecraft") stay discoverable.
        if(!LocksServerConfig.DOOR_COMPAT_ENABLE.get()) return "minecraft".equals(modId);
        return switch(modId)
        {
            case "mcwdoors" -> LocksServerConfig.DOOR_DISCOVER_MACAW.get();
            case "dramaticdoors" -> LocksServerConfig.DOOR_DISCOVER_DRAMATIC.get();
            case "manyideas_core" -> LocksServerConfig.DOOR_DISCOVER_MANYIDEAS.get();
            case "create" -> LocksServerConfig.DOOR_DISCOVER_CREATE.get();
            // Sources without a config switch are always enabled.
            default -> true;
        };
    }

    public static DoorLimits limits()
    {
        // Config values are unavailable before loading, so the built-in defaults are used.
        if(!LocksServerConfig.SPEC.isLoaded()) return DoorLimits.DEFAULTS;
        return new DoorLimits(
            LocksServerConfig.MAX_DOOR_MEMBERS.get(),
            LocksServerConfig.MAX_DOOR_OPERATION_BLOCKS.get(),
            LocksServerConfig.MAX_DOOR_SPAN.get());
    }

    /** Last diagnostic time per key, for bounded (30s) deduplicated logging. */
    private static final Map<String, AtomicLong> LAST_LOGGED = new ConcurrentHashMap<>();
    private static final long LOG_INTERVAL_MS = 30_000L;

    /** Config-gated diagnostic logging, at most once per key every 30s. */
    public static void diagnostic(String key, String message, Object... args)
    {
        if(!LocksServerConfig.SPEC.isLoaded() || !LocksServerConfig.LOG_DOOR_DIAGNOSTICS.get()) return;
        long now = System.currentTimeMillis();
        // Starting at 0 lets the first message for a key pass, since now minus 0 exceeds 30s.
        AtomicLong last = LAST_LOGGED.computeIfAbsent(key, k -> new AtomicLong(0));
        long prev = last.get();
        if(now - prev < LOG_INTERVAL_MS) return;
        // If two threads read the same prev, only the one whose CAS succeeds logs for this window.
        if(!last.compareAndSet(prev, now)) return;
        Locks.LOGGER.info("[Doors] " + message, args);
    }

    /**
     * Log the support state of every door adapter that has registered blocks,
     * followed by the hooks that were refused.
     */
    public static void logStartupSummary()
    {
        // Many blocks share one adapter; the set keeps each adapter once.
        Set<DoorAdapter> present = new LinkedHashSet<>();
        for(Block block : BuiltInRegistries.BLOCK)
        {
            String family = DoorAdapterRegistry.familyOf(block);
            DoorAdapter adapter = family == null ? null : DoorAdapterRegistry.byFamily(family);
            if(adapter != null) present.add(adapter);
        }

        for(DoorAdapter adapter : DoorAdapterRegistry.adapters())
        {
            // Adapters with no registered blocks are skipped entirely, whatever their support
            // state.
            if(!present.contains(adapter)) continue;
            Support support = adapter.support();
            if(support.supported())
            {
                Locks.LOGGER.info("Door compatibility '{}' active for {} {}", adapter.id(), adapter.modId(), String.valueOf(modVersion(adapter.modId())));
            }
            else
            {
                Locks.LOGGER.error(
                    "Door compatibility '{}' is UNAVAILABLE for {} {}: {}. New locks on these doors are refused; existing ones keep their data. Return to a supported version, or unlock and remove those locks there.",
                    adapter.id(), adapter.modId(), String.valueOf(modVersion(adapter.modId())), support.reason());
            }
        }

        for(Hook hook : hooks().values())
        {
            // Refusals that start with "absent" or "no-override", or that mention an unverified
            // version, go to debug only. Any other refusal is a warning.
            if(hook.state() == HookState.REFUSED &&
                !hook.reason().startsWith("absent") &&
                !hook.reason().startsWith("no-override") &&
                !hook.reason().contains("is not a verified version"))
            {
                Locks.LOGGER.warn("Door compatibility hook {} on {} was not applied: {}", hook.mixin(), hook.target(), hook.reason());
            }
            else if(hook.state() == HookState.REFUSED)
            {
                Locks.LOGGER.debug("Door compatibility hook {} not applied: {}", hook.mixin(), hook.reason());
            }
        }
    }
}
