// Stand-in for Minecraft's SoundEvent: a sound id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the id, without Minecraft's optional fixed range.
 */
public final class SoundEvent
{
	private final ResourceLocation location;

	private SoundEvent(final ResourceLocation location)
	{
		this.location = location;
	}

	public static SoundEvent createVariableRangeEvent(final ResourceLocation location)
	{
		return new SoundEvent(location);
	}

	public ResourceLocation getLocation() { return this.location; }

	@Override
	public String toString() { return "SoundEvent[" + this.location + "]"; }
}
