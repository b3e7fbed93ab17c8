// Stand-in for Minecraft's SimpleMenuProvider.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.*;

public final class SimpleMenuProvider implements MenuProvider
{
	private final MenuConstructor menuConstructor;
	private final Component title;

	public SimpleMenuProvider(final MenuConstructor menuConstructor, final Component title)
	{
		this.menuConstructor = menuConstructor;
		this.title = title;
	}

	@Override
	public Component getDisplayName()
	{
		return this.title;
	}

	@Override
	public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player player)
	{
		return this.menuConstructor.createMenu(containerId, inventory, player);
	}
}
