// Stand-in for Minecraft's SoundEvents: only the sounds the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents
{
	private SoundEvents() {}

	public static final SoundEvent ITEM_BREAK = register("entity.item.break");
	public static final SoundEvent WOODEN_DOOR_CLOSE = register("block.wooden_door.close");
	public static final SoundEvent WOODEN_DOOR_OPEN = register("block.wooden_door.open");
	public static final SoundEvent IRON_DOOR_CLOSE = register("block.iron_door.close");
	public static final SoundEvent IRON_DOOR_OPEN = register("block.iron_door.open");

	private static SoundEvent register(final String name)
	{
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}
}
