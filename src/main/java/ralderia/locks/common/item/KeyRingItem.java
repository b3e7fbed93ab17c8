package ralderia.locks.common.item;

import ralderia.locks.common.container.KeyRingContainer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class KeyRingItem extends Item
{
	public final int rows;

	public KeyRingItem(int rows, Properties props)
	{
		// Always one ring per stack, so each contents component belongs to exactly one item.
		super(props.stacksTo(1));
		this.rows = rows;
	}

	/** Slot count is fixed per tier; carried data may hold fewer and is padded, never truncated. */
	public int getSize()
	{
		// Nine slots per row, e.g. 3 rows give 27 slots.
		return this.rows * 9;
	}

	@Override
	public void verifyComponentsAfterLoad(ItemStack stack)
	{
		LocksItemData.migrateLegacy(stack);
	}

	/** Opens the key ring menu on the server for the ring held in the given hand. */
	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand)
	{
		ItemStack stack = player.getItemInHand(hand);
		// The menu opens only on the server; the client still reports success so the hand swings.
		if(!world.isClientSide && player instanceof ServerPlayer serverPlayer)
		{
			KeyRingContainer.Location location = KeyRingContainer.Location.hand(player, hand);
			serverPlayer.openMenu(new KeyRingContainer.Provider(stack, location), new KeyRingContainer.Writer(location));
		}
		return InteractionResultHolder.sidedSuccess(stack, world.isClientSide);
	}
}
