// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry.
package net.neoforged.neoforge.registries;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

/**
 * This stub has no register methods, unlike NeoForge's RegisterEvent.
 */
public class RegisterEvent extends Event
{
	private final ResourceKey<? extends Registry<?>> key;
	private final Registry<?> registry;

	public RegisterEvent(final ResourceKey<? extends Registry<?>> key, final Registry<?> registry)
	{
		this.key = key;
		this.registry = registry;
	}

	@SuppressWarnings("unchecked")
	@Nullable public <T> Registry<T> getRegistry(final ResourceKey<? extends Registry<T>> key)
	{
		return key.equals(this.key) ? (Registry<T>)this.registry : null;
	}
}
