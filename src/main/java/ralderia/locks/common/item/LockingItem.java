/*
 * Base for lock-carrying items, each stack limited to one. Legacy tag data is moved into
 * components after load. On the server, KeyCredentials.initializeLock runs both when the stack is
 * crafted and on every inventory tick, never on the client. The tooltip shows a red warning for a
 * malformed credential, or the credential's display form unless the server config hides lock ids.
 */
package ralderia.locks.common.item;

import java.util.List;

import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.key.Credential;
import ralderia.locks.common.key.KeyCredentials;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class LockingItem extends Item
{
	/** Legacy tag key of the lock id. */
	public static final String KEY_ID = "Id";

	public LockingItem(Properties props)
	{
		super(props.stacksTo(1));
	}

	@Override
	public void verifyComponentsAfterLoad(ItemStack stack)
	{
		LocksItemData.migrateLegacy(stack);
	}

	@Override
	public void onCraftedBy(ItemStack stack, Level world, Player player)
	{
		super.onCraftedBy(stack, world, player);
		if(!world.isClientSide)
			KeyCredentials.initializeLock(stack);
	}

	@Override
	public void inventoryTick(ItemStack stack, Level world, Entity entity, int slot, boolean heldItem)
	{
		// This runs each tick for every stack in an inventory, so initializeLock is called on the
		// same stack many times over.
		if(!world.isClientSide)
			KeyCredentials.initializeLock(stack);
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void appendHoverText(ItemStack stack, Item.TooltipContext context,
								List<Component> components, TooltipFlag flag)
	{
		Credential.Read read = KeyCredentials.read(stack);
		// A malformed credential replaces the id line, and a missing one adds nothing here.
		if(read.status() == Credential.Status.MALFORMED)
			components.add(Component.translatable("locks.tooltip.malformed_credential").withStyle(ChatFormatting.RED));
		else if(read.valid() && !LocksServerConfig.HIDE_LOCK_ID.get())
			components.add(Component.translatable("locks.tooltip.id", read.credential().display()).withStyle(ChatFormatting.DARK_GREEN));
	}
}
