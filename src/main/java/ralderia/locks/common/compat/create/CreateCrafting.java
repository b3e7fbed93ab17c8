package ralderia.locks.common.compat.create;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ralderia.locks.Locks;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.recipe.KeyPairing;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Key pairing support for Create's mechanical crafter. When the crafter hook is not applied or the
 * pairing config is off, pairing in a mechanical crafter is refused and a warning is logged once.
 * The crafter's buffered grid is read by reflection.
 */
public final class CreateCrafting
{
    private CreateCrafting() {}

    private static final String CRAFTING_INPUT = "com.simibubi.create.content.kinetics.crafter.MechanicalCraftingInput";

    /** Ensures the refusal is logged only once. */
    private static final AtomicBoolean REFUSAL_LOGGED = new AtomicBoolean();

    public static boolean refusesPairing(CraftingInput inv)
    {
        // The class is matched by its exact name, so no Create class is loaded here. Every other
        // crafting input is never refused.
        if(!CreateCompat.installed() || !CRAFTING_INPUT.equals(inv.getClass().getName()))
            return false;
        boolean enabled = CreateCompat.crafterSupported() &&
            (!LocksServerConfig.SPEC.isLoaded() || LocksServerConfig.CREATE_CRAFTER_PAIRING.get());
        // compareAndSet logs once across threads, and the flag stays set even if pairing is
        // enabled later.
        if(!enabled && REFUSAL_LOGGED.compareAndSet(false, true))
            Locks.LOGGER.warn("Key pairing in Create's mechanical crafter is unavailable (Create {}, crafter"
                + " hook {}, config {}); such crafts are ejected without consuming anything",
                CreateCompat.version(), CreateCompat.crafterSupported() ? "active" : "not applied",
                LocksServerConfig.SPEC.isLoaded() && !LocksServerConfig.CREATE_CRAFTER_PAIRING.get() ? "off" : "on");
        return !enabled;
    }

    /* Reflection onto the crafter's buffered grid: the groupedItems field (searched up the class
       hierarchy) and its grid field. */
    private static volatile boolean resolved;
    private static Field groupedItemsField;
    private static Field gridField;

    /** Hands the buffered grid contents to key pairing as sources. */
    public static void prepareGrid(BlockEntity crafter)
    {
        List<ItemStack> grid = gridOf(crafter);
        // An empty grid, including one from a read failure, leaves key pairing sources unprepared.
        if(!grid.isEmpty())
            KeyPairing.prepareSources(grid.size(), grid::get);
    }

    /** Current grid contents in the iteration order of Create's internal map. */
    private static List<ItemStack> gridOf(BlockEntity crafter)
    {
        try
        {
            resolve(crafter);
            Object grouped = groupedItemsField.get(crafter);
            if(grouped == null)
                return List.of();
            Map<?, ?> grid = (Map<?, ?>) gridField.get(grouped);
            List<ItemStack> out = new ArrayList<>(grid.size());
            for(Object value : grid.values())
                if(value instanceof ItemStack stack)
                    out.add(stack);
            return out;
        }
        catch(Throwable t)
        {
            // Any reflection failure yields an empty grid. Resolution is retried on the next call,
            // since resolved stays false.
            Locks.LOGGER.debug("Could not read a mechanical crafter's grid: {}", t.toString());
            return List.of();
        }
    }

    private static void resolve(BlockEntity crafter) throws ReflectiveOperationException
    {
        if(resolved)
            return;
        synchronized(CreateCrafting.class)
        {
            // Double-checked locking: resolved is volatile and written after both fields, so a
            // thread that reads it as true also sees the fields.
            if(resolved)
                return;
            Field grouped = null;
            // The field may be declared on a superclass, and the nearest declaration wins. Both
            // fields are cached from the first crafter's class and reused for every later crafter.
            for(Class<?> type = crafter.getClass(); type != null && grouped == null; type = type.getSuperclass())
                try
                {
                    grouped = type.getDeclaredField("groupedItems");
                }
                catch(NoSuchFieldException ignored) {}
            if(grouped == null)
                throw new NoSuchFieldException("groupedItems");
            grouped.setAccessible(true);
            // grid is looked up only on the declared type of groupedItems, not on its
            // superclasses.
            Field grid = grouped.getType().getDeclaredField("grid");
            grid.setAccessible(true);
            groupedItemsField = grouped;
            gridField = grid;
            resolved = true;
        }
    }
}
