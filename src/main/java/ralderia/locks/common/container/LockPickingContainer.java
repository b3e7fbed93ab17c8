package ralderia.locks.common.container;

import javax.annotation.Nullable;

import ralderia.locks.common.init.LocksMenuTypes;
import ralderia.locks.common.init.LocksSoundEvents;
import ralderia.locks.common.item.LocksItemData;
import ralderia.locks.common.network.toclient.TryPinResultPacket;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The lock picking menu. The player tries one pin at a time (a menu button); the server judges it
 * against the lock's own combination and answers with a {@link TryPinResultPacket}. A wrong pin
 * drops every pin set so far; setting the last one unlocks the lock.
 */
public class LockPickingContainer extends AbstractContainerMenu
{
	/** The record being picked, matched by identity; null on the client. */
	@Nullable
	public final Lockable lockable;
	/** Number of pins: the lock's length. */
	public final int pins;
	private int progress;
	private int sequence;
	private boolean lastCorrect;
	private boolean valid = true;

	/** Opens the menu for the player on a locked record. */
	public static void open(final ServerPlayer player, final Lockable lkb)
	{
		int pins = LocksItemData.getOrSetLength(lkb.stack, lkb.lock.length());
		player.openMenu(new SimpleMenuProvider((id, inv, p) -> new LockPickingContainer(id, inv, lkb, pins),
				Component.translatable("locks.container.lock_picking")), buf -> buf.writeVarInt(pins));
	}

	/** Client side: only the pin count is known. */
	public LockPickingContainer(final int id, final Inventory inv, final RegistryFriendlyByteBuf buf)
	{
		this(id, inv, null, buf.readVarInt());
	}

	private LockPickingContainer(final int id, final Inventory inv, @Nullable final Lockable lockable, final int pins)
	{
		super(LocksMenuTypes.LOCK_PICKING.get(), id);
		this.lockable = lockable;
		this.pins = pins;
	}

	/** Ends the session: the record was relocked, unlocked or replaced. */
	public void invalidate()
	{
		this.valid = false;
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return this.valid && (this.lockable == null || this.lockable.lock.isLocked());
	}

	/** Tries pin {@code pin} at the next position of the combination. */
	@Override
	public boolean clickMenuButton(final Player player, final int pin)
	{
		if(!(player instanceof ServerPlayer serverPlayer) || this.lockable == null || !this.stillValid(player) || pin < 0 || pin >= this.pins)
			return false;
		boolean correct = pin == this.lockable.lock.pin(this.progress);
		this.progress = correct ? this.progress + 1 : 0;
		boolean terminal = this.progress == this.pins;
		PacketDistributor.sendToPlayer(serverPlayer, new TryPinResultPacket(this.containerId, ++this.sequence, pin, this.progress, correct, !correct, terminal));
		if(terminal)
		{
			ServerLevel level = serverPlayer.serverLevel();
			this.lockable.revision.bump();
			LockMutationService.closePickingSessions(level, this.lockable);
			LocksUtil.setLocked(level, this.lockable, false, player);
			Vec3 center = this.lockable.bb.center();
			level.playSound(null, center.x, center.y, center.z, LocksSoundEvents.LOCK_OPEN.get(), SoundSource.BLOCKS, 1f, 1f);
		}
		return true;
	}

	/** Client side: applies the server's answer; an answer older than the last one applied is dropped. */
	public void handlePin(final int sequence, final int pin, final int progress, final boolean correct, final boolean reset, final boolean terminal)
	{
		if(sequence <= this.sequence)
			return;
		this.sequence = sequence;
		this.lastCorrect = correct;
		this.progress = reset ? 0 : progress;
		this.valid = !terminal;
	}

	/** Pins set so far. */
	public int progress()
	{
		return this.progress;
	}

	public boolean lastCorrect()
	{
		return this.lastCorrect;
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return ItemStack.EMPTY;
	}
}
