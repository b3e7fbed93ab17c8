// Stand-in for Minecraft's AnvilMenu: the right input's enchantments are combined onto a copy of the left one, at a cost.
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

public class AnvilMenu extends ItemCombinerMenu
{
	private final DataSlot cost = DataSlot.standalone();

	public AnvilMenu(final int containerId, final Inventory inventory)
	{
		super(MenuType.ANVIL, containerId, inventory);
		this.addDataSlot(this.cost);
	}

	public int getCost()
	{
		return this.cost.get();
	}

	@Override
	public void createResult()
	{
		ItemStack left = this.inputSlots.getItem(0);
		ItemStack right = this.inputSlots.getItem(1);
		if(left.isEmpty() || right.isEmpty())
		{
			this.clearResult();
			return;
		}
		boolean book = right.has(DataComponents.STORED_ENCHANTMENTS);
		if(!book && !left.is(right.getItem()))
		{
			this.clearResult();
			return;
		}
		// Unlike Minecraft's anvil, this stub only merges enchantments: it does no durability
		// repair, renaming or prior-work penalty, and sets no cap on the cost.
		ItemStack out = left.copy();
		ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(out));
		int price = 0;
		boolean accepted = false;
		for(Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet())
		{
			Holder<Enchantment> holder = entry.getKey();
			Enchantment enchantment = holder.value();
			int current = enchantments.getLevel(holder);
			int level = current == entry.getIntValue() ? current + 1 : Math.max(current, entry.getIntValue());
			boolean fits = enchantment.canEnchant(left) || left.is(Items.ENCHANTED_BOOK);
			for(Holder<Enchantment> other : enchantments.keySet())
				if(!other.equals(holder) && !Enchantment.areCompatible(holder, other))
				{
					fits = false;
					price++;
				}
			if(fits)
			{
				accepted = true;
				enchantments.set(holder, Math.min(level, enchantment.getMaxLevel()));
				price += (book ? Math.max(1, enchantment.getAnvilCost() / 2) : enchantment.getAnvilCost()) * Math.min(level, enchantment.getMaxLevel());
			}
		}
		if(!accepted)
		{
			this.clearResult();
			return;
		}
		EnchantmentHelper.setEnchantments(out, enchantments.toImmutable());
		this.resultSlots.setItem(0, out);
		this.cost.set(price);
		this.broadcastChanges();
	}

	private void clearResult()
	{
		this.resultSlots.setItem(0, ItemStack.EMPTY);
		this.cost.set(0);
	}
}
