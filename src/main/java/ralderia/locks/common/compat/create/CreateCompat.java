package ralderia.locks.common.compat.create;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.config.LocksServerConfig;

/**
 * Create compatibility is version-scoped: the supported surface is declared per {@link Family} and
 * checked against the installed Create version, together with the outcome of each mixin hook.
 */
public final class CreateCompat
{
    public static final String MOD_ID = "create";

    /* Hooks */
    private static final String PKG = "ralderia.locks.mixin.compat.create.";

    /** Hook on ItemVaultBlockEntity. */
    public static final String VAULT_ENTITY_HOOK = PKG + "ItemVaultBlockEntityMixin";
    /** Hook on ItemVaultBlock. */
    public static final String VAULT_BLOCK_HOOK = PKG + "ItemVaultBlockMixin";
    /** Hook on ConnectivityHandler. */
    public static final String CONNECTIVITY_HOOK = PKG + "ConnectivityHandlerMixin";
    /** Hook on Contraption. */
    public static final String CONTRAPTION_HOOK = PKG + "ContraptionMixin";
    /** Mechanical-crafter key pairing hook. */
    public static final String CRAFTER_HOOK = PKG + "MechanicalCrafterBlockEntityMixin";

    /**
     * The vault hooks that must ALL apply before item vault locks are supported.
     */
    public static final Set<String> VAULT_HOOKS = Set.of(
        VAULT_ENTITY_HOOK,
        VAULT_BLOCK_HOOK,
        CONNECTIVITY_HOOK,
        CONTRAPTION_HOOK);

    private CreateCompat() {}

    /** The installed Create's version string, or null when Create is absent. */
    @Nullable
    public static String version()
    {
        return DoorCompat.modVersion(MOD_ID);
    }

    /** Memoized at class load. */
    private static final boolean INSTALLED = version() != null;

    /** Whether Create is present at all. */
    public static boolean installed()
    {
        // Fixed once when the class initializes, so a Create that becomes visible later is not
        // seen.
        return INSTALLED;
    }

    /** A supported Create release line. */
    public enum Family
    {
        V6_0("6.0");

        public final String line;

        Family(String line)
        {
            this.line = line;
        }
    }

    /** The supported family for the given version string, or null when the line is not supported. */
    @Nullable
    public static Family family(@Nullable String version)
    {
        // Only V6_0 is checked here, so a new Family constant needs its own check, since values()
        // is not scanned.
        if(DoorCompat.versionIn(version, Family.V6_0.line))
            return Family.V6_0;
        return null;
    }

    /* Hook outcomes */
    private static final Map<String, DoorCompat.Hook> HOOKS = new ConcurrentHashMap<>();

    /**
     * Records a hook outcome. An outcome already recorded as APPLIED is kept; any other earlier
     * outcome is replaced by the new one.
     */
    public static void recordHook(String mixin, String target, DoorCompat.HookState state, String reason)
    {
        // APPLIED is sticky and is never downgraded by a later outcome. ACCEPTED can still be
        // replaced, for example by REFUSED from confirmHooks().
        HOOKS.merge(mixin, new DoorCompat.Hook(mixin, target, state, reason),
            (old, now) -> old.state() == DoorCompat.HookState.APPLIED ? old : now);
    }

    public static Map<String, DoorCompat.Hook> hooks()
    {
        // A sorted copy keyed by mixin name, so the startup log order is stable and callers cannot
        // change HOOKS.
        return new TreeMap<>(HOOKS);
    }

    public static boolean applied(String mixin)
    {
        DoorCompat.Hook hook = HOOKS.get(mixin);
        // A hook that was never recorded, or was only ACCEPTED, counts as not applied.
        return hook != null && hook.state() == DoorCompat.HookState.APPLIED;
    }

    /**
     * Confirms every accepted hook by loading its target class, and records any whose target could
     * not be loaded as refused.
     */
    public static void confirmHooks()
    {
        if(!INSTALLED)
            return;
        // The ConcurrentHashMap iterator tolerates recordHook() replacing entries during this
        // loop.
        for(DoorCompat.Hook hook : HOOKS.values())
        {
            if(hook.state() != DoorCompat.HookState.ACCEPTED)
                continue;
            try
            {
                // With initialize=false the target loads without running its static initializers.
                // Catching Throwable also covers linkage errors.
                Class.forName(hook.target(), false, CreateCompat.class.getClassLoader());
            }
            catch(Throwable t)
            {
                recordHook(hook.mixin(), hook.target(), DoorCompat.HookState.REFUSED,
                    "target could not be loaded: " + t);
            }
        }
    }

    /**
     * Whether the installed Create is a supported line with its whole vault hook set applied.
     */
    public static boolean vaultsSupported()
    {
        if(!INSTALLED || family(version()) == null)
            return false;
        // One missing hook out of the four disables vault support entirely.
        for(String hook : VAULT_HOOKS)
            if(!applied(hook))
                return false;
        return true;
    }

    /** Whether vault support is present and not disabled by the server config. */
    public static boolean vaultsEnabled()
    {
        // Until the server config is loaded the option is not read, so vaults count as enabled.
        return vaultsSupported() &&
            (!LocksServerConfig.SPEC.isLoaded() || LocksServerConfig.CREATE_ENABLE_VAULTS.get());
    }

    /** Whether the mechanical-crafter pairing hook is active on a supported line. */
    public static boolean crafterSupported()
    {
        return INSTALLED && family(version()) != null && applied(CRAFTER_HOOK);
    }

    /** Logs the compatibility summary. */
    public static void logStartupSummary()
    {
        if(!INSTALLED)
            return;
        String version = version();
        Family family = family(version);
        if(family == null)
            Locks.LOGGER.error("Create {} is installed, but Locks Reforged supports Create vault locks only"
                + " on Create 6.0.x. New locks on item vaults are refused; mechanical crafters do not pair keys.", version);
        for(DoorCompat.Hook hook : hooks().values())
        {
            if(hook.state() == DoorCompat.HookState.APPLIED)
                Locks.LOGGER.info("Create hook {} applied to {}", hook.mixin().substring(PKG.length()), hook.target());
            else
                Locks.LOGGER.warn("Create hook {} not applied to {}: {}", hook.mixin().startsWith(PKG) ? hook.mixin().substring(PKG.length()) : hook.mixin(), hook.target(), hook.reason());
        }
        // vaultsSupported() implies that family is non-null, so family.line is safe here. The
        // else-if skips the unsupported-line case already logged above.
        if(vaultsSupported())
            Locks.LOGGER.info("Create {} detected ({} line): item vaults lock whole, locked vaults refuse automation,"
                + " and vaults with a lock cannot be rebuilt or moved", version, family.line);
        else if(family != null)
            Locks.LOGGER.error("Create {} detected but the vault adapter is incomplete; new locks on item vaults"
                + " are refused", version);
        // Skipped on unsupported lines, because the error logged above already covers crafters.
        if(family != null && !crafterSupported())
            Locks.LOGGER.warn("Create {}: the mechanical crafter hook did not apply; key pairing in mechanical"
                + " crafters is refused", version);
    }
}
