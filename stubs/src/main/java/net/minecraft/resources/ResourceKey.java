// Stand-in for Minecraft's ResourceKey: an id within a named registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * Each call makes a new key, while Minecraft interns keys so that equal ones share one instance;
 * equals here compares values instead.
 */
public final class ResourceKey<T>
{
	private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");

	private final ResourceLocation registryName;
	private final ResourceLocation location;

	private ResourceKey(final ResourceLocation registryName, final ResourceLocation location)
	{
		this.registryName = registryName;
		this.location = location;
	}

	public static <T> ResourceKey<T> create(final ResourceKey<? extends Registry<T>> registry, final ResourceLocation location)
	{
		return new ResourceKey<>(registry.location, location);
	}

	public static <T> ResourceKey<Registry<T>> createRegistryKey(final ResourceLocation location)
	{
		return new ResourceKey<>(ROOT, location);
	}

	public ResourceLocation location() { return this.location; }
	public ResourceLocation registry() { return this.registryName; }

	@Override
	public boolean equals(final Object o)
	{
		return o instanceof ResourceKey<?> k && k.registryName.equals(this.registryName) && k.location.equals(this.location);
	}

	@Override
	public int hashCode() { return 31 * this.registryName.hashCode() + this.location.hashCode(); }

	@Override
	public String toString() { return "ResourceKey[" + this.registryName + " / " + this.location + "]"; }
}
