package ralderia.locks.common.item;

import java.util.List;

import ralderia.locks.common.key.Credential;
import ralderia.locks.common.key.KeyCredentials;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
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
		// Only a stack with no credential at all gets the unpaired hint; a malformed one already
		// shows the red warning added by the parent.
		if(KeyCredentials.read(stack).status() == Credential.Status.MISSING)
			components.add(Component.translatable("locks.tooltip.unpaired_key").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
	}
}
