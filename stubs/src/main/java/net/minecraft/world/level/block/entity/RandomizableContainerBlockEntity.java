// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container with a loot table that is rolled into it on first access.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.*;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity implements RandomizableContainer
{
	@Nullable
	protected ResourceKey<LootTable> lootTable;
	protected long lootTableSeed;

	protected RandomizableContainerBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state, final int size)
	{
		super(type, pos, state, size);
	}

	@Override
	@Nullable
	public ResourceKey<LootTable> getLootTable()
	{
		return this.lootTable;
	}

	@Override
	public void setLootTable(@Nullable final ResourceKey<LootTable> lootTable)
	{
		this.lootTable = lootTable;
	}

	@Override
	public long getLootTableSeed()
	{
		return this.lootTableSeed;
	}

	@Override
	public void setLootTableSeed(final long seed)
	{
		this.lootTableSeed = seed;
	}

	/** Rolls the loot table into the slots once, on a server level, and forgets it. */
	public void unpackLootTable(@Nullable final Player player)
	{
		if(this.lootTable == null || !(this.level instanceof ServerLevel server))
			return;
		ResourceKey<LootTable> key = this.lootTable;
		this.lootTable = null;
		// The player is ignored, so there is no luck bonus and no loot trigger, unlike vanilla.
		server.getServer().reloadableRegistries().getLootTable(key).fill(this, new LootContext(server, RandomSource.create(this.lootTableSeed), key.location()));
		this.setChanged();
	}

	@Override
	protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries)
	{
		super.loadAdditional(tag, registries);
		// Items load even when a loot table is present; vanilla loads one or the other.
		this.lootTable = tag.contains("LootTable") ? ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable"))) : null;
		this.lootTableSeed = tag.getLong("LootTableSeed");
	}

	@Override
	protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries)
	{
		super.saveAdditional(tag, registries);
		// Items are saved alongside a pending table; vanilla then saves only the table.
		if(this.lootTable != null)
		{
			tag.putString("LootTable", this.lootTable.location().toString());
			tag.putLong("LootTableSeed", this.lootTableSeed);
		}
	}

	@Override
	@Nullable
	public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player player)
	{
		// Vanilla refuses spectators here while a table is pending and returns null.
		this.unpackLootTable(player);
		return super.createMenu(containerId, inventory, player);
	}

	@Override
	public boolean isEmpty()
	{
		this.unpackLootTable(null);
		return super.isEmpty();
	}

	@Override
	public ItemStack getItem(final int slot)
	{
		this.unpackLootTable(null);
		return super.getItem(slot);
	}

	@Override
	public ItemStack removeItem(final int slot, final int amount)
	{
		this.unpackLootTable(null);
		return super.removeItem(slot, amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(final int slot)
	{
		this.unpackLootTable(null);
		return super.removeItemNoUpdate(slot);
	}

	@Override
	public void setItem(final int slot, final ItemStack stack)
	{
		this.unpackLootTable(null);
		super.setItem(slot, stack);
	}
}
