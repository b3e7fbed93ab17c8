// Stand-in for Minecraft's BookItem: a plain book, enchantable.
package net.minecraft.world.item;

public class BookItem extends Item
{
	public BookItem(final Properties properties)
	{
		super(properties);
	}

	@Override
	public boolean isEnchantable(final ItemStack stack)
	{
		return stack.getCount() == 1;
	}

	@Override
	public int getEnchantmentValue()
	{
		return 1;
	}
}
