package ralderia.locks.common.compat.door;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.adapter.LeafDoorAdapter;
import ralderia.locks.common.compat.door.adapter.MacawGarageAdapter;
import ralderia.locks.common.compat.door.adapter.ManyIdeasBigDoorAdapter;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The door adapters, and which one handles a block; lookups are cached per block. */
public final class DoorAdapterRegistry
{
	private DoorAdapterRegistry() {}

	/** An adapter that enforces and reconciles bindings of the provider ids it claims. */
	public interface BindingProvider
	{
		boolean ownsProvider(String provider);
	}

	private static final List<DoorAdapter> ADAPTERS = List.of(LeafDoorAdapter.VANILLA, LeafDoorAdapter.MACAW_JAPANESE,
		LeafDoorAdapter.CREATE_SLIDING, LeafDoorAdapter.MANYIDEAS_DOUBLE, LeafDoorAdapter.DRAMATIC_TALL,
		LeafDoorAdapter.DRAMATIC_TALL_SLIDING, LeafDoorAdapter.DRAMATIC_SHORT, MacawGarageAdapter.INSTANCE,
		ManyIdeasBigDoorAdapter.INSTANCE);

	/** A family is the id of the adapter that handles it. */
	private static final Map<String, DoorAdapter> BY_FAMILY = ADAPTERS.stream()
		.collect(Collectors.toUnmodifiableMap(DoorAdapter::id, Function.identity()));

	private static final Map<Block, Optional<String>> FAMILIES = new ConcurrentHashMap<>();
	private static final Map<Block, Boolean> USE_ITEM_ON = new ConcurrentHashMap<>();
	private static final Map<Block, Boolean> USE_WITHOUT_ITEM = new ConcurrentHashMap<>();

	@Nullable
	public static DoorAdapter adapterFor(final BlockState state)
	{
		return byFamily(familyOf(state.getBlock()));
	}

	@Nullable
	public static String familyOf(final Block block)
	{
		return FAMILIES.computeIfAbsent(block, b -> Optional.ofNullable(DoorFamilies.select(b.getClass()))).orElse(null);
	}

	@Nullable
	public static DoorAdapter byFamily(@Nullable final String family)
	{
		return family == null ? null : BY_FAMILY.get(family);
	}

	public static List<DoorAdapter> adapters()
	{
		return ADAPTERS;
	}

	@Nullable
	public static DoorAdapter forProvider(final String provider)
	{
		for(DoorAdapter adapter : ADAPTERS)
		{
			if(adapter instanceof BindingProvider owner && owner.ownsProvider(provider))
			{
				return adapter;
			}
		}
		return null;
	}

	/** Whether the block's own class handles a use with an item, so the guard must judge it there. */
	public static boolean handlesUseItemOn(final Block block)
	{
		return USE_ITEM_ON.computeIfAbsent(block, b -> declares(b, "useItemOn"));
	}

	/** Whether the block's own class handles a use without an item. */
	public static boolean handlesUseWithoutItem(final Block block)
	{
		return USE_WITHOUT_ITEM.computeIfAbsent(block, b -> declares(b, "useWithoutItem"));
	}

	/** Whether a class between the block's class and {@link Block} declares the method. */
	private static boolean declares(final Block block, final String name)
	{
		for(Class<?> c = block.getClass(); c != null && c != Block.class; c = c.getSuperclass())
		{
			for(Method method : c.getDeclaredMethods())
			{
				if(method.getName().equals(name))
				{
					return true;
				}
			}
		}
		return false;
	}
}
