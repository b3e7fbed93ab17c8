package ralderia.locks.common.item;

import java.util.UUID;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.create.CreateVaultLocks;
import ralderia.locks.common.compat.create.VaultResolution;
import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.compat.door.DoorOutcome;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.init.LocksAttachments;
import ralderia.locks.common.init.LocksSoundEvents;
import ralderia.locks.common.service.ContainerViewGuard;
import ralderia.locks.common.storage.Selection;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.LockOrigin;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.Transform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/**
 * A lock item. It is placed by drawing a box: the first use on a block marks one corner, the second
 * use locks every block between the two corners.
 */
public class LockItem extends LockingItem
{
	private final int enchantability;

	public LockItem(final int enchantability, final Properties props)
	{
		super(props);
		this.enchantability = enchantability;
	}

	/** The player who placed the lock, or null. */
	@Nullable
	public static UUID getOwner(final ItemStack stack)
	{
		return LocksItemData.getOwner(stack).orElse(null);
	}

	@Override
	public boolean isEnchantable(final ItemStack stack)
	{
		return true;
	}

	@Override
	public int getEnchantmentValue()
	{
		return this.enchantability;
	}

	@Override
	public InteractionResult useOn(final UseOnContext ctx)
	{
		Player player = ctx.getPlayer();
		if(player == null)
			return InteractionResult.PASS;
		if(!(ctx.getLevel() instanceof ServerLevel level))
			return InteractionResult.SUCCESS;
		Selection selection = player.getData(LocksAttachments.SELECTION);
		BlockPos first = selection.get();
		if(first == null)
		{
			selection.set(ctx.getClickedPos());
			return InteractionResult.CONSUME;
		}
		selection.set(null);
		Component problem = place(level, new Cuboid6i(first, ctx.getClickedPos()), ctx.getItemInHand(), ctx.getClickedFace(), player);
		if(problem != null)
			player.displayClientMessage(problem, true);
		return InteractionResult.CONSUME;
	}

	/** Places one lock over the box and takes the item; returns why it was refused, or null. */
	@Nullable
	private static Component place(final ServerLevel level, final Cuboid6i bb, final ItemStack held, final Direction face, final Player player)
	{
		// Measured in longs, so a box drawn across the world is refused before its blocks are visited.
		long volume = (long) (bb.x2 - bb.x1) * (bb.y2 - bb.y1) * (bb.z2 - bb.z1);
		if(volume > LocksServerConfig.MAX_LOCKABLE_VOLUME.get())
			return Component.translatable("locks.status.too_large");
		for(BlockPos pos : bb.getContainedPos())
		{
			if(!level.hasChunkAt(pos))
				return Component.translatable("locks.status.unloaded");
			if(!LocksServerConfig.canLock(level, pos))
				return Component.translatable("locks.status.not_lockable");
			// A vault the lock commands would refuse, or a door of an unsupported mod version, is refused for their reason.
			if(CreateVaultLocks.isVault(level.getBlockState(pos)))
			{
				VaultResolution vault = CreateVaultLocks.resolve(level, pos);
				Component problem = vault.valid() ? CreateVaultLocks.placementProblem(level, vault.topology()) : vault.message();
				if(problem != null)
					return problem;
			}
			if(DoorLockService.resolveTarget(level, pos).outcome() == DoorOutcome.UNSUPPORTED_VERSION)
				return Component.translatable(DoorOutcome.UNSUPPORTED_VERSION.messageKey());
		}
		if(DoorLockService.firstOverlap(level, bb, null) != null)
			return Component.translatable("locks.status.conflict");
		ItemStack stack = held.copyWithCount(1);
		LocksItemData.setOwner(stack, player.getUUID());
		DoorLockService.Placement placed = DoorLockService.placeCuboid(level, bb, stack, Transform.fromDirection(face, Direction.NORTH), player, LockOrigin.PLAYER);
		if(placed.result() != DoorLockService.PlaceResult.PLACED)
			return placed.message() != null ? placed.message() : Component.translatable("locks.status.conflict");
		Lockable lkb = placed.lockable();
		if(lkb.lock.isLocked())
		{
			// Closing again adopts a door the box holds into its binding.
			DoorLockService.closeForLock(level, lkb, player);
			ContainerViewGuard.closeViews(level, lkb.bb);
		}
		Vec3 center = lkb.bb.center();
		level.playSound(null, center.x, center.y, center.z, LocksSoundEvents.LOCK_CLOSE.get(), SoundSource.BLOCKS, 1f, 1f);
		held.shrink(1);
		return null;
	}
}
