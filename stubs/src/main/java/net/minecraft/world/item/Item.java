// Stand-in for Minecraft's Item: stack size, durability and the overridable item behaviour.
package net.minecraft.world.item;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike
{
	/** The item of each block, filled when a block item is made. */
	static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

	private final int maxStackSize;
	private final int maxDamage;

	public Item(final Properties properties)
	{
		this.maxStackSize = properties.maxStackSize;
		this.maxDamage = properties.maxDamage;
	}

	public static Item byBlock(final Block block)
	{
		return BY_BLOCK.getOrDefault(block, Items.AIR);
	}

	@Override
	public Item asItem()
	{
		return this;
	}

	public int getDefaultMaxStackSize()
	{
		return this.maxStackSize;
	}

	/** Zero means the enchanting table and random enchanting leave it alone. */
	public int getEnchantmentValue()
	{
		return 0;
	}

	/** A single stack with durability, by default. */
	public boolean isEnchantable(final ItemStack stack)
	{
		return stack.getMaxStackSize() == 1 && this.maxDamage > 0;
	}

	public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand)
	{
		return InteractionResultHolder.pass(player.getItemInHand(hand));
	}

	public InteractionResult useOn(final UseOnContext context)
	{
		return InteractionResult.PASS;
	}

	/** NeoForge's hook, asked before the clicked block is used. */
	public InteractionResult onItemUseFirst(final ItemStack stack, final UseOnContext context)
	{
		return InteractionResult.PASS;
	}

	public void inventoryTick(final ItemStack stack, final Level level, final Entity entity, final int slot, final boolean selected) {}

	public void onCraftedBy(final ItemStack stack, final Level level, final Player player) {}

	public void appendHoverText(final ItemStack stack, final TooltipContext context, final List<Component> tooltip, final TooltipFlag flag) {}

	/** Called on every stack of this item read from saved data. */
	public void verifyComponentsAfterLoad(final ItemStack stack) {}

	public String getDescriptionId()
	{
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
		return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
	}

	public Component getName(final ItemStack stack)
	{
		return Component.translatable(this.getDescriptionId());
	}

	@Override
	public String toString()
	{
		return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
	}

	public static class Properties
	{
		int maxStackSize = 64;
		int maxDamage;

		public Properties stacksTo(final int maxStackSize)
		{
			this.maxStackSize = maxStackSize;
			return this;
		}

		public Properties durability(final int maxDamage)
		{
			this.maxDamage = maxDamage;
			this.maxStackSize = 1;
			return this;
		}
	}

	public interface TooltipContext
	{
		TooltipContext EMPTY = () -> null;

		@Nullable
		HolderLookup.Provider registries();
	}
}
