package ralderia.locks.common.worldgen.locks;

import javax.annotation.Nullable;

import ralderia.locks.common.util.Cuboid6i;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A lock decision staged in its anchor's chunk until every chunk of its footprint is loaded.
 * lockItem is the chosen item's registry id; stagedAt is the game time when it was staged.
 */
public record PendingGeneratedLock(BlockPos anchor, Cuboid6i footprint, GenerationOrigin origin, @Nullable ResourceLocation lootTable,
		String lockItem, long stagedAt)
{
	public CompoundTag toNbt()
	{
		CompoundTag nbt = new CompoundTag();
		nbt.putLong("Anchor", this.anchor.asLong());
		nbt.put("Footprint", this.footprint.toNbt());
		nbt.putString("Origin", this.origin.id);
		if(this.lootTable != null)
			nbt.putString("LootTable", this.lootTable.toString());
		nbt.putString("Lock", this.lockItem);
		nbt.putLong("Staged", this.stagedAt);
		return nbt;
	}

	/** Null for a bad entry or an unknown origin. */
	@Nullable
	public static PendingGeneratedLock fromNbt(final CompoundTag nbt)
	{
		GenerationOrigin origin = GenerationOrigin.byId(nbt.getString("Origin"));
		if(origin == null || !nbt.contains("Anchor", Tag.TAG_LONG) || !nbt.contains("Lock", Tag.TAG_STRING))
			return null;
		ResourceLocation lootTable = null;
		if(nbt.contains("LootTable", Tag.TAG_STRING) && (lootTable = ResourceLocation.tryParse(nbt.getString("LootTable"))) == null)
			return null;
		try
		{
			return new PendingGeneratedLock(BlockPos.of(nbt.getLong("Anchor")), Cuboid6i.fromNbt(nbt.getCompound("Footprint")), origin,
					lootTable, nbt.getString("Lock"), nbt.getLong("Staged"));
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}
}
