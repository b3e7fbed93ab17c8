// Stand-in for Minecraft's Player: an inventory, the open menu, hands and reach.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity
{
	private final Inventory inventory = new Inventory(this);
	public final InventoryMenu inventoryMenu = new InventoryMenu(this.inventory);
	public AbstractContainerMenu containerMenu = this.inventoryMenu;
	private final String name;

	protected Player(final Level level, final String name)
	{
		super(level);
		this.name = name;
		// Minecraft takes the UUID from the player's game profile, but this stub always uses the
		// offline-mode UUID derived from the name.
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public abstract boolean isCreative();

	public Inventory getInventory()
	{
		return this.inventory;
	}

	public ItemStack getItemInHand(final InteractionHand hand)
	{
		return hand == InteractionHand.MAIN_HAND ? this.inventory.getSelected() : this.inventory.offhand.get(0);
	}

	public void setItemInHand(final InteractionHand hand, final ItemStack stack)
	{
		if(hand == InteractionHand.MAIN_HAND)
			this.inventory.items.set(this.inventory.selected, stack);
		else
			this.inventory.offhand.set(0, stack);
	}

	public ItemStack getMainHandItem()
	{
		return this.getItemInHand(InteractionHand.MAIN_HAND);
	}

	public ItemStack getOffhandItem()
	{
		return this.getItemInHand(InteractionHand.OFF_HAND);
	}

	/** The block lies within reach (4.5, or 5 in creative) plus {@code extra} of the player's eyes. */
	public boolean canInteractWithBlock(final BlockPos pos, final double extra)
	{
		double eyeY = this.getY() + 1.62;
		double dx = Math.max(Math.max(pos.getX() - this.getX(), this.getX() - (pos.getX() + 1)), 0);
		double dy = Math.max(Math.max(pos.getY() - eyeY, eyeY - (pos.getY() + 1)), 0);
		double dz = Math.max(Math.max(pos.getZ() - this.getZ(), this.getZ() - (pos.getZ() + 1)), 0);
		double reach = (this.isCreative() ? 5.0 : 4.5) + extra;
		return dx * dx + dy * dy + dz * dz < reach * reach;
	}

	public OptionalInt openMenu(@Nullable final MenuProvider provider)
	{
		return OptionalInt.empty();
	}

	public void closeContainer()
	{
		this.containerMenu = this.inventoryMenu;
	}

	public void displayClientMessage(final Component message, final boolean actionBar) {}

	@Override
	public Component getName()
	{
		return Component.literal(this.name);
	}

	/** Ticks the inventory's items and closes a menu that is no longer valid. */
	public void tick()
	{
		this.inventory.tick();
		if(!this.containerMenu.stillValid(this))
			this.closeContainer();
		this.containerMenu.broadcastChanges();
	}
}
