// Stand-in for NeoForge's DeferredItem: only what the mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T>
{
	protected DeferredItem(final ResourceKey<Item> key)
	{
		super(key);
	}
}
