/*
 * Handles using a key on a block: onItemUseFirst passes the click to useOnLocks, which the master
 * key also calls, with its flag set. useOnLocks takes the locks that DoorLockService reports for
 * the clicked position and compares the key's credential with each lock's. It flips every lock
 * that fits, on the server only, ending picking sessions and, when locking, closing container
 * views before the state changes. playAt sounds at each lock's bounding-box centre, and the
 * tooltip adds an unpaired note for keys without a credential.
 */
package ralderia.locks.common.item;

import java.util.List;

import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.compat.door.LockStateResult;
import ralderia.locks.common.enchantment.EnchantmentPolicy;
import ralderia.locks.common.init.LocksEnchantments;
import ralderia.locks.common.init.LocksSoundEvents;
import ralderia.locks.common.key.Credential;
import ralderia.locks.common.key.KeyCredentials;
import ralderia.locks.common.service.ContainerViewGuard;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class KeyItem extends LockingItem
{
	public KeyItem(Properties props)
	{
		super(props);
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void appendHoverText(ItemStack stack, Item.TooltipContext context,
								List<Component> components, TooltipFlag flag)
	{
		super.appendHoverText(stack, context, components, flag);
		// Only a MISSING credential adds the unpaired note; a malformed one already got its red
		// line from the parent's tooltip.
		if(KeyCredentials.read(stack).status() == Credential.Status.MISSING)
			components.add(Component.translatable("locks.tooltip.unpaired_key").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
	}

	@Override
	public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx)
	{
		return useOnLocks(ctx, false);
	}

	/**
	 * Locks or unlocks every lock on the clicked block that the held key fits (any lock for a
	 * master key); when none fits, a lock rattles.
	 */
	static InteractionResult useOnLocks(UseOnContext ctx, boolean master)
	{
		Player player = ctx.getPlayer();
		List<Lockable> locks = DoorLockService.locksForInteraction(ctx.getLevel(), ctx.getClickedPos(), player, ctx.getItemInHand());
		// With no lock at the position, PASS lets the interaction carry on as if the key were not
		// involved.
		if(locks.isEmpty())
			return InteractionResult.PASS;
		// On the client the click only reports success; every state change, message and sound
		// happens on the server.
		if(!(ctx.getLevel() instanceof ServerLevel level))
			return InteractionResult.SUCCESS;
		Credential.Read read = KeyCredentials.read(ctx.getItemInHand());
		boolean fitted = false;
		for(Lockable lkb : locks)
		{
			// A non-master key fits only when its credential reads as valid and equals the lock's,
			// so a missing or malformed credential fits nothing.
			if(!master && !(read.valid() && read.credential().equals(lkb.lock.credential())))
				continue;
			fitted = true;
			// The new state is the opposite of the current one: an unlocked lock gets locked, a
			// locked one opened.
			boolean locked = !lkb.lock.isLocked();
			// As with the lock commands, open picking sessions end and views close on locking.
			lkb.revision.bump();
			LockMutationService.closePickingSessions(level, lkb);
			if(locked)
				ContainerViewGuard.closeViews(level, lkb.bb);
			// When setLocked fails, no sound plays; the result's message key is shown to the
			// player above the hotbar instead.
			LockStateResult result = LocksUtil.setLocked(level, lkb, locked, player);
			if(result.succeeded())
				playAt(level, lkb, locked ? LocksSoundEvents.LOCK_CLOSE.get() : LocksSoundEvents.LOCK_OPEN.get());
			else if(player != null)
				player.displayClientMessage(Component.translatable(result.messageKey()), true);
		}
		// Any fitting lock consumes the click, even if every setLocked call failed.
		if(fitted)
			return InteractionResult.CONSUME;
		// A refused key rattles the first lock without the silent enchantment, as a refused door does.
		for(Lockable lkb : locks)
			if(EnchantmentPolicy.level(LocksEnchantments.SILENT, lkb.stack) == 0)
			{
				lkb.swing(20);
				playAt(level, lkb, LocksSoundEvents.LOCK_RATTLE.get());
				// At most one lock rattles per click; if every lock has the silent enchantment
				// nothing rattles, yet the click is still consumed.
				break;
			}
		return InteractionResult.CONSUME;
	}

	private static void playAt(ServerLevel level, Lockable lkb, SoundEvent sound)
	{
		Vec3 center = lkb.bb.center();
		// The null player makes the sound go to all nearby players, the one using the key
		// included.
		level.playSound(null, center.x, center.y, center.z, sound, SoundSource.BLOCKS, 1f, 1f);
	}
}
