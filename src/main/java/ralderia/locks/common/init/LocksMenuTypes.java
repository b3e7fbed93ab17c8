/*
 * Registers the key ring and lock picking menu types in the "locks" namespace. Neither is usable
 * until register hands MENU_TYPES to the mod event bus.
 */
package ralderia.locks.common.init;

import ralderia.locks.common.container.KeyRingContainer;
import ralderia.locks.common.container.LockPickingContainer;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu types; each client menu is built from the extra data its server side wrote. */
public final class LocksMenuTypes
{
	public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "locks");

	/**
	 * IMenuTypeExtension.create picks the constructor that takes the extra buffer, so the client
	 * reads what the server wrote when it opened the menu.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<KeyRingContainer>> KEY_RING =
			MENU_TYPES.register("key_ring", () -> IMenuTypeExtension.create(KeyRingContainer::new));

	/**
	 * For lock picking, that buffer holds only the pin count written by LockPickingContainer.open,
	 * so the client menu never holds a lock record.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<LockPickingContainer>> LOCK_PICKING =
			MENU_TYPES.register("lock_picking", () -> IMenuTypeExtension.create(LockPickingContainer::new));

	private LocksMenuTypes() {}

	public static void register(final IEventBus modBus)
	{
		MENU_TYPES.register(modBus);
	}
}
