package ralderia.locks.common.compat.door;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** What is about to happen to a door, as seen by the hook that intercepted it. */
public record DoorRequest(Kind kind, @Nullable Entity actor, ItemStack held, @Nullable Block neighbor, boolean open,
	@Nullable Direction facing)
{
	public enum Kind { USE, NEIGHBOR_CHANGED, SET_OPEN, HELPER, TICK }

	public static DoorRequest use(final Player player, final ItemStack held)
	{
		return new DoorRequest(Kind.USE, player, held, null, false, null);
	}

	public static DoorRequest neighborChanged(final Block neighbor)
	{
		return new DoorRequest(Kind.NEIGHBOR_CHANGED, null, ItemStack.EMPTY, neighbor, false, null);
	}

	public static DoorRequest tick()
	{
		return new DoorRequest(Kind.TICK, null, ItemStack.EMPTY, null, false, null);
	}

	public static DoorRequest setOpen(@Nullable final Entity by, final boolean open)
	{
		return new DoorRequest(Kind.SET_OPEN, by, ItemStack.EMPTY, null, open, null);
	}

	/** A door mod's own helper; {@code facing} is null for helpers that take none. */
	public static DoorRequest helper(final boolean open, @Nullable final Direction facing)
	{
		return new DoorRequest(Kind.HELPER, null, ItemStack.EMPTY, null, open, facing);
	}
}
