// Stand-in for Minecraft's MenuProvider: a name and a menu factory.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuProvider
{
	Component getDisplayName();

	@Nullable
	AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
