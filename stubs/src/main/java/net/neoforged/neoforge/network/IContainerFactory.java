// Stand-in for NeoForge's IContainerFactory: a menu built with the extra data its server side wrote.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T>
{
	T create(int windowId, Inventory inventory, @Nullable RegistryFriendlyByteBuf data);

	@Override
	default T create(final int windowId, final Inventory inventory)
	{
		return create(windowId, inventory, null);
	}
}
