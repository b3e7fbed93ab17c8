// Stand-in for NeoForge's DeferredHolder: bound to its value when its DeferredRegister fills the registry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.*;

public class DeferredHolder<R, T extends R> implements Supplier<T>
{
	protected final ResourceKey<R> key;
	private T value;

	protected DeferredHolder(final ResourceKey<R> key)
	{
		this.key = key;
	}

	@SuppressWarnings("unchecked")
	void bind(final R value)
	{
		this.value = (T)value;
	}

	@Override
	public T get()
	{
		if(this.value == null)
			throw new NullPointerException("Trying to access unbound value: " + this.key);
		return this.value;
	}

	public ResourceLocation getId()
	{
		return this.key.location();
	}
}
