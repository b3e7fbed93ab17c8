// Stand-in for Minecraft's MenuType: a registered menu factory.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu>
{
	public static final MenuType<ChestMenu> GENERIC_9x3 = register("generic_9x3", ChestMenu::threeRows);
	public static final MenuType<ChestMenu> GENERIC_9x6 = register("generic_9x6", ChestMenu::sixRows);
	public static final MenuType<DispenserMenu> GENERIC_3x3 = register("generic_3x3", DispenserMenu::new);
	public static final MenuType<HopperMenu> HOPPER = register("hopper", HopperMenu::new);
	public static final MenuType<ShulkerBoxMenu> SHULKER_BOX = register("shulker_box", ShulkerBoxMenu::new);
	public static final MenuType<AnvilMenu> ANVIL = register("anvil", AnvilMenu::new);
	public static final MenuType<EnchantmentMenu> ENCHANTMENT = register("enchantment", EnchantmentMenu::new);

	private final MenuSupplier<T> constructor;

	/**
	 * Takes only the supplier; Minecraft's constructor also takes a feature flag set.
	 */
	public MenuType(final MenuSupplier<T> constructor)
	{
		this.constructor = constructor;
	}

	public T create(final int containerId, final Inventory inventory)
	{
		return this.constructor.create(containerId, inventory);
	}

	private static <T extends AbstractContainerMenu> MenuType<T> register(final String id, final MenuSupplier<T> constructor)
	{
		return Registry.register(BuiltInRegistries.MENU, ResourceLocation.withDefaultNamespace(id), new MenuType<>(constructor));
	}

	@FunctionalInterface
	public interface MenuSupplier<T extends AbstractContainerMenu>
	{
		T create(int containerId, Inventory inventory);
	}
}
