package ralderia.locks.common.item;

import net.minecraft.world.item.Item;

public class MasterKeyItem extends Item
{
	public MasterKeyItem(Properties props)
	{
		// Stacks to one, like the key and lock items.
		super(props.stacksTo(1));
	}
}
