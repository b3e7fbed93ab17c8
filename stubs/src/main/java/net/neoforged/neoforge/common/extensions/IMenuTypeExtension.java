// Stand-in for NeoForge's IMenuTypeExtension: only what the mod calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.*;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension
{
	static <T extends AbstractContainerMenu> MenuType<T> create(final IContainerFactory<T> factory)
	{
		return new MenuType<>(factory);
	}
}
