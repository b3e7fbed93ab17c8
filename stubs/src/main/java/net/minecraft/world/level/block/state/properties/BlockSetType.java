// Stand-in for Minecraft's BlockSetType: whether a door opens by hand and its door sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.*;

public record BlockSetType(String name, boolean canOpenByHand, SoundEvent doorClose, SoundEvent doorOpen)
{
	public static final BlockSetType OAK = new BlockSetType("oak", true, SoundEvents.WOODEN_DOOR_CLOSE, SoundEvents.WOODEN_DOOR_OPEN);
	public static final BlockSetType IRON = new BlockSetType("iron", false, SoundEvents.IRON_DOOR_CLOSE, SoundEvents.IRON_DOOR_OPEN);
}
