// Stand-in for Minecraft's TagKey: a tag id within a registry.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.*;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location)
{
	public static <T> TagKey<T> create(final ResourceKey<? extends Registry<T>> registry, final ResourceLocation location)
	{
		return new TagKey<>(registry, location);
	}

	@Override
	public String toString() { return "TagKey[" + this.registry.location() + " / " + this.location + "]"; }
}
