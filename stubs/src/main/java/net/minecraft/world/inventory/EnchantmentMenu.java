// Stand-in for Minecraft's EnchantmentMenu: an enchanting table at full bookshelf power offering three costed choices.
package net.minecraft.world.inventory;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;

public class EnchantmentMenu extends AbstractContainerMenu
{
	/**
	 * Fixed here; Minecraft counts the bookshelves around the table, up to 15.
	 */
	private static final int POWER = 15;

	private final Container enchantSlots = new SimpleContainer(2)
	{
		@Override
		public void setChanged()
		{
			EnchantmentMenu.this.slotsChanged(this);
		}
	};
	private final RandomSource random = RandomSource.create();
	/**
	 * Kept per menu; Minecraft takes the seed from the player and renews it there after each
	 * enchant.
	 */
	private final DataSlot enchantmentSeed = DataSlot.standalone();
	private final Player player;
	public final int[] costs = new int[3];

	public EnchantmentMenu(final int containerId, final Inventory inventory)
	{
		super(MenuType.ENCHANTMENT, containerId);
		this.player = inventory.player;
		this.enchantmentSeed.set(this.random.nextInt());
		this.addSlot(new Slot(this.enchantSlots, 0, 0, 0));
		this.addSlot(new Slot(this.enchantSlots, 1, 0, 0));
		this.addPlayerSlots(inventory);
	}

	@Override
	public void slotsChanged(final Container container)
	{
		ItemStack stack = container.getItem(0);
		for(int i = 0; i < 3; i++)
		{
			this.random.setSeed(this.enchantmentSeed.get());
			this.costs[i] = stack.isEmpty() || !stack.isEnchantable() ? 0 : EnchantmentHelper.getEnchantmentCost(this.random, i, POWER, stack);
			if(this.costs[i] < i + 1)
				this.costs[i] = 0;
		}
	}

	/** Enchants the item with choice {@code id}, paying id + 1 lapis. */
	@Override
	public boolean clickMenuButton(final Player player, final int id)
	{
		ItemStack stack = this.enchantSlots.getItem(0);
		ItemStack lapis = this.enchantSlots.getItem(1);
		// Unlike Minecraft, there is no experience level check and no levels are taken, only
		// lapis.
		if(id < 0 || id > 2 || this.costs[id] <= 0 || stack.isEmpty() || (lapis.getCount() < id + 1 && !player.isCreative()))
			return false;
		List<EnchantmentInstance> list = this.getEnchantmentList(player.level().registryAccess(), stack, id, this.costs[id]);
		if(list.isEmpty())
			return false;
		ItemStack out = stack.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : stack;
		for(EnchantmentInstance instance : list)
			out.enchant(instance.enchantment, instance.level);
		if(!player.isCreative())
			lapis.shrink(id + 1);
		this.enchantSlots.setItem(0, out);
		this.enchantmentSeed.set(this.random.nextInt());
		return true;
	}

	private List<EnchantmentInstance> getEnchantmentList(final RegistryAccess registries, final ItemStack stack, final int slot, final int cost)
	{
		this.random.setSeed(this.enchantmentSeed.get() + slot);
		Optional<HolderSet.Named<Enchantment>> pool = registries.registryOrThrow(Registries.ENCHANTMENT).getTag(EnchantmentTags.IN_ENCHANTING_TABLE);
		if(pool.isEmpty())
			return List.of();
		List<EnchantmentInstance> list = EnchantmentHelper.selectEnchantment(this.random, stack, cost, pool.get().stream());
		if(stack.is(Items.BOOK) && list.size() > 1)
			list.remove(this.random.nextInt(list.size()));
		return list;
	}

	/**
	 * Always true; Minecraft checks the table block and the player's distance.
	 */
	@Override
	public boolean stillValid(final Player player)
	{
		return true;
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return this.quickMoveBetween(index, 2);
	}

	@Override
	public void removed(final Player player)
	{
		super.removed(player);
		for(int i = 0; i < 2; i++)
			if(!this.enchantSlots.getItem(i).isEmpty())
				player.getInventory().add(this.enchantSlots.removeItemNoUpdate(i));
	}
}
